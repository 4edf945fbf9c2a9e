// Stand-in for Umeng analytics (not served by any registry): remembers the signed-in profile; no statistics are sent.
package com.umeng.analytics;

public class MobclickAgent {
    private static volatile String profileId;

    public static void onProfileSignIn(String id) {
        profileId = id;
    }

    public static void onProfileSignOff() {
        profileId = null;
    }
}
