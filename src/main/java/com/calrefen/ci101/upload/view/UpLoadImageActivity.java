/*
 * Builds an image post from edited text and a sortable grid of photos, then forwards both to
 * ChooseTypeActivity with type "1". The starting photos and text come from the "data" and
 * "content" extras. The picker and preview screens report back through onActivityResult. Every
 * change to the text or the photos runs updateCommit, which enables the commit button only when
 * there is at least one photo and at least five trimmed characters. Opening the picker first needs
 * storage and camera permission through EasyPermissions.
 */
package com.calrefen.ci101.upload.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class UpLoadImageActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, BGASortableNinePhotoLayout.Delegate {

    private static final int RC_CHOOSE_PHOTO = 1;
    private static final int RC_PHOTO_PREVIEW = 2;
    /**
     * Permission request code. It shares the value 1 with RC_CHOOSE_PHOTO but is only compared in
     * onPermissionsGranted, which is separate from activity results.
     */
    private static final int PRC_PHOTO_PICKER = 1;
    BGASortableNinePhotoLayout mPhotosSnpl;
    private EditText content;

    /**
     * Both flags start as true and are recomputed in updateCommit.
     */
    private boolean isTextEmpty = true;
    private boolean isImageEmpty = true;
    private Button mCommit;
    private TextView textHint;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_load_image);
        // initView must run before setdata, which writes into the views it finds.
        initView();
        EventBus.getDefault().register(this);
        setdata();
        defalut();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        // Closes the screen on any SHARESUC event, whatever its flag.
        if (eventMessage.MessageType == EventConstant.SHARESUC) {
            finish();
        }
    }

    private void setdata() {
        ArrayList<String> list = (ArrayList<String>) getIntent().getSerializableExtra("data");
        mPhotosSnpl.addMoreData(list);
        // Photos are added before the text is set because setText fires the watcher, and
        // updateCommit must already see the photos when it computes the first commit state.
        content.setText(getIntent().getStringExtra("content"));


    }

    private void initView() {
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        mPhotosSnpl.setDelegate(this);

        content = (EditText) findViewById(R.id.content);
        textHint = (TextView) findViewById(R.id.textHint);
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the untrimmed length, for example "12/800", while updateCommit counts only
                // after trimming.
                textHint.setText(s.length() + "/800");
                updateCommit();
            }
        });
        mCommit = (Button) findViewById(R.id.commit);
        mCommit.setOnClickListener(view -> {
            String er = content.getText().toString().trim();
            Intent intent = new Intent(this, ChooseTypeActivity.class);
            // The text is trimmed, then converted by Tools.string2Unicode before it is forwarded.
            intent.putExtra("content", Tools.string2Unicode(er));
            intent.putExtra("type", "1");
            // Label id and type are passed on from the launching intent, and labelid defaults to 0
            // when it is absent.
            intent.putExtra("labelid", getIntent().getLongExtra("labelid", 0));
            intent.putExtra("labeltype", getIntent().getStringExtra("labeltype"));
            intent.putExtra("data", (ArrayList<String>) mPhotosSnpl.getData());
            startActivity(intent);
        });
        // The left action-bar image closes the screen without committing.
        findViewById(R.id.actionbar_left_image).setOnClickListener(view -> {
            finish();
        });
    }


    private void choicePhotoWrapper() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Both permissions must be granted. Otherwise they are requested, and onPermissionsGranted
        // opens the picker again.
        if (EasyPermissions.hasPermissions(this, perms)) {
            File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "Photo");

            startActivityForResult(new BGAPhotoPickerActivity.IntentBuilder(this)
                    .cameraFileDir(takePhotoDir)// 拍照后照片的存放目录
                    .maxChooseCount(mPhotosSnpl.getMaxItemCount())// 图片选择张数的最大值
                    .selectedPhotos(mPhotosSnpl.getData())// 当前已选中的图片路径集合
                    .pauseOnScroll(false)// 滚动列表时是否暂停加载图片
                    .build(), RC_CHOOSE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", PRC_PHOTO_PICKER, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            // The picker was given the current selection, so clearing first makes its result
            // replace the grid rather than add to it.
            mPhotosSnpl.getData().clear();

            ArrayList<String> selectedPhotos = BGAPhotoPickerActivity.getSelectedPhotos(data);
            mPhotosSnpl.addMoreData(selectedPhotos);
        } else if (requestCode == RC_PHOTO_PREVIEW) {
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));
        }

        // Runs after every result so the commit state follows the new photo list.
        updateCommit();
    }

    private void updateCommit() {
        isImageEmpty = mPhotosSnpl.getData().isEmpty();
        // At least one image and at least 5 characters are needed. The length is counted after
        // trimming.
        isTextEmpty = content.getText().toString().trim().length() < 5;
        // Example: one photo with "  hi  " (2 characters once trimmed) stays disabled, and one
        // photo with "hello" enables commit.
        if (!isTextEmpty && !isImageEmpty) {
            mCommit.setEnabled(true);
        } else {
            mCommit.setEnabled(false);
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, ArrayList<String> arrayList) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, String s, ArrayList<String> arrayList) {
        mPhotosSnpl.removeItem(i);
        // Removing the last photo disables commit again.
        updateCommit();
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int i, String s, ArrayList<String> arrayList) {
        // Preview starts at the tapped index, and its selection comes back under RC_PHOTO_PREVIEW.
        startActivityForResult(new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(arrayList) // 当前预览的图片路径集合
                .selectedPhotos(arrayList) // 当前已选中的图片路径集合
                .maxChooseCount(mPhotosSnpl.getMaxItemCount()) // 图片选择张数的最大值
                .currentPosition(i) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                .build(), RC_PHOTO_PREVIEW);
    }

    /**
     * Reordering keeps the photo count the same, so the commit state needs no update.
     */
    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int i, int i1, ArrayList<String> arrayList) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == PRC_PHOTO_PICKER) {
            // Opens the picker once the permissions asked for in choicePhotoWrapper are granted.
            choicePhotoWrapper();
        }
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
