/*
 * Wraps an upload body and posts each progress report to the main looper, where it calls
 * MyObserver.onProgress.
 */
package com.calrefen.ci101.util;

import android.os.Handler;
import android.os.Looper;

import com.calrefen.ci101.common.MyObserver;

import okhttp3.RequestBody;

/**
 * Upload progress wrapper that reports to MyObserver.onProgress on the main thread.
 */
public class ProgressRequestBody2 extends ProgressRequestBodyThread {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final MyObserver observer;

    public ProgressRequestBody2(RequestBody body, MyObserver observer) {
        // The base gets no listener, so reports reach only the observer through the report
        // override below.
        super(body, null);
        this.observer = observer;
    }

    @Override
    protected void report(final long written, final long total, final boolean done) {
        // With a null observer, reports are dropped.
        if (observer != null) {
            MAIN.post(() -> observer.onProgress(written, total, done));
        }
    }
}
