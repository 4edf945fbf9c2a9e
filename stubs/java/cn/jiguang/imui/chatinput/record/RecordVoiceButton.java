// Stand-in for the IMUI chat UI library (not served by any registry): hold-to-talk button. Pressing asks the
// listener's onStartRecord for the file (setVoiceFilePath) and records into it; releasing on the
// button sends (1 s or more), releasing above it or a cancelled touch discards.
package cn.jiguang.imui.chatinput.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;

public class RecordVoiceButton extends Button {
    private String mDir;
    private String mName;
    private File mFile;
    private MediaRecorder mRecorder;
    private long mStart;
    private RecordVoiceListener mListener;

    public RecordVoiceButton(Context context) {
        this(context, null);
    }

    public RecordVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setVoiceFilePath(String path, String fileName) {
        mDir = path;
        mName = fileName;
    }

    public void setRecordVoiceListener(RecordVoiceListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
                finishRecord(event.getY() >= 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRecord(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void startRecord() {
        mDir = null;
        if (mListener != null) {
            mListener.onStartRecord();
        }
        if (mDir == null) {
            return;
        }
        mFile = new File(mDir, mName + ".m4a");
        mFile.getParentFile().mkdirs();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(mFile.getPath());
            recorder.prepare();
            recorder.start();
            mRecorder = recorder;
            mStart = SystemClock.elapsedRealtime();
            setText("松开 发送");
        } catch (Exception e) {
            recorder.release();
            if (mListener != null) {
                mListener.onCancelRecord();
            }
        }
    }

    private void finishRecord(boolean send) {
        if (mRecorder == null) {
            return;
        }
        setText("按住 说话");
        int seconds = (int) ((SystemClock.elapsedRealtime() - mStart) / 1000);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        mRecorder.release();
        mRecorder = null;
        if (mListener == null) {
            return;
        }
        if (send && seconds >= 1) {
            mListener.onFinishRecord(mFile, seconds);
        } else {
            mFile.delete();
            mListener.onCancelRecord();
        }
    }
}
