/*
 * Lets the user write text for a video post and forwards it with the Video from the "data" extra
 * to ChooseTypeActivity as type "2". Without that extra it shows an error and finishes. The text
 * watcher enables the commit button only when the trimmed text reaches five characters. Playback
 * is released on pause, back presses go to the player first, and a SHARESUC event closes the
 * screen.
 */
package com.calrefen.ci101.upload.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.customView.VideoPlayer;
import com.calrefen.ci101.upload.bean.Video;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;
import com.calrefen.ci101.util.Tools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpLoadVideoActivity extends BaseActivity {

    private EditText content;
    private Button commit;
    private TextView textHint;
    private boolean isTextEmpty = true;

    private VideoPlayer videoplayer;
    private Video video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_load_video);
        // initView must come first: it assigns textHint and attaches the watcher, which initData's
        // setText then triggers.
        initView();
        EventBus.getDefault().register(this);
        initData();
        defalut();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        if (eventMessage.MessageType == EventConstant.SHARESUC) {
            finish();
        }
    }

    private void initData() {
        video = (Video) getIntent().getSerializableExtra("data");
        // setText fires the watcher, so the counter and the commit state start from the incoming
        // text.
        content.setText(getIntent().getStringExtra("content"));
        if (video!=null) {
            videoplayer.setUp(video.path, JZVideoPlayer.SCREEN_WINDOW_LIST,"");
            videoplayer.videoLength.setText(Tools.stringForTime(video.duration));
            RequestOptions options = new RequestOptions();
            options.centerCrop();
            options.override(videoplayer.getMeasuredWidth(), videoplayer.getMeasuredHeight());
            Glide.with(this).load(video.fileCover).apply(options).into(videoplayer.thumbImageView);



                // The commit listener is attached only when a Video was received.
                commit.setOnClickListener(view -> {
                    String er = content.getText().toString().trim();
                    Intent intent = new Intent(this, ChooseTypeActivity.class);
                    // Text is trimmed and encoded the same way as in the image post.
                    intent.putExtra("content", Tools.string2Unicode(er));
                    intent.putExtra("type", "2");
                    // Label id and type are passed on from the launching intent, and labelid
                    // defaults to 0 when it is absent.
                    intent.putExtra("labelid", getIntent().getLongExtra("labelid", 0));
                    intent.putExtra("labeltype", getIntent().getStringExtra("labeltype"));
                    intent.putExtra("data", video);
                    startActivity(intent);

                });
        } else {
            shortErrMsg("选择视频错误");
            // Without a Video there is nothing to post, so the screen closes after the error.
            finish();
        }
    }


    private void updateCommit() {
        // Commit is enabled only once the text reaches 5 characters, counted after trimming.
        isTextEmpty = content.getText().toString().trim().length() < 5;
        if (!isTextEmpty) {
            commit.setEnabled(true);
        } else {
            commit.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // If the player consumes the back press, the activity stays open.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        commit = (Button) findViewById(R.id.commit);
        content = (EditText) findViewById(R.id.content);
        videoplayer = (VideoPlayer) findViewById(R.id.videoplayer);
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the untrimmed length out of 800, while updateCommit counts only after
                // trimming.
                textHint.setText(s.length() + "/800");
                updateCommit();
            }
        });

        textHint = (TextView) findViewById(R.id.textHint);
    }
}
