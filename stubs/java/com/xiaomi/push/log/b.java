package com.xiaomi.push.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Push log-upload queue, shaped as c.java needs it: the context, the queue of collected log files (c)
 * and the job type (b_2) that c extends. No upload service exists in this build, so queued files wait.
 */
class b {
    final Context b_3;
    final Queue<c> a = new ConcurrentLinkedQueue<>();

    b(Context context) {
        b_3 = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** A job: b() does the work, c() runs when it is done. */
    abstract class b_2 {
        public abstract void b();

        public abstract void c();
    }

    /** A collected log file waiting for upload. */
    class c {
        final String userId;
        final String deviceId;
        final File file;
        final boolean force;

        c(String userId, String deviceId, File file, boolean force) {
            this.userId = userId;
            this.deviceId = deviceId;
            this.file = file;
            this.force = force;
        }
    }

    /** After delayMs, goes over the queue and drops the jobs whose file is gone. */
    static void access$32800(final b owner, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            for (Iterator<c> it = owner.a.iterator(); it.hasNext(); ) {
                if (!it.next().file.exists()) it.remove();
            }
        }, delayMs);
    }
}
