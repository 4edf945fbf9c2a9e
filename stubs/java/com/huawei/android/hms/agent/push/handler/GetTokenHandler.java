// Stand-in for the Huawei HMS agent (not served by any registry): result code of a push-token request.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
