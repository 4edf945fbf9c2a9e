// Stand-in for BGAPhotoPicker (not served by any registry): the photo picker, standing for the device's
// gallery. It lists the photos handed in as selected, then the pictures of the public Pictures and
// DCIM folders (and of the camera folder) newest first; the user ticks some and the result holds
// the ticked paths. At most maxChooseCount photos may be ticked, those handed in included.
package cn.bingoogolapple.photopicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Photos are found by walking folders on the main thread, whereas the library runs a MediaStore
 * query in a background task. The rows are a plain list of thumbnail, file name and checkbox, not
 * the library's grid with preview.
 */
public class BGAPhotoPickerActivity extends Activity {
    static final String EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS";
    static final String EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT";
    private static final String EXTRA_CAMERA_FILE_DIR = "EXTRA_CAMERA_FILE_DIR";
    private static final Pattern IMAGE = Pattern.compile("(?i).+\\.(jpe?g|png|gif|webp|bmp)");

    protected final ArrayList<String> mPaths = new ArrayList<>();
    protected final ArrayList<String> mChecked = new ArrayList<>();
    protected ArrayList<String> mHandedIn;
    protected int mMaxChooseCount;
    protected int mRowHeightDp = 72;
    protected ListView mListView;
    private Button mDone;
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                int height = (int) (mRowHeightDp * getResources().getDisplayMetrics().density);
                row = new LinearLayout(BGAPhotoPickerActivity.this);
                ImageView image = new ImageView(BGAPhotoPickerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(height, height));
                row.addView(new TextView(BGAPhotoPickerActivity.this), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                CheckBox box = new CheckBox(BGAPhotoPickerActivity.this);
                box.setClickable(false);
                box.setFocusable(false);
                row.addView(box);
            }
            String path = mPaths.get(position);
            Glide.with(row).load(path).into((ImageView) row.getChildAt(0));
            ((TextView) row.getChildAt(1)).setText(new File(path).getName());
            ((CheckBox) row.getChildAt(2)).setChecked(mChecked.contains(path));
            return row;
        }
    };

    public static ArrayList<String> getSelectedPhotos(Intent data) {
        return data == null ? null : data.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMaxChooseCount = intent.getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1);
        ArrayList<String> selected = intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS);
        mHandedIn = selected == null ? new ArrayList<>() : selected;
        mChecked.addAll(mHandedIn);
        loadPaths(intent);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            toggle(mPaths.get(position));
            mAdapter.notifyDataSetChanged();
            onSelectionChanged();
        });
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mDone = new Button(this);
        mDone.setOnClickListener(v -> {
            setResult(RESULT_OK, resultIntent());
            finish();
        });
        root.addView(mDone, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        onSelectionChanged();
    }

    protected void loadPaths(Intent intent) {
        mPaths.addAll(mHandedIn);
        String cameraDir = intent.getStringExtra(EXTRA_CAMERA_FILE_DIR);
        List<File> found = new ArrayList<>();
        // Public folders are walked four levels deep and the camera folder only at its top, with
        // hidden folders skipped. A file counts as a picture by its extension alone, so deeper or
        // differently named images are missed, while the library lists whatever MediaStore has
        // indexed.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found, 4);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found, 4);
        collect(cameraDir == null ? null : new File(cameraDir), found, 0);
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : found) {
            if (!mPaths.contains(f.getPath())) {
                mPaths.add(f.getPath());
            }
        }
    }

    private static void collect(File dir, List<File> out, int depth) {
        File[] files = dir == null || depth < 0 ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) {
                    collect(f, out, depth - 1);
                }
            } else if (IMAGE.matcher(f.getName()).matches()) {
                out.add(f);
            }
        }
    }

    private void toggle(String path) {
        if (mChecked.remove(path)) {
            return;
        }
        if (mMaxChooseCount == 1 && mHandedIn.isEmpty()) {
            mChecked.clear();
        }
        if (!mHandedIn.contains(path) && mChecked.size() >= mMaxChooseCount) {
            Toast.makeText(this, "最多只能选择" + mMaxChooseCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        mChecked.add(path);
    }

    protected void onSelectionChanged() {
        // With nothing ticked, the button stays enabled and reads 确定(0), so pressing it returns an
        // empty list. The library disables its submit button at zero and shows the count over the
        // maximum.
        mDone.setText("确定(" + mChecked.size() + ")");
    }

    // The ticked paths, in list order.
    protected Intent resultIntent() {
        // The library returns photos in the order they were ticked. Here the result follows list
        // order, so ticked handed-in photos come first, then the newest files.
        ArrayList<String> result = new ArrayList<>();
        for (String p : mPaths) {
            if (mChecked.contains(p)) {
                result.add(p);
            }
        }
        return new Intent().putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, result);
    }

    public static class IntentBuilder {
        private final Intent mIntent;

        public IntentBuilder(Context context) {
            mIntent = new Intent(context, BGAPhotoPickerActivity.class);
        }

        // Pictures already in this folder are listed too; the stand-in has no camera of its own.
        public IntentBuilder cameraFileDir(File cameraFileDir) {
            mIntent.putExtra(EXTRA_CAMERA_FILE_DIR, cameraFileDir == null ? null : cameraFileDir.getPath());
            return this;
        }

        public IntentBuilder maxChooseCount(int maxChooseCount) {
            mIntent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount);
            return this;
        }

        public IntentBuilder selectedPhotos(ArrayList<String> selectedPhotos) {
            mIntent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos);
            return this;
        }

        // Accepted for the original API: thumbnails always load (through Glide).
        public IntentBuilder pauseOnScroll(boolean pauseOnScroll) {
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }
}
