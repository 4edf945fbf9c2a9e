// Stand-in for Xiaomi MIMC (not served by any registry): real-time call callbacks (no calls are placed here).
package com.xiaomi.mimc;

import com.xiaomi.mimc.data.LaunchedResponse;
import com.xiaomi.mimc.data.RtsChannelType;
import com.xiaomi.mimc.data.RtsDataType;

public interface MIMCRtsCallHandler {
    LaunchedResponse onLaunched(String fromAccount, String fromResource, long callId, byte[] appContent);

    void onAnswered(long callId, boolean accepted, String reason);

    void onClosed(long callId, String reason);

    void onData(long callId, String fromAccount, String resource, byte[] data, RtsDataType dataType, RtsChannelType channelType);

    void onSendDataSuccess(long callId, int count, Object ctx);

    void onSendDataFailure(long callId, int count, Object ctx);
}
