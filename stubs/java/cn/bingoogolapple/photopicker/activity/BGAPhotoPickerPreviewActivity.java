// Stand-in for BGAPhotoPicker (not served by any registry): the preview of chosen photos. It shows the
// previewed photos large from currentPosition on, each with a tick; its result (also on Back)
// holds the photos still ticked.
package cn.bingoogolapple.photopicker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BGAPhotoPickerPreviewActivity extends BGAPhotoPickerActivity {
    private static final String EXTRA_PREVIEW_PHOTOS = "EXTRA_PREVIEW_PHOTOS";
    private static final String EXTRA_CURRENT_POSITION = "EXTRA_CURRENT_POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mRowHeightDp = 240;
        super.onCreate(savedInstanceState);
        mListView.setSelection(getIntent().getIntExtra(EXTRA_CURRENT_POSITION, 0));
    }

    @Override
    protected void loadPaths(Intent intent) {
        ArrayList<String> photos = intent.getStringArrayListExtra(EXTRA_PREVIEW_PHOTOS);
        if (photos != null) {
            mPaths.addAll(photos);
        }
    }

    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();
        setResult(RESULT_OK, resultIntent());
    }

    public static class IntentBuilder {
        private final Intent mIntent;

        public IntentBuilder(Context context) {
            mIntent = new Intent(context, BGAPhotoPickerPreviewActivity.class);
        }

        public IntentBuilder previewPhotos(ArrayList<String> previewPhotos) {
            mIntent.putStringArrayListExtra(EXTRA_PREVIEW_PHOTOS, previewPhotos);
            return this;
        }

        public IntentBuilder selectedPhotos(ArrayList<String> selectedPhotos) {
            mIntent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos);
            return this;
        }

        public IntentBuilder maxChooseCount(int maxChooseCount) {
            mIntent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
            return this;
        }

        public IntentBuilder currentPosition(int currentPosition) {
            mIntent.putExtra(EXTRA_CURRENT_POSITION, currentPosition);
            return this;
        }

        // The stand-in previews camera shots like any other photo.
        public IntentBuilder isFromTakePhoto(boolean isFromTakePhoto) {
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }
}
