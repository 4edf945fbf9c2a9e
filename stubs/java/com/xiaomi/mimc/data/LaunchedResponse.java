// Stand-in for Xiaomi MIMC (not served by any registry): the answer to an incoming call.
package com.xiaomi.mimc.data;

public class LaunchedResponse {
    private final boolean accepted;
    private final String desc;

    public LaunchedResponse(boolean accepted, String desc) {
        this.accepted = accepted;
        this.desc = desc;
    }
}
