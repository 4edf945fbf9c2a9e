// Stand-in for the Umeng Huawei push channel (not served by any registry): no Huawei push service here, so the
// vendor channel stays off and pushes would only come through the main channel.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
