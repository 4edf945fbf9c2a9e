// Stand-in for the QQ SDK (not served by any registry): QQ sign-in and sharing. No QQ client or QQ service is
// reachable from this build, so every sign-in and share ends in the listener's onError; nothing is ever granted.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    public static final int ERROR_NO_QQ = -6;
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        fail(listener, "QQ sign-in");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        fail(listener, "share to QQ");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        fail(listener, "share to Qzone");
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    // No QQ screen is ever started from here, so no activity result belongs to this SDK.
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    // Answers on the main thread, after the caller returns, as the QQ client would.
    public static void fail(IUiListener listener, String what) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new UiError(ERROR_NO_QQ, "QQ is not available", what + " needs the QQ client")));
    }
}
