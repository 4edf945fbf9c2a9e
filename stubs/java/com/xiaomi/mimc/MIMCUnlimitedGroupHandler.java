// Stand-in for Xiaomi MIMC (not served by any registry): answers to unlimited-group operations (code 0 = done).
package com.xiaomi.mimc;

public interface MIMCUnlimitedGroupHandler {
    void handleCreateUnlimitedGroup(long topicId, String topicName, int code, String errMsg, Object ctx);

    void handleJoinUnlimitedGroup(long topicId, int code, String errMsg, Object ctx);

    void handleQuitUnlimitedGroup(long topicId, int code, String errMsg, Object ctx);

    void handleDismissUnlimitedGroup(long topicId);

    void handleDismissUnlimitedGroup(long topicId, int code, String errMsg, Object ctx);
}
