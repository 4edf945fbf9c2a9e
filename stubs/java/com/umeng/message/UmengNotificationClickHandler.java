// Stand-in for Umeng push (not served by any registry): handles taps on push notifications. No push channel reaches
// this build, so no notification is shown or tapped; the defaults do nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void openActivity(Context context, UMessage msg) {
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
