// Stand-in for the IMUI chat UI library (not served by any registry): the gallery panel: the pictures and videos
// of the device's public Pictures, DCIM and Movies folders, newest first, each with a tick box.
package cn.jiguang.imui.chatinput.photo;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import cn.jiguang.imui.chatinput.model.FileItem;
import cn.jiguang.imui.chatinput.model.VideoItem;

public class SelectPhotoView extends ListView {
    private static final Pattern IMAGE = Pattern.compile("(?i).+\\.(jpe?g|png|gif|webp|bmp)");
    private static final Pattern VIDEO = Pattern.compile("(?i).+\\.(mp4|3gp|mkv|webm|mov)");
    private final List<File> mFiles = new ArrayList<>();
    private final Set<String> mSelected = new LinkedHashSet<>();
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            if (row == null) {
                row = new LinearLayout(getContext());
                ImageView thumb = new ImageView(getContext());
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(thumb, new LinearLayout.LayoutParams(size, size));
                row.addView(new TextView(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                CheckBox box = new CheckBox(getContext());
                box.setClickable(false);
                box.setFocusable(false);
                row.addView(box);
            }
            File file = mFiles.get(position);
            Glide.with(row).load(file).into((ImageView) row.getChildAt(0));
            ((TextView) row.getChildAt(1)).setText((isVideo(file) ? "[视频] " : "") + file.getName());
            ((CheckBox) row.getChildAt(2)).setChecked(mSelected.contains(file.getPath()));
            return row;
        }
    };

    public SelectPhotoView(Context context) {
        super(context);
        setAdapter(mAdapter);
        setOnItemClickListener((parent, view, position, id) -> {
            String path = mFiles.get(position).getPath();
            if (!mSelected.remove(path)) {
                mSelected.add(path);
            }
            mAdapter.notifyDataSetChanged();
        });
    }

    // Lists the media files again; ticks on files that are gone are dropped.
    public void updateData() {
        mFiles.clear();
        // The files come from walking these folders on disk, at most four levels down and skipping
        // names that start with a dot. The library's panel asks the system media store instead.
        for (String type : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES}) {
            collect(Environment.getExternalStoragePublicDirectory(type), 4);
        }
        Collections.sort(mFiles, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        Set<String> present = new LinkedHashSet<>();
        for (File f : mFiles) {
            present.add(f.getPath());
        }
        mSelected.retainAll(present);
        mAdapter.notifyDataSetChanged();
    }

    private void collect(File dir, int depth) {
        File[] files = dir == null || depth < 0 ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (!f.getName().startsWith(".")) {
                    collect(f, depth - 1);
                }
            } else if ((IMAGE.matcher(f.getName()).matches() || isVideo(f)) && !mFiles.contains(f)) {
                mFiles.add(f);
            }
        }
    }

    private static boolean isVideo(File f) {
        return VIDEO.matcher(f.getName()).matches();
    }

    public List<FileItem> getSelectedFiles() {
        List<FileItem> items = new ArrayList<>();
        for (String path : mSelected) {
            File f = new File(path);
            if (!isVideo(f)) {
                items.add(new FileItem(path, f.getName(), String.valueOf(f.length()), String.valueOf(f.lastModified())));
                continue;
            }
            long seconds = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                seconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                retriever.release();
            } catch (Exception e) {
                // unreadable video: length 0
            }
            items.add(new VideoItem(path, f.getName(), String.valueOf(f.length()), String.valueOf(f.lastModified()), seconds));
        }
        return items;
    }

    public void clearSelection() {
        mSelected.clear();
        mAdapter.notifyDataSetChanged();
    }
}
