/*
 * Previews a video named by the "url" and "cover" string extras and passes it on to
 * UpLoadVideoActivity. initData reads the duration from the file's metadata and builds a Video
 * from the path, duration and cover image. It then sets up the player and its thumbnail and wires
 * the next button to forward that Video as "data". Playback is released on pause, and a back press
 * goes to the player first.
 */
package com.calrefen.ci101.upload.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.customView.VideoPlayer;
import com.calrefen.ci101.upload.bean.Video;
import com.calrefen.ci101.util.Tools;

public class EditVideoActivity extends BaseActivity {
    Video video;
    private String videoUri;
    private String videoScreenshot;
    private RequestManager glide;
    private  VideoPlayer videoplayer;
    private TextView next;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        // Bound to this activity's lifecycle and created before initData uses it for the
        // thumbnail.
        glide = Glide.with(this);
        // initView must come before initData, which uses videoplayer and next.
        initView();
        setTitle("编辑视频");
        initData();
        setStatus();
        defalut();
    }

    private void initData() {
        videoUri=getIntent().getStringExtra("url");
        videoScreenshot=getIntent().getStringExtra("cover");
        Bitmap bitmap = BitmapFactory.decodeFile(videoScreenshot);
        MediaMetadataRetriever media=new MediaMetadataRetriever();
        media.setDataSource(videoUri);
        // The duration metadata is a millisecond string. A file without that key gives a null
        // value, which parseLong rejects by throwing.
        long duration=Long.parseLong(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            media.release();
        } catch (Exception ignored) {
            // Releasing is best effort; the duration has already been read.
        }
        video=new Video();
        video.duration=duration;
        video.path=videoUri;
        video.fileCover=videoScreenshot;
       videoplayer.setUp(video.path, JZVideoPlayer.SCREEN_WINDOW_LIST,"");
        videoplayer.videoLength.setText(Tools.stringForTime(video.duration));
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        // The thumbnail is sized to the full screen width and the screen height minus two 49 dp
        // bars converted to pixels.
        options.override(Tools.getWidth(), Tools.getHeight() - (2 * Tools.dip2px(49)));
       glide.load(bitmap).apply(options).into(videoplayer.thumbImageView);


        next.setOnClickListener(view -> {
            Intent intent=new Intent(this,UpLoadVideoActivity.class);
            intent.putExtra("data",video);
            startActivity(intent);
            // Finishing here means that going back from the upload screen does not return to this
            // preview.
            finish();
        });
    }
    @Override
    public void onBackPressed() {
        // If the player consumes the back press, for example by leaving full screen, the activity
        // stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playback when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();

    }

    private void initView() {
        videoplayer = (VideoPlayer) findViewById(R.id.videoplayer);
        next = (TextView) findViewById(R.id.next);
    }
}
