// Stand-in for Xiaomi MIMC (not served by any registry): route that real-time call data took.
package com.xiaomi.mimc.data;

public enum RtsChannelType {
    RELAY, P2P
}
