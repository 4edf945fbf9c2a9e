/*
 * Plays a video handed over in the "data" intent extra, builds a JPEG cover from one of its
 * frames, and passes both on to the upload screen. onCreate reads the Video, and initData starts
 * playback setup and a background cover job whose result is shown as the player thumbnail. The
 * shared video field links the steps: the cover job writes its fileCover on the main thread, and
 * onClick forwards the same object with the label extras to UpLoadVideoActivity. Failing to build
 * a cover closes the screen.
 */
package com.calrefen.ci101.upload.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.customView.VideoPlayer;
import com.calrefen.ci101.upload.bean.Video;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.widget.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class VideoEditActivity extends BaseActivity implements View.OnClickListener {

    private VideoPlayer videoplayer;
    private Button mNext;
    /**
     * Video taken from the intent; initData stores the generated cover path in it, and onClick
     * sends it on.
     */
    Video video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        // Must run before initData, which uses videoplayer and would otherwise meet a null field.
        initView();
        video = (Video) getIntent().getSerializableExtra("data");
        // With a null extra or an empty path, no playback or cover work starts; only a toast asks
        // for the video to be chosen again, and the screen stays open.
        if (video != null && !TextUtils.isEmpty(video.path)) {
            setTitle("编辑视频");
            initData();
        } else {
            shortErrMsg("请重新选择视频");
        }
        super.defalut();
    }

    private void initData() {
        // The dialog is cancelled in both onNext and onError, so every outcome of the cover job
        // dismisses it.
        LoadingDialog.show(this);
        videoplayer.setUp(video.path, 1, "");
        videoplayer.videoLength.setText(Tools.stringForTime(video.duration));

        // Built once on the main thread and captured by the observer; it crops to the player's
        // measured size at this moment.
        final RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .override(videoplayer.getMeasuredWidth(), videoplayer.getMeasuredHeight());
        // Extract the first frame of the video as a JPEG cover image
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                File files = new File(video.path);
                if (files.exists()) {
                    Bitmap bitmap;
                    // Release sits in finally, so the retriever is freed even if setDataSource
                    // throws; that exception then leaves subscribe and reaches onError.
                    try {
                        media.setDataSource(files.getAbsolutePath());
                        // With no time argument, the retriever picks the frame itself.
                        bitmap = media.getFrameAtTime();
                    } finally {
                        media.release();
                    }
                    File file = new File(ContextUtil.getPhotoPath());
                    // The cover goes into the photo directory, named after the current time in
                    // milliseconds plus ".jpg".
                    File filecover = new File(file.getPath() + "/" + System.currentTimeMillis() + ".jpg");
                    try {
                        FileOutputStream out = new FileOutputStream(filecover);
                        try {
                            // JPEG quality 70 on the 0 to 100 scale trades file size against
                            // detail.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        } finally {
                            // Closing in finally releases the stream even when compress throws.
                            out.close();
                        }
                        e.onNext(filecover.getPath());
                    } catch (FileNotFoundException ex) {
                        e.onNext("error");
                    }
                } else {
                    // A source file that does not exist also yields the sentinel instead of an
                    // exception.
                    e.onNext("error");
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String fileCover) {
                        LoadingDialog.cancle();
                        // The "error" sentinel and an exception in onError lead to the same toast
                        // and finish().
                        if(fileCover.equals("error")){
                            shortMsg("创建封面失败");
                            VideoEditActivity.this.finish();
                        }else{
                            // Storing the path here means the Video forwarded by onClick carries
                            // its cover.
                            video.fileCover = fileCover;
                            Glide.with(VideoEditActivity.this)
                                    .load(video.fileCover)
                                    .apply(requestOptions)
                                    .into(videoplayer.thumbImageView);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancle();
                        shortMsg("创建封面失败");
                        VideoEditActivity.this.finish();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void initView() {
        videoplayer = (VideoPlayer) findViewById(R.id.videoplayer);
        mNext = (Button) findViewById(R.id.next);
        mNext.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the activity is not closed.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground stops and releases every player, so playback does not continue in
        // the background.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            Intent intent = new Intent(VideoEditActivity.this, UpLoadVideoActivity.class);
            intent.putExtra("data", video);
            // labelid defaults to 0 when the caller supplied none; labeltype may be null.
            intent.putExtra("labelid",getIntent().getLongExtra("labelid",0));
            intent.putExtra("labeltype", getIntent().getStringExtra("labeltype"));
            startActivity(intent);
            // Finishing removes this screen, so back from the upload screen skips it.
            finish();
        }
    }
}
