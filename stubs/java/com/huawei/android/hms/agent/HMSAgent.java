// Stand-in for the Huawei HMS agent (not served by any registry): HMS is not available here, so a push-token
// request answers with HMS_NOT_AVAILABLE on the main thread.
package com.huawei.android.hms.agent;

import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {
    public static final int HMS_NOT_AVAILABLE = -1000;

    public static final class Push {
        public static void getToken(GetTokenHandler handler) {
            if (handler != null) new Handler(Looper.getMainLooper()).post(() -> handler.onResult(HMS_NOT_AVAILABLE));
        }
    }
}
