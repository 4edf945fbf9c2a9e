// Stand-in for Tinker (Bugly's hot-patch loader, not served by any registry): the class that the served
// Bugly AAR's TinkerApplicationLike extends. Nothing creates it here, so Beta.installTinker() finds no
// ApplicationLike and loads no patch.
package com.tencent.tinker.entry;

import android.app.Application;
import android.content.Intent;

public class DefaultApplicationLike extends ApplicationLike {
    public DefaultApplicationLike(Application application, int tinkerFlags, boolean verifyMd5,
                                  long applicationStartElapsedTime, long applicationStartMillisTime, Intent resultIntent) {
    }
}
