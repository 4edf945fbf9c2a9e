/*
 * Lets the user add a medical-exam record made of a short text and up to a grid's worth of photo
 * paths, and hands both to the presenter when the commit button is pressed. Each text change
 * refreshes the character counter and re-evaluates whether commit is enabled. Adding photos first
 * checks the storage and camera permissions. If they are missing, EasyPermissions requests them
 * and the granted callback re-enters the same method. Results from the picker and from the
 * previewer each replace the grid's whole path list, so the grid stays the single source of the
 * paths sent on commit.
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

public class UpLoadMedicalRecordActivity extends BaseActivity implements MedicalRecordContract.View, EasyPermissions.PermissionCallbacks, BGASortableNinePhotoLayout.Delegate {
    MedicalRecordContract.Presenter presenter;
    private TextView textHint;
    private RelativeLayout top;
    private BGASortableNinePhotoLayout mPhotosSnpl;
    private EditText content;
    private Button commit;
    /**
     * Both 1 and 2 are activity-result codes; PRC_PHOTO_PICKER below is also 1, but it travels
     * through permission results, so the two never meet in the same callback.
     */
    private final static int RC_CHOOSE_PHOTO = 1;
    private final static int RC_PHOTO_PREVIEW = 2;
    /**
     * Recomputed on every text change; true means fewer than 5 non-blank-trimmed characters.
     */
    private boolean isTextEmpty = true;
    private final static int PRC_PHOTO_PICKER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_load_medical_record);
        presenter = new MedicalRecordPresenter(this);
        initView();
        setTitle("添加体检档案");
        setStatus();
    }

    private void initView() {
        commit = (Button) findViewById(R.id.commit);
        top = (RelativeLayout) findViewById(R.id.top);
        content = (EditText) findViewById(R.id.content);
        textHint = (TextView) findViewById(R.id.textHint);
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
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
                // Shows the untrimmed length, while updateCommit trims. For example "  abc"
                // displays 5/300 yet leaves commit disabled, because the trimmed length is 3.
                textHint.setText(s.length() + "/300");
                updateCommit();
            }
        });

        commit = (Button) findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.add(content.getText().toString().trim(), mPhotosSnpl.getData());
            }
        });
        findViewById(R.id.actionbar_left_image).setOnClickListener(v -> finish());
    }

    /**
     * 根据输入内容更新提交按钮状态
     */
    private void updateCommit() {
        // 文字不少于5个时才可提交
        isTextEmpty = content.getText().toString().trim().length() < 5;

        // For example "abcd" gives 4 < 5 and commit stays disabled; "abcde" gives 5 and commit is
        // enabled.
        if (!isTextEmpty) {
            commit.setEnabled(true);
        } else {
            commit.setEnabled(false);
        }
    }

    /**
     * 拍照或去选择图片
     */
    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // 拍照后照片的存放目录
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "Photo");
        if (EasyPermissions.hasPermissions(this, perms)) {
            // The picker is seeded with the current paths and limited to the layout's maximum,
            // which counts those paths. If the layout allows 9 and holds 3, up to 6 more can be chosen.
            startActivityForResult(new BGAPhotoPickerActivity.IntentBuilder(this)
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(mPhotosSnpl.getMaxItemCount()) // 图片选择张数的最大值
                    .selectedPhotos(mPhotosSnpl.getData()) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(), RC_CHOOSE_PHOTO);
        } else {
            // After the user answers, onRequestPermissionsResult forwards the answer to
            // EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied on this
            // activity.
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            // The picker was seeded with the current paths and returns the full selection, so
            // clearing first keeps paths from appearing twice.
            mPhotosSnpl.getData().clear();
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data));
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            // The previewer was given the grid's paths as its selection, so its result is the
            // complete list, including any deselections made while previewing.
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes by grid position, matching the index the layout reported for the tapped delete
        // icon.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The same list is passed as both previewed and selected, so the previewer opens with
        // every current photo checked, starting at the tapped one.
        startActivityForResult(new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models) // 当前预览的图片路径集合
                .selectedPhotos(models) // 当前已选中的图片路径集合
                .maxChooseCount(mPhotosSnpl.getMaxItemCount()) // 图片选择张数的最大值
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                .build(), RC_PHOTO_PREVIEW);
    }

    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Re-enters choicePhotoWrapper, which checks both permissions again. If only one was
        // granted, it asks again instead of opening the picker.
        if (requestCode == PRC_PHOTO_PICKER) {
            choicePhotoWrapper();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
