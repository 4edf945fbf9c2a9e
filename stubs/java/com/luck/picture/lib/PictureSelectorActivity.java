// Stand-in for PictureSelector (not served by any registry): the picker, standing for the device's
// gallery. It lists the videos (PictureMimeType.ofVideo()) or else the pictures of the public
// Movies/Pictures and DCIM folders, newest first; the ticked ones (at most maxSelectNum) come back
// as LocalMedia with their length and size.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "mime_type";
    static final String EXTRA_MAX = "max_select_num";
    private final List<File> mFiles = new ArrayList<>();
    private boolean mVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideo = getIntent().getIntExtra(EXTRA_MIME_TYPE, 0) == PictureMimeType.ofVideo();
        final int max = getIntent().getIntExtra(EXTRA_MAX, 9);
        Pattern pattern = Pattern.compile(mVideo ? "(?i).+\\.(mp4|3gp|mkv|webm|mov)" : "(?i).+\\.(jpe?g|png|gif|webp|bmp)");
        collect(Environment.getExternalStoragePublicDirectory(mVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), pattern, 4);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), pattern, 4);
        Collections.sort(mFiles, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> names = new ArrayList<>();
        for (File f : mFiles) {
            names.add(f.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final ListView list = new ListView(this);
        list.setChoiceMode(max == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, max == 1 ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (max > 1 && list.getCheckedItemCount() > max) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "最多只能选择" + max + "个", Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(v -> {
            ArrayList<LocalMedia> result = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < mFiles.size(); i++) {
                if (checked.get(i)) {
                    result.add(media(mFiles.get(i)));
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, result));
            finish();
        });
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void collect(File dir, Pattern pattern, int depth) {
        File[] files = dir == null || depth < 0 ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) {
                    collect(f, pattern, depth - 1);
                }
            } else if (pattern.matcher(f.getName()).matches() && !mFiles.contains(f)) {
                mFiles.add(f);
            }
        }
    }

    private LocalMedia media(File file) {
        if (!mVideo) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            return new LocalMedia(file.getPath(), 0, options.outWidth, options.outHeight);
        }
        long duration = 0;
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            retriever.release();
        } catch (Exception e) {
            // unreadable video: what was read so far
        }
        return new LocalMedia(file.getPath(), duration, width, height);
    }
}
