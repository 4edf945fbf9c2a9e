/*
 * Hosts a ContentFragment for a fixed label and handles the media flows that lead to uploading.
 * Picking photos or a video first checks runtime permissions through EasyPermissions; when a
 * request is granted, the matching picker is opened again. Picker results come back in
 * onActivityResult: photos go to the image upload screen, and a video goes to the edit screen. A
 * video longer than 30 seconds first prompts the user, and on confirmation is clipped to its first
 * 30 seconds on an IO thread before being sent to the editor.
 */
package com.calrefen.ci101.home.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.upload.bean.Video;
import com.calrefen.ci101.upload.view.UpLoadImageActivity;
import com.calrefen.ci101.upload.view.VideoEditActivity;
import com.calrefen.ci101.users.view.official.OfficialInforActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.VideoClip;
import com.calrefen.ci101.widget.LoadingDialog;
import com.calrefen.ci101.widget.MessageDialog;
import com.calrefen.ci101.widget.UploadDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class FortuneActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Activity result code for the photo picker is RC_CHOOSE_PHOTO, while PRC_PHOTO_PICKER and
     * REQUEST_EXTERNAL_STORAGE are permission request codes, which are matched in
     * onPermissionsGranted rather than in onActivityResult.
     */
    private int CHOOSE_PHOTO = 1;
    private int RC_CHOOSE_PHOTO = 2;
    private RequestManager glide;
    private static final int PRC_PHOTO_PICKER = 1;
    //录制视频
    private static final int PRC_TAKE_VIDEO = 3;

    private static final int REQUEST_CHOOSE_VIDEO = 6;
    private static final int REQUEST_EXTERNAL_STORAGE = 5;

    private UploadDialog uploadDialog;
    /**
     * Held so onDestroy can dispose a clip that is still running.
     */
    private Disposable clipDisposable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortune);
        glide = Glide.with(this);
        // On recreation the restored fragment is already attached, so it is only added on a fresh
        // start.
        if (savedInstanceState == null) {
            initView();
        }
        setTitle("全民星");
    super.defalut();
    }

    private  void initView() {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Label label = new Label();
            // The label is built locally instead of coming from an intent, with id -3, type "1"
            // and the screen name; it goes to the fragment with type 10.
            label.id = -3L;
            label.labelName = "全民星";
            label.type = "1";
            transaction.add(R.id.content,ContentFragment.newInstance(10,label,2));
            transaction.commit();
    }

    /**
     * A "type" that is non-empty and not "2" opens the official account page; an empty type or "2"
     * opens the ordinary user page, and both receive the id as a string extra.
     */
    private void other(String type, long userId) {
        Intent intent = new Intent();
        intent.putExtra("userid", "" + userId);
        if (!TextUtils.isEmpty(type) && !type.equals("2")) {
            intent.setClass(getContext(), OfficialInforActivity.class);
        } else {
            intent.setClass(getContext(), OthersUserActivity.class);
        }
        startActivity(intent);
    }

    //权限请求
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Each request code re-runs the picker that asked for permission, which now passes its
        // permission check.
        if (requestCode == REQUEST_EXTERNAL_STORAGE)
            chooseVideo();
        else if (requestCode == PRC_PHOTO_PICKER) {
            choicePhotoWrapper();
        }
    }

    private void chooseVideo()
    {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both storage permissions are needed; otherwise they are requested under
        // REQUEST_EXTERNAL_STORAGE, and a later grant comes back here through
        // onPermissionsGranted.
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            // Video-only gallery with at most one pick and no camera entry; the result arrives
            // under REQUEST_CHOOSE_VIDEO.
            PictureSelector.create(getContext())
                    .openGallery(PictureMimeType.ofVideo())
                    .previewVideo(true)
                    .maxSelectNum(1)
                    .isCamera(false)
                    .forResult(REQUEST_CHOOSE_VIDEO);
        }
        else {
            EasyPermissions.requestPermissions(getContext(),"选择视频需要读取文件的权限" +
                    "",REQUEST_EXTERNAL_STORAGE, perms);
        }
    }

    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        // Without both permissions it asks and returns; the picker opens only after a grant calls
        // this again.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n" +
                    "1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
            return;
        }
        // Allows up to 9 photos, with the result arriving under RC_CHOOSE_PHOTO.
        Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                .maxChooseCount(9)
                .pauseOnScroll(false)
                .build();
        startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onBackPressed() {
        // When the video player handles the back press itself, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    //打开相册与接析果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two result checks use different request codes, so at most one of them runs for a
        // given result.
        if (requestCode == RC_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK) {
            ArrayList<String> photos = BGAPhotoPickerActivity.getSelectedPhotos(data);
            if (photos != null && !photos.isEmpty()) {
                Intent upload = new Intent(getContext(), UpLoadImageActivity.class);
                upload.putExtra("data",photos);
                // The value "1" is sent as labeltype on both the photo and video paths.
                upload.putExtra("labeltype","1");
                startActivity(upload);
            }
        }
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHOOSE_VIDEO) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
               // Only the first selection is used, matching the single-pick limit set in
               // chooseVideo.
               if (selectList!=null && selectList.size()>0){
                   LocalMedia video = selectList.get(0);
                   //相对的视频类
                   final Video v = new Video();
                   v.width = video.getWidth();
                   v.height = video.getHeight();
                   v.duration = video.getDuration();
                   v.path = video.getPath();
                   // Keeps the text after the last slash, so "/sdcard/DCIM/a.mp4" gives "a.mp4";
                   // clip reuses it as the output file name.
                   v.name = video.getPath().substring(video.getPath().lastIndexOf("/") + 1, video.getPath().length());
                // The duration is in milliseconds, so 30*1000 is 30 seconds; a 45000 ms video
                // takes this branch.
                if (video.getDuration()>30*1000){
                    MessageDialog dialog = new MessageDialog.Buider().setMessage("你选择的视频大于30秒,需要自动截取前30秒吗?")
                            .setLeftBtnStr("取消").setRightBtnStr("确定")
                            .build(getContext());
                    dialog.setListener(new MessageDialog.onMessageDialogButtonClick() {
                        @Override
                        public void onClick(int buttonid) {
                            // Only the right button clips; cancelling just closes the dialog and
                            // nothing is opened.
                            if (buttonid == MessageDialog.right) {
                                FortuneActivity.this.clip(v);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // Stops the long video from reaching the editor here; after a confirmed clip,
                    // onNext opens the editor instead.
                    return;
                }
                Intent intent = new Intent(getContext(), VideoEditActivity.class);
                intent.putExtra("data",v);
                intent.putExtra("labeltype","1");
                startActivity(intent);
               }
            }

    }

    /**
     * Writes the clipped copy into the app's video directory under the source file name, then
     * passes an updated Video to the editor.
     */
    private void clip(Video video)
    {
        LoadingDialog.show(this,"视频剪切中...");
        final String outputPath = ContextUtil.getVideoPath();
        final  String outputName = video.name;
        //RxJava的方式处理
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                VideoClip clip = new VideoClip();
                clip.setFilePath(video.path);
                clip.setWorkingPath(outputPath);
                clip.setOutName(outputName);
                clip.setStartTime(0);
                // Keeps 0 to 30000 ms, the same limit the prompt checks.
                clip.setEndTime(30*1000);
                clip.clip();
                emitter.onNext("succ");
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        clipDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        // onComplete follows and closes the dialog again, so closing happens on
                        // success, error and completion.
                        closeLoadingDialog();
                        Intent intent = new Intent(getContext(),VideoEditActivity.class);
                        // The Video now points at the clipped file, and its duration is set to the
                        // 30 s cap rather than measured.
                        video.path = outputPath+"/"+outputName;
                        video.duration = 30*1000;
                        intent.putExtra("data",video);
                        intent.putExtra("labeltype","1");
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
        // Disposing stops results being delivered to this activity after it is gone.
        if (clipDisposable != null) {
            clipDisposable.dispose();
        }
        super.onDestroy();
    }


}
