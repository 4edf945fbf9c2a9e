/*
 * getVideos runs query on an RxJava io thread and hands the result to view.setVideos on the main
 * thread. The subscription is passed to BasePresenter's register. query reads path, duration,
 * name, width and height for each external-storage video, sorted by DATE_ADDED descending. It
 * keeps only rows whose file exists and whose duration is positive.
 */
package com.calrefen.ci101.upload.presenter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.upload.bean.Video;
import com.calrefen.ci101.upload.contract.VideoContract;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's videos from MediaStore, newest first, off the main thread.
 */
public class VideoPresenter extends BasePresenter implements VideoContract.Presenter {
    private VideoContract.View view;

    public VideoPresenter(VideoContract.View view) {
        super(view);
        this.view = view;
    }

    @Override
    public void getVideos(Context context) {
        // The lambda captures the application context, so the background query does not hold the
        // calling activity.
        final Context app = context.getApplicationContext();
        register(Observable.fromCallable(() -> query(app))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // On a failed query the view still gets a list, so its loading dialog closes.
                .subscribe(list -> view.setVideos(list), e -> view.setVideos(new ArrayList<>())));
    }

    private List<Video> query(Context context) {
        List<Video> list = new ArrayList<>();
        // The order of these columns fixes the cursor indexes 0 to 4 read below; changing one side
        // means changing the other.
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // ContentResolver.query can return null, for example when the provider is unavailable; an
        // empty list is returned in that case.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                Video video = new Video();
                video.path = cursor.getString(0);
                video.duration = cursor.getLong(1);
                video.name = cursor.getString(2);
                video.width = cursor.getInt(3);
                video.height = cursor.getInt(4);
                // Rows whose file is gone or empty cannot be played or clipped.
                if (video.path != null && video.duration > 0 && new File(video.path).exists()) {
                    // A row with no DISPLAY_NAME and path /sdcard/DCIM/a.mp4 gets the name a.mp4.
                    if (video.name == null) video.name = new File(video.path).getName();
                    list.add(video);
                }
            }
        } finally {
            // The cursor is closed even when a getter throws; that exception then reaches the
            // error branch in getVideos, which passes an empty list.
            cursor.close();
        }
        return list;
    }
}
