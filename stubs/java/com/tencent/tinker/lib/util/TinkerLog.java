// Stand-in for Tinker (Bugly's hot-patch loader, not served by any registry): the log that the served Bugly
// AAR writes to when it finds no patch to install.
package com.tencent.tinker.lib.util;

import android.util.Log;

public class TinkerLog {
    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, args.length == 0 ? msg : String.format(msg, args));
    }
}
