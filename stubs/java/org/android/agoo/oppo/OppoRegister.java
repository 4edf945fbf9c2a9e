// Stand-in for the Umeng OPPO push channel (not served by any registry): no OPPO push service here, so the vendor
// channel stays off.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
