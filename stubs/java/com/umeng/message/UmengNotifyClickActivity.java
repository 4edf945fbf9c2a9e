// Stand-in for Umeng push (not served by any registry): the screen a vendor push notification opens. It hands an
// intent that carries a push message (extra "body") to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deliver(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        deliver(intent);
    }

    public void onMessage(Intent intent) {
    }

    private void deliver(Intent intent) {
        if (intent != null && intent.hasExtra("body")) onMessage(intent);
    }
}
