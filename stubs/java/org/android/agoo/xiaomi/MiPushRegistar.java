// Stand-in for the Umeng Xiaomi push channel (not served by any registry): no Xiaomi push service here, so the
// vendor channel stays off.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
