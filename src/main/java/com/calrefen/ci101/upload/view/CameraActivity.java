/*
 * Drives the android.hardware.Camera and MediaRecorder APIs through a fixed cycle. onResume opens
 * the back camera, record taps switch between start() and stop(true), and onPause stops without
 * keeping the clip and releases the camera. start() unlocks the camera and hands it to a new
 * MediaRecorder; releaseRecorder() resets and releases the recorder and locks the camera again, so
 * a non-null recorder means a recording is running. While recording, tick refreshes the elapsed
 * time every 500 ms until stop() removes it. A kept clip gets a cover frame before
 * EditVideoActivity starts.
 */
package com.calrefen.ci101.upload.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records a clip of at most 30 s with the back camera into ContextUtil.getVideoPath(), saves its
 * first frame as a JPEG cover in ContextUtil.getPhotoPath(), then opens EditVideoActivity with
 * "url" and "cover".
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * This value is passed to setMaxDuration; the fixed " / 00:30" text in tick has to change with
     * it.
     */
    private static final int MAX_MS = 30 * 1000;
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * The sensor orientation in degrees, read from CameraInfo. It rotates the preview and is also
     * the recorder's orientation hint, so the recorded file plays the way the preview looked.
     */
    private int orientation;
    private MediaRecorder recorder;
    private File videoFile;
    private long startTime;
    private TextView time;
    private TextView record;
    /**
     * Created while the activity is constructed on the main thread, so tick runs there and may
     * update the TextView.
     */
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: 12400 ms after start the label shows Tools.stringForTime(12400) followed by
            // " / 00:30". The 500 ms repeat keeps the display at most half a second behind.
            time.setText(Tools.stringForTime(System.currentTimeMillis() - startTime) + " / 00:30");
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        time = findViewById(R.id.time);
        record = findViewById(R.id.record);
        holder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
        holder.addCallback(this);
        record.setOnClickListener(v -> {
            // recorder also serves as the recording flag: null means idle.
            if (recorder == null) {
                start();
            } else {
                stop(true);
            }
        });
        findViewById(R.id.close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // stop(false) must come before releaseCamera, because releaseRecorder locks the camera
        // again and the camera must still be open for that. A clip cut short by leaving the screen
        // is deleted.
        stop(false);
        releaseCamera();
        super.onPause();
    }

    private void openCamera() {
        // This guard stops a repeated onResume from opening the camera a second time while it is
        // already held.
        if (camera != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
            orientation = info.orientation;
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            camera.setDisplayOrientation(orientation);
            // If the surface is not valid yet, surfaceCreated starts the preview later; this path
            // and that callback cover either order in which camera and surface become ready.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                startPreview();
            }
        } catch (Exception e) {
            // With camera null, start() refuses to record and surfaceCreated skips the preview.
            camera = null;
            shortErrMsg("无法打开相机");
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            shortErrMsg("相机预览失败");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release, and camera is set to null so the next
            // onResume opens it again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void start() {
        if (camera == null) {
            shortErrMsg("无法打开相机");
            return;
        }
        // Each recording gets a new file named VID_<current millis>.mp4 in the video directory.
        videoFile = new File(ContextUtil.getVideoPath(), "VID_" + System.currentTimeMillis() + ".mp4");
        recorder = new MediaRecorder();
        try {
            // unlock must come before setCamera so MediaRecorder can take the camera. The source,
            // profile, output and preview calls follow the order MediaRecorder requires before
            // prepare(): sources before setProfile.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // 480p is used when the device offers it, otherwise the device's highest profile.
            int quality = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_HIGH;
            recorder.setProfile(CamcorderProfile.get(quality));
            recorder.setOrientationHint(orientation);
            recorder.setMaxDuration(MAX_MS);
            recorder.setOutputFile(videoFile.getPath());
            recorder.setPreviewDisplay(holder.getSurface());
            // When MAX_MS is reached this listener ends the recording the same way a tap does, and
            // the clip is kept.
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stop(true);
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // releaseRecorder sets recorder back to null and locks the camera, so the button stays
            // in record mode and another attempt is possible.
            releaseRecorder();
            shortErrMsg("录制失败");
            return;
        }
        // startTime is set only after recorder.start() succeeded, so the timer counts from the
        // real start of recording.
        startTime = System.currentTimeMillis();
        record.setText("停止");
        handler.post(tick);
    }

    // Stops a running recording; with next set, the clip goes on to editing, else it is dropped.
    private void stop(boolean next) {
        if (recorder == null) {
            return;
        }
        // The tick is removed first, so the label stops updating before the recorder is torn down.
        handler.removeCallbacks(tick);
        record.setText("录制");
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Thrown when nothing was recorded, e.g. a tap right after starting.
            ok = false;
        }
        // The recorder is released whether or not stop() threw, which also hands the camera back
        // for preview.
        releaseRecorder();
        // An interrupted (leaving the screen) or failed clip is discarded.
        if (!next || !ok || !videoFile.exists() || videoFile.length() == 0) {
            videoFile.delete();
            // The toast appears only for a tap or the time limit (next true); leaving the screen
            // deletes the clip silently.
            if (next) {
                shortErrMsg("录制时间太短或录制失败");
            }
            return;
        }
        String cover = saveCover(videoFile.getPath());
        // Without a cover the clip stays on disk and the screen stays open.
        if (cover == null) {
            shortErrMsg("视频封面获取失败");
            return;
        }
        Intent intent = new Intent(this, EditVideoActivity.class);
        intent.putExtra("url", videoFile.getPath());
        intent.putExtra("cover", cover);
        startActivity(intent);
        // The screen finishes after starting the editor, so going back from editing does not
        // return to the recorder.
        finish();
    }

    private void releaseRecorder() {
        // reset then release frees the recorder; the camera is locked again afterwards so this
        // activity can use it for preview.
        recorder.reset();
        recorder.release();
        recorder = null;
        if (camera != null) {
            camera.lock();
        }
    }

    private String saveCover(String video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Bitmap frame;
            // The inner finally frees the retriever even when setDataSource throws; the outer
            // catch then turns that failure into null.
            try {
                retriever.setDataSource(video);
                // Time 0 µs asks for the frame at the start of the clip.
                frame = retriever.getFrameAtTime(0);
            } finally {
                retriever.release();
            }
            if (frame == null) {
                return null;
            }
            File cover = new File(ContextUtil.getPhotoPath(), "COVER_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(cover);
            try {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return cover.getPath();
        } catch (Exception e) {
            // Any retriever, file or compression exception returns null, which stop() reports as a
            // cover failure.
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Starts the preview when the camera opened before the surface existed.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
