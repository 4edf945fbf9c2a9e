package com.calrefen.ci101.util;

import android.os.Handler;
import android.os.Looper;

import okhttp3.RequestBody;

/**
 * Upload progress wrapper whose listener is called on the main thread, so it may update views.
 */
public class ProgressRequestBody extends ProgressRequestBodyThread {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final HttpClientUtils.ProgressListener listener;

    public ProgressRequestBody(RequestBody body, HttpClientUtils.ProgressListener listener) {
        super(body, null);
        this.listener = listener;
    }

    @Override
    protected void report(final long written, final long total, final boolean done) {
        if (listener != null) {
            MAIN.post(() -> listener.onProgress(written, total, done));
        }
    }
}
