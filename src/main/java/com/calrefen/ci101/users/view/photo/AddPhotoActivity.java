/*
 * Lets the user write a text note and attach photos in a sortable nine-cell grid, then sends both
 * to the presenter through add2. Tapping the grid's add cell checks storage and camera
 * permissions. With them granted it opens the photo picker; without them it requests them, and
 * onPermissionsGranted comes back into the same method. Picker and preview results replace the
 * grid's contents, and a text watcher enables the commit button only once the trimmed text reaches
 * 5 characters.
 */
package com.calrefen.ci101.users.view.photo;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.users.contract.MedicalRecordContract;
import com.calrefen.ci101.users.presenter.MedicalRecordPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 上传图文信息
 */
public class AddPhotoActivity extends BaseActivity implements
        MedicalRecordContract.View,
        EasyPermissions.PermissionCallbacks,
        BGASortableNinePhotoLayout.Delegate{
    /**
     * Created in onCreate with this activity as its view; the commit button hands it the note and
     * the grid's photo paths.
     */
    MedicalRecordContract.Presenter presenter;
    private BGASortableNinePhotoLayout mPhotosSnpl;
    private RelativeLayout top;
    private EditText content;
    private TextView textHint;
    /**
     * Starts true and is recomputed on every text change; true means the trimmed text is shorter
     * than 5 characters.
     */
    private boolean isTextEmpty=true;
    private Button commit;
    /**
     * RC_CHOOSE_PHOTO and PRC_PHOTO_PICKER are both 1 without clashing, because activity results
     * and permission results arrive through separate callbacks.
     */
    private static final int RC_CHOOSE_PHOTO = 1;
    private static final int RC_PHOTO_PREVIEW = 2;
    private final static int PRC_PHOTO_PICKER = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_load_medical_record);
        // Built before initView so that the commit listener registered there always finds a
        // presenter.
        presenter=new MedicalRecordPresenter(this);
        initView();
        setTitle("添加私照");
        setStatus();
    }



    private void initView(){
        commit=(Button)findViewById(R.id.commit);
        top=(RelativeLayout)findViewById(R.id.top);
        content=(EditText)findViewById(R.id.content);
        textHint=(TextView)findViewById(R.id.textHint);
        mPhotosSnpl=(BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        mPhotosSnpl.setDelegate(this);
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the untrimmed current length against 300, for example "12/300". It is
                // recomputed on every edit, including deletions.
                textHint.setText(s.length()+"/300");
                updateCommit();
            }
        });

        commit=(Button)findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits the trimmed text, the same form updateCommit measures, together with the
                // grid's live list of photo paths in its current order.
                presenter.add2(content.getText().toString().trim(),mPhotosSnpl.getData());
            }
        });

        // The action bar's left image closes the screen without submitting anything.
        findViewById(R.id.actionbar_left_image).setOnClickListener(v -> finish());
    }

    private void updateCommit(){
        // The button stays disabled below 5 characters. The length is counted after trimming,
        // matching the text submitted.
        isTextEmpty = content.getText().toString().trim().length()<5;
        if(!isTextEmpty){
            //文字长度不少于5则将按钮设为可点击
            commit.setEnabled(true);
        }else{
            //否则设为不可点击
            commit.setEnabled(false);
        }
    }

    /**
     * Only opens the picker once both permissions are held. Otherwise it asks for them, and a
     * grant re-enters this method through onPermissionsGranted.
     */
    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Photos taken with the camera from inside the picker are written to a "Photo" folder
            // at the root of external storage.
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "Photo");

            // The picker is capped at the grid's own maximum and preloaded with the paths already
            // in the grid. Its result is therefore the complete selection rather than an addition.
            Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(mPhotosSnpl.getMaxItemCount()) // 图片选择张数的最大值
                    .selectedPhotos(mPhotosSnpl.getData()) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build();
            startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO);
        } else {
            // The request code lets onPermissionsGranted tell this request apart before it retries
            // the picker.
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            // The picker returns the full selection, including the preloaded paths, so the old
            // list is cleared first to avoid duplicates.
            mPhotosSnpl.getData().clear();
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data));
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            // The preview screen also returns the complete kept set, so it replaces the grid data
            // wholesale.
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));
        }
    }


    /*
    权限回调
    * */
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
        // EasyPermissions turns the system's raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {

    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // The grid's add cell is the only entry point to the permission check and the picker.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {

        // Removes the tapped cell from the grid, and with it the path from the list that commit
        // later submits.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Previews the current grid paths starting at the tapped position; the same list is passed
        // as the selected set. The result returns under RC_PHOTO_PREVIEW.
        Intent photoPickerPreviewIntent = new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(mPhotosSnpl.getMaxItemCount()) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是从拍照界面过来的
                .build();
        startActivityForResult(photoPickerPreviewIntent, RC_PHOTO_PREVIEW);
    }
}
