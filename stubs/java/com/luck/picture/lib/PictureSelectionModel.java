// Stand-in for PictureSelector (not served by any registry): the picker's options.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

public class PictureSelectionModel {
    private final Activity mActivity;
    private final Intent mIntent;

    PictureSelectionModel(Activity activity, int mimeType) {
        mActivity = activity;
        mIntent = new Intent(activity, PictureSelectorActivity.class).putExtra(PictureSelectorActivity.EXTRA_MIME_TYPE, mimeType);
    }

    // The stand-in list shows names and lengths only; there is no player or camera in it.
    public PictureSelectionModel previewVideo(boolean preview) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        mIntent.putExtra(PictureSelectorActivity.EXTRA_MAX, max);
        return this;
    }

    public void forResult(int requestCode) {
        mActivity.startActivityForResult(mIntent, requestCode);
    }
}
