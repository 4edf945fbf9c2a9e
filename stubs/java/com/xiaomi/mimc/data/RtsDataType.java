// Stand-in for Xiaomi MIMC (not served by any registry): kind of real-time call data.
package com.xiaomi.mimc.data;

public enum RtsDataType {
    AUDIO, VIDEO
}
