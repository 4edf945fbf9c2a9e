// Stand-in for Xiaomi MIMC (not served by any registry): constants reported to the status listener.
package com.xiaomi.mimc.common;

public class MIMCConstant {
    public enum OnlineStatus {
        ONLINE, OFFLINE
    }
}
