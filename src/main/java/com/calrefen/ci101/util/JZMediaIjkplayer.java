/*
 * Acts as JZVideoPlayer's playback engine on top of android.media.MediaPlayer. JZMediaManager
 * calls prepare, which creates the player, registers this object for all its callbacks and starts
 * asynchronous preparation. Each callback is forwarded through post to the main thread, reaching
 * whichever JZVideoPlayer is current when it runs. The mediaPlayer field is null before prepare
 * and after release, and the control methods do nothing or return 0 while it is null.
 */
package com.calrefen.ci101.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.util.Map;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

/**
 * Player engine for JZVideoPlayer. IjkPlayer is not among the dependencies, so it plays through
 * android.media.MediaPlayer and reports the player's events to the current JZVideoPlayer on the
 * main thread, as JiaoZi's own MediaPlayer engine does.
 */
public class JZMediaIjkplayer extends JZMediaInterface implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Created in prepare and cleared in release. Every caller checks it for null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * One deferred call to make on a player once it is known.
     */
    private interface PlayerEvent {
        void deliver(JZVideoPlayer player);
    }

    /**
     * The current player is looked up when the runnable runs on the main thread, not when it is
     * posted. An event arriving when no player is current is dropped.
     */
    private static void post(final PlayerEvent event) {
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
            if (player != null) {
                event.deliver(player);
            }
        });
    }

    // Runs on JZMediaManager's media thread. dataSourceObjects: [urls, looping, headers].
    @Override
    @SuppressWarnings("unchecked")
    public void prepare() {
        // Any failure while setting up, such as a bad URL or a wrong element type, is reported to
        // the player as MEDIA_ERROR_UNKNOWN with extra 0.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The length checks let the array omit the looping flag and the headers.
            if (dataSourceObjects.length > 1) {
                mediaPlayer.setLooping((Boolean) dataSourceObjects[1]);
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            String url = currentDataSource.toString();
            Map<String, String> headers = dataSourceObjects.length > 2 ? (Map<String, String>) dataSourceObjects[2] : null;
            JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
            // The headers overload needs a Context, taken from the current player. Without headers
            // or a player, the URL string is used alone.
            if (headers != null && !headers.isEmpty() && player != null) {
                mediaPlayer.setDataSource(player.getContext(), Uri.parse(url), headers);
            } else {
                mediaPlayer.setDataSource(url);
            }
            // Returns at once; the player reports readiness later through onPrepared or onError.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            post(player -> player.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        try {
            if (mediaPlayer != null) {
                // MediaPlayer throws IllegalStateException when seeking in a state that does not
                // allow it, so the seek is skipped and logged.
                mediaPlayer.seekTo((int) time);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // Clearing the field makes later calls no-ops and stops release from running twice on
            // the same player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    // Audio files render no first video frame, so they count as prepared as soon as they start.
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as the player is prepared. For video, the prepared state is
        // reported later in onInfo at the first rendered frame.
        mp.start();
        String url = currentDataSource.toString().toLowerCase();
        // Matches anywhere in the lowercased URL, so ".../song.MP3?x=1" counts as audio.
        if (url.contains("mp3") || url.contains("wav")) {
            post(JZVideoPlayer::onPrepared);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        post(JZVideoPlayer::onAutoCompletion);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, final int percent) {
        post(player -> player.setBufferProgress(percent));
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        post(JZVideoPlayer::onSeekComplete);
    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        post(player -> player.onError(what, extra));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    // The first rendered frame ends the preparing state; other infos go to the player as they are.
    @Override
    public boolean onInfo(MediaPlayer mp, final int what, final int extra) {
        post(player -> {
            // Only a player still preparing, or switching URL, is moved on. A repeated
            // rendering-start info does nothing.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                if (player.currentState == JZVideoPlayer.CURRENT_STATE_PREPARING
                        || player.currentState == JZVideoPlayer.CURRENT_STATE_PREPARING_CHANGING_URL) {
                    player.onPrepared();
                }
            } else {
                player.onInfo(what, extra);
            }
        });
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The size is stored on the callback thread before the event is posted, so the player
        // reads the new values when it handles the event.
        JZMediaManager.instance().currentVideoWidth = width;
        JZMediaManager.instance().currentVideoHeight = height;
        post(JZVideoPlayer::onVideoSizeChanged);
    }
}
