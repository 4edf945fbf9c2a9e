// Stand-in for the QQ SDK (not served by any registry): reads the QQ profile. The QQ service is not reachable from
// this build, so the request ends in the listener's onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.fail(listener, token.isSessionValid() ? "reading the QQ profile" : "reading the QQ profile without a session");
    }
}
