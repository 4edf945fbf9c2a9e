/*
 * Shows one Label passed in under "data" by hosting a ContentFragment for it, with buttons for an
 * activity details page and for uploads. The add button opens an UploadDialog, and each choice
 * checks login first, then permissions, then launches a photo picker for up to 9 photos or a
 * gallery for 1 video. onActivityResult sends picked photos to UpLoadImageActivity and a picked
 * video to VideoEditActivity, both with the label id. Videos over 30 seconds can first be clipped
 * on an IO thread. clipDisposable ties that work to the activity so onDestroy can dispose it.
 */
package com.calrefen.ci101.game.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.customView.WebViewActivity;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.view.ContentFragment;
import com.calrefen.ci101.upload.bean.Video;
import com.calrefen.ci101.upload.view.UpLoadImageActivity;
import com.calrefen.ci101.upload.view.VideoEditActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.VideoClip;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.UploadDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class GameListItemActivity extends BaseActivity {
    /**
     * PRC_PHOTO_PICKER and REQUEST_EXTERNAL_STORAGE tag permission requests. REQUEST_CHOOSE_VIDEO
     * is matched in onActivityResult for the video gallery result.
     */
    private static final int PRC_PHOTO_PICKER = 1;
    private static final int PRC_TAKE_VIDEO = 3;
    private static final int REQUEST_EXTERNAL_STORAGE = 5;
    private static final int REQUEST_CHOOSE_VIDEO = 6;

    private TextView commit;
    private ImageView add;
    private  int CHOOSE_PHOTO = 1;
    /**
     * Request code of the photo picker, matched in onActivityResult. Results carrying CHOOSE_PHOTO
     * fall into the first branch there and go no further.
     */
    private int RC_CHOOSE_PHOTO = 2;
    private Label label;
    /**
     * Rebuilt on every tap of the add button. The field keeps the latest one so its own click
     * handler can cancel it.
     */
    private UploadDialog uploadDialog;//选择上传类型的对话框
    private Disposable clipDisposable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list_item);
        // initView reads label.labelName right away, so the launching Intent must carry a Label
        // under "data", as GameActivity does.
        label = (Label) getIntent().getSerializableExtra("data");
        initView();
        // On recreation the fragment manager restores the existing ContentFragment, so it is only
        // added on first creation to avoid stacking a second copy.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment fragment = ContentFragment.newInstance(1,label, 2);

            transaction.add(R.id.content,fragment);
            transaction.commit();
        }
        defalut();


    }
    private void initView(){
        commit = findViewById(R.id.commit);
        add = findViewById(R.id.add);
        setTitle(label.labelName);
        commit.setText("活动详情");
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                // The label's addr is opened as the page URL in WebViewActivity.
                intent.putExtra("url",label.addr);
                intent.putExtra("title","活动详情");
                startActivity(intent);
            }
        });
        //添加按钮
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadDialog = new UploadDialog(getContext(), new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        int i = view.getId();
                        if (i == R.id.choosePhoto){
                            if (isLogin()){
                                choicePhotoWrapper();
                            }else {
                                openLogin();
                            }
                        } else if (i == R.id.chooseVideo) {
                            if (isLogin()){
                                chooseVideo();
                            }else {
                                openLogin();
                            }
                        }
                        // The dialog closes after any tap, including when the login screen was
                        // opened instead of a picker.
                        uploadDialog.cancel();
                    }
                });
                uploadDialog.showDialog();
            }
        });
    }




    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Both storage write and camera access are required. If either is missing, this call only
        // requests them under PRC_PHOTO_PICKER and launches no picker.
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                    .maxChooseCount(9)
                    .pauseOnScroll(false)
                    .build();
            startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
        }
    }
    /**
     * 跳转到视频选择界面
     */
    private void chooseVideo() {
        // Same pattern as for photos: without both storage permissions, the request goes out under
        // REQUEST_EXTERNAL_STORAGE and the gallery is not opened.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getContext(), perms)){
            PictureSelector.create(getContext())
                    .openGallery(PictureMimeType.ofVideo())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .previewVideo(true) //是否可预览视频 true or false
                    .maxSelectNum(1)// 最大选择数量
                    .isCamera(false)
                    .forResult(REQUEST_CHOOSE_VIDEO);
        }else {
            //申请权限
            EasyPermissions.requestPermissions(getContext(), "选择视频需要读取文件的权限",REQUEST_EXTERNAL_STORAGE,perms);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 拍照或者从相册选择完成后不需要传输数据，只需要传回一个intent，指定一下进入哪个fragment
        if (requestCode == CHOOSE_PHOTO || requestCode == -1){

        }
        else if (requestCode == RC_CHOOSE_PHOTO && resultCode == RESULT_OK) {
            ArrayList<String> arrayList = BGAPhotoPickerActivity.getSelectedPhotos(data);
            // A null or empty selection leaves the user on this screen.
            if (arrayList != null && !arrayList.isEmpty() ) {
                Intent intent = new Intent(getContext(), UpLoadImageActivity.class);
                intent.putExtra("data",arrayList);
                intent.putExtra("labelid",label.id);
                startActivity(intent);
            }
        }
        else if (resultCode == RESULT_OK && requestCode == REQUEST_CHOOSE_VIDEO){
            // Only the first entry is used, which matches the gallery's maxSelectNum(1).
            List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
            if (localMedia == null || localMedia.size() <=0){
                return;
            }

            final LocalMedia localMedia1 = localMedia.get(0);
            final Video video = new Video();
            video.width = localMedia1.getWidth();
            video.height = localMedia1.getHeight();
            video.duration = localMedia1.getDuration();
            video.path = localMedia1.getPath();
            // The name is the text after the last '/', so "/sdcard/DCIM/a.mp4" gives "a.mp4". A
            // path with no '/' gives lastIndexOf -1 and keeps the whole path.
            video.name = localMedia1.getPath().substring(localMedia1.getPath().lastIndexOf("/")+1,localMedia1.getPath().length());
            // Durations are in milliseconds, so only videos longer than 30 s ask to be clipped.
            // One of exactly 30000 ms goes straight to the editor.
            if (localMedia1.getDuration() > 30000L){
                final MessageDialog messageDialog = new MessageDialog.Buider().setMessage("你选择的视频大于30秒,需要自动截取前30秒吗?")
                        .setLeftBtnStr("取消")
                        .setRightBtnStr("确定")
                        .build(getContext());
                messageDialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
                    @Override
                    public void onClick(int i) {
                        // 2 为右侧"确定"按钮
                        if (i == MessageDialog.right){
                            clip(video);
                        }
                        // Dismissed on either button. Cancel leaves the user here with nothing
                        // uploaded.
                        messageDialog.dismiss();
                    }
                });
                messageDialog.show();
            }else {
                Intent intent1 = new Intent(getContext(), VideoEditActivity.class);
                intent1.putExtra("data",video);
                intent1.putExtra("labelid",label.id);
                startActivity(intent1);
            }


        }

    }

    /**
     * 截取视频长度
     * @param video
     */
    private void clip(final Video video){
        LoadingDialog.show(this,"视频剪切中...");
        // The clip is written to the app's video folder under the source's file name. onNext
        // rebuilds the same path to point the Video at the new file.
        final String outputPath = ContextUtil.getVideoPath();
        final String outputName = video.name;

        // clip() runs on the IO scheduler and results come back on the main thread, so the dialog
        // and startActivity calls run on the UI thread. An exception thrown by clip() reaches
        // onError.
        Observable.create((ObservableOnSubscribe<String>) e -> {

            VideoClip videoClip = new VideoClip();
            videoClip.setFilePath(video.path);
            videoClip.setWorkingPath(outputPath);
            videoClip.setOutName(outputName);
            // Start 0 and end 30000 keep the first 30 seconds, in the same millisecond unit as the
            // duration check above.
            videoClip.setStartTime(0);
            videoClip.setEndTime(30000);

            videoClip.clip();
            e.onNext("succ");
            e.onComplete();

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can dispose it, which stops onNext from starting
                        // VideoEditActivity after this activity is gone.
                        clipDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        closeLoadingDialog();
                        Intent intent = new Intent(getContext(),VideoEditActivity.class);
                        // The Video object is changed in place to describe the clipped file before
                        // it is sent to the editor.
                        video.path = outputPath+"/"+outputName;
                        video.duration = 30000;
                        intent.putExtra("data",video);
                        intent.putExtra("labelid",label.id);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        shortErrMsg("截取失败");
                        closeLoadingDialog();
                    }

                    @Override
                    public void onComplete() {
                        closeLoadingDialog();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Null when no clip was ever started.
        if (clipDisposable != null) {
            clipDisposable.dispose();
        }
        super.onDestroy();
    }
}
