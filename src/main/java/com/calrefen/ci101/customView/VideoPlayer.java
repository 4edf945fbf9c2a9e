/*
 * Extends the JZVideoPlayerStandard player with a video length label, supplying its own layout and
 * keeping the label's visibility in step with the player's screen, state and thumbnail.
 */
package com.calrefen.ci101.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.calrefen.ci101.R;

public class VideoPlayer extends JZVideoPlayerStandard {
    public TextView videoLength;
    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Looked up after super.init; setUp and setAllControlsVisiblity dereference this field, so
        // it must be non-null before either runs.
        videoLength = (TextView) findViewById(R.id.video_length);
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        // Show the length label only for a list item that has not started playing
        if (currentScreen == 1 && currentState == 0) {
            videoLength.setVisibility(VISIBLE);
        } else {
            videoLength.setVisibility(GONE);
        }
        // Called after the label's visibility is chosen, once the base setUp has taken the new URL
        // and screen.
        onVideoSizeChanged();
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int thumbImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
        // The label reuses the thumbnail's visibility value, so it shows and hides together with
        // the thumbnail.
        videoLength.setVisibility(thumbImg);
    }

    @Override
    public void changeUiToComplete() {
        // Only delegates; the label is left as the last visibility call set it.
        super.changeUiToComplete();
    }

    @Override
    public int getLayoutId() {
        // The base player inflates this layout, which must contain a TextView with id video_length
        // for init to find.
        return R.layout.videoplayer;
    }
}
