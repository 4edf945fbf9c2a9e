/*
 * Collects a post's text and a grid of local photo paths, then uploads them with
 * ContentRemote.relShareShow while a progress dialog follows the upload. The grid reports add,
 * tap, delete and reorder to this activity. Add opens the photo picker and tap opens its preview,
 * each for a result, and onActivityResult writes the returned selection back into the grid. The
 * grid is therefore the only store of chosen paths, and commit reads it at the moment the button
 * is tapped.
 */
package com.calrefen.ci101.home.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.home.data.ContentRemote;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.widget.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * New image-show post: some text and up to nine photos, published to newShare/relShareShow.
 */
public class AddImgShowActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {
    /**
     * This code serves both for the picker's result and for the permission request made when the
     * picker can't be opened.
     */
    private static final int RC_CHOOSE_PHOTO = 1;
    /**
     * onActivityResult tells the two flows apart by these codes.
     */
    private static final int RC_PHOTO_PREVIEW = 2;
    private EditText content;
    private BGASortableNinePhotoLayout photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_img_show);
        content = findViewById(R.id.content);
        photos = findViewById(R.id.snpl_moment_add_photos);
        photos.setDelegate(this);
        findViewById(R.id.commit).setOnClickListener(v -> commit());
        setTitle("晒图");
        super.defalut();
    }

    private void commit() {
        ArrayList<String> data = photos.getData();
        // An empty grid ends the post here, so a post without photos never reaches the server.
        if (data.isEmpty()) {
            shortErrMsg("请至少选择一张图片");
            return;
        }
        // Each grid entry is a local file path, and the array keeps the grid's order.
        File[] files = new File[data.size()];
        for (int i = 0; i < data.size(); i++) {
            files[i] = new File(data.get(i));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", ContextUtil.getToken());
        // Only the photos are required; the trimmed text may be empty.
        map.put("content", content.getText().toString().trim());
        map.put("file", files);
        // The progress callback redraws the shared progress dialog on each report, and onPost
        // cancels that dialog whether or not the post succeeded.
        new ContentRemote().relShareShow(map, (progress, total, done) -> ProgressDialog.show(getContext(), progress, total, done), new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                ProgressDialog.cancle();
                if (result.suc) {
                    shortMsg("发布成功");
                    finish();
                } else {
                    shortErrMsg("发布失败,请稍后重试");
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the earlier choice too, so its result replaces the list.
        if (resultCode == RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            // The result replaces the grid's data, so the grid and the picker agree after every
            // pick.
            photos.setData(BGAPhotoPickerActivity.getSelectedPhotos(data));
        } else if (requestCode == RC_PHOTO_PREVIEW && data != null) {
            // A preview that returns data replaces the grid with its selection, whatever the
            // result code.
            photos.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data));
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, ArrayList<String> models) {
        // Both permissions are checked because the picker can also take a photo into a folder on
        // external storage.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // maxChooseCount ties the picker to the grid's own limit, and selectedPhotos
            // pre-checks the current entries, so the returned list is the complete new selection.
            startActivityForResult(new BGAPhotoPickerActivity.IntentBuilder(this)
                    .cameraFileDir(new File(Environment.getExternalStorageDirectory(), "Photo"))
                    .maxChooseCount(layout.getMaxItemCount())
                    .selectedPhotos(models)
                    .pauseOnScroll(false)
                    .build(), RC_CHOOSE_PHOTO);
        } else {
            // This branch only shows the rationale and requests the permissions under
            // RC_CHOOSE_PHOTO; it does not open the picker.
            EasyPermissions.requestPermissions(this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", RC_CHOOSE_PHOTO, perms);
        }
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, String model, ArrayList<String> models) {
        // Removing the entry from the grid is enough, because commit reads the grid's data.
        layout.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout layout, View view, int position, String model, ArrayList<String> models) {
        // The preview shows every grid photo, starts at the tapped one, and has all of them
        // selected.
        startActivityForResult(new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models)
                .selectedPhotos(models)
                .maxChooseCount(layout.getMaxItemCount())
                .currentPosition(position)
                .isFromTakePhoto(false)
                .build(), RC_PHOTO_PREVIEW);
    }

    /**
     * No order is kept outside the grid, so nothing here needs updating.
     */
    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout layout, int fromPosition, int toPosition, ArrayList<String> models) {
    }
}
