// Stand-in for a Xiaomi push SDK file helper (not served by any registry), shaped as com/xiaomi/push/log/c.java needs it.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class d {
    // True when external storage is mounted and writable.
    public static boolean d() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
