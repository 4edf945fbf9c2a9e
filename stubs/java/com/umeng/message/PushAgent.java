// Stand-in for Umeng push (not served by any registry): registers this device under a token kept in the app's
// preferences, binds aliases locally and keeps the app's handlers. No push service is reached, so no message arrives.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    // Alias per alias type.
    private final Map<String, String> aliases = new ConcurrentHashMap<>();
    private volatile String deviceToken;
    private volatile UmengMessageHandler messageHandler;
    private volatile UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    // The device token is made once and kept; the callback runs on the main thread.
    public void register(IUmengRegisterCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_token", token).apply();
        }
        deviceToken = token;
        final String t = token;
        if (callback != null) main(() -> callback.onSuccess(t));
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    // Binding needs a registered device; a new alias of the same type replaces the old one.
    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean ok = deviceToken != null && alias != null && type != null;
        if (ok) aliases.put(type, alias);
        answer(callback, ok, ok ? "alias bound" : "device not registered or alias missing");
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean ok = alias != null && type != null && aliases.remove(type, alias);
        answer(callback, ok, ok ? "alias removed" : "alias not bound");
    }

    private static void answer(UTrack.ICallBack callback, boolean ok, String message) {
        if (callback != null) main(() -> callback.onMessage(ok, message));
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
