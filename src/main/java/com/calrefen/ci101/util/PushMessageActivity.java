/*
 * Opens an app screen when the user taps a push notification. onMessage takes the notification
 * body from the intent and hands it to a main-looper Handler. The Handler parses the body and its
 * "extra" field as JSON and picks the target activity from the "type" value inside extra. Whatever
 * the type, the activity finishes itself afterwards.
 */
package com.calrefen.ci101.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calrefen.ci101.R;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.users.view.SystemMessageActivity;
import com.calrefen.ci101.users.view.UserMessageActivity;
import com.umeng.message.UmengNotifyClickActivity;

import java.util.Map;

public class PushMessageActivity extends UmengNotifyClickActivity {

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The body is parsed twice: the outer JSON supplies "extra", whose string value is
            // itself a JSON object holding type, stype and id.
            String msg1 = (String) msg.obj;
            JsonUtils utils = new JsonUtils();
            Map<String, String> content = utils.jsonToMap(msg1);
            Log.e("push", "onMessage: " + content.get("extra"));
            Map<String, String> extra = utils.jsonToMap(content.get("extra"));
            // When jsonToMap could not parse extra, it is null, nothing opens and the activity
            // just finishes.
            if (extra != null) {
                String type = extra.get("type");
                Log.e("type", "onMessage: " + type);
                // Type "1" passes stype as an int, "2" passes no extras, and "3" passes id as a
                // long plus the back and dataType extras for ContentDetailActivity.
                if ("1".equals(type)) {
                    Intent intent = new Intent(getApplicationContext(), SystemMessageActivity.class);
                    intent.putExtra("type", Integer.parseInt(extra.get("stype")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else if ("2".equals(type)) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), UserMessageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else if ("3".equals(type)) {
                    Intent intent = new Intent(getApplicationContext(), ContentDetailActivity.class);
                    intent.putExtra("id", Long.parseLong(extra.get("id")));
                    intent.putExtra("back", 1);
                    intent.putExtra("dataType", ContentDetailActivity.IDTYPE);
                    startActivity(intent);
                }

            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app status is set before super.onCreate, so it is already in place while the base
        // activity initializes.
        AppStatusManager.getInstance().setAppStatus(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Message msg = Message.obtain();
        msg.obj = body;
        handler.sendMessage(msg);
        Log.e("push", "onMessage: " + body);
    }

}
