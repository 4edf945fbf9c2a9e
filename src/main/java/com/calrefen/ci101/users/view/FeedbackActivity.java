/*
 * Collects feedback text, a contact and photos, up to the photo grid's limit, and uploads them. On
 * start it fetches a hint text from the server and shows it when the reply code is "10000". The
 * grid's delegate callbacks open the picker and preview activities, whose results come back in
 * onActivityResult and replace the grid contents. Picking first passes an EasyPermissions check,
 * which returns to choicePhotoWrapper once granted. The text watcher enables the commit button,
 * and commit sends the data on an IO thread and handles the reply on the main thread.
 */
package com.calrefen.ci101.users.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.account.data.AccountRemote;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.util.HttpClientUtils;
import com.calrefen.ci101.util.JsonUtils;
import com.calrefen.ci101.util.SharedPreferencesUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, BGASortableNinePhotoLayout.Delegate {
    private static final int RC_CHOOSE_PHOTO = 1;

    private static final int RC_PHOTO_PREVIEW = 2;

    /**
     * Shares the value 1 with RC_CHOOSE_PHOTO without clashing, because this one returns through
     * the permission callbacks and the other through onActivityResult.
     */
    private static final int PRC_PHOTO_PICKER = 1;

    private LinearLayout mActionbarLeftImage;

    private TextView mActionbarTitle;

    private RelativeLayout mTop;

    private EditText mContent;

    BGASortableNinePhotoLayout mPhotosSnpl;
    private EditText mContact;
    private Button mCommit;
    private TextView hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        setStatus();
        setTitle("用户热线");
        initData();
        defalut();
    }

    private void initData() {
        // When jsonToMap gives null or the code differs, hint keeps the text the layout gave it.
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbUser/UserFeedback", null,new MyObserverString(){
            @Override
            public boolean onPost(String result) {
                Map<String, String> map = new JsonUtils().jsonToMap(result);
                if (map!=null&&map.get("code").equals("10000")){
                    hint.setText(map.get("result"));
                }
                return false;
            }
        });
    }

    /**
     * Opens the picker only when both storage write and camera are granted; otherwise it asks for
     * them, and onPermissionsGranted calls back here with PRC_PHOTO_PICKER, so the picker opens
     * without a second tap. Camera shots go to a Photo folder in external storage.
     */
    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "Photo");
            Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                    .cameraFileDir(takePhotoDir)
                    .maxChooseCount(mPhotosSnpl.getMaxItemCount())
                    .selectedPhotos(mPhotosSnpl.getData()) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build();
            startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO);

        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
        }
    }

    private void initView() {
        mActionbarLeftImage =  findViewById(R.id.actionbar_left_image);
        mActionbarTitle =  findViewById(R.id.actionbar_title);
        mCommit =  findViewById(R.id.commit);
        mCommit.setOnClickListener(this);
        mTop =  findViewById(R.id.top);
        mContent =  findViewById(R.id.content);
        mContact = findViewById(R.id.contact);
        mPhotosSnpl = findViewById(R.id.snpl_moment_add_photos);
        mPhotosSnpl.setDelegate(this);
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 至少5个字才能提交
                boolean empty;
                // Needs at least 5 characters, counted after trimming, matching the text commit sends.
                if (mContent.getText().toString().trim().length()>=5){
                    empty = false;
                }else {
                    empty = true;
                }
                // Only this callback changes the button, so before any typing its state comes from
                // the layout.
                if (!empty){
                    mCommit.setEnabled(true);
                }else{
                    mCommit.setEnabled(false);
                }
            }
        });
        hint =  findViewById(R.id.hint);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commit) {
            commit();
        }
    }

    private void commit() {
        showLoadingDialog();
        // The map holds Object values so that it can carry the File array next to the strings.
        Map<String, Object> map = new HashMap<>();
        map.put("token", new SharedPreferencesUtil().getToken());
        map.put("content", mContent.getText().toString().trim());
        map.put("infoContact", mContact.getText().toString().trim());
        ArrayList<String> photos = mPhotosSnpl.getData();
        // The file key is added only when photos exist; each path in the grid becomes one File,
        // e.g. three selected paths give a File[3].
        if (photos!=null&&photos.size()>0){
            File[] files = new File[photos.size()];
            for (int i = 0; i <photos.size() ; i++) {
                files[i] = new File(photos.get(i));
            }
            map.put("file",files);
        }
        // subscribeOn runs the upload on an IO thread, and observeOn brings onNext and onError
        // back to the main thread, where the dialog and toast calls are made.
        new AccountRemote().commitFeedBack(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonResult result) {
                        // The loading dialog opened at the start of commit is closed both on a
                        // reply and on an error.
                        closeLoadingDialog();
                        // Only code "10000" counts as success and closes the screen; any other
                        // code keeps the user's input for another try.
                        if (result.code.equals("10000")){
                            shortMsg("反馈成功");
                            finish();
                        }else {
                            shortMsg("反馈失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        shortMsg("反馈失败");
                        closeLoadingDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 拍照 或者 从图库里选择图片
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
                // The grid is cleared first because the picker was given the current selection and
                // hands back the whole chosen set, so appending to the old list would repeat
                // photos.
                mPhotosSnpl.getData().clear();
                mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data));
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            // A preview result replaces the grid with the photos still selected in the preview, so
            // photos deselected there are dropped.
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));
        }
    }


    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Tapping the add cell starts the permission-checked picker flow.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removal changes only the grid's own list, which commit reads at send time.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Shows the whole set from the tapped index, with the same set marked as selected, so the
        // preview can return a smaller list to onActivityResult.
        Intent photoPickerPreviewIntent = new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(mPhotosSnpl.getMaxItemCount()) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                .build();
        startActivityForResult(photoPickerPreviewIntent, RC_PHOTO_PREVIEW);
    }

    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == PRC_PHOTO_PICKER) {
            choicePhotoWrapper();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what delivers onPermissionsGranted and
        // onPermissionsDenied to this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
