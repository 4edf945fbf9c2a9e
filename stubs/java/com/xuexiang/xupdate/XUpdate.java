// Stand-in for XUpdate (not served by any registry): keeps the update settings the app makes once at start-up;
// newBuild(...).update() runs a check with them (see UpdateManager).
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnInstallListener;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.logs.ILogger;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateDownloader;

import java.util.Map;
import java.util.TreeMap;

public class XUpdate {
    private static final XUpdate INSTANCE = new XUpdate();

    Application application;
    boolean debug;
    boolean wifiOnly;
    boolean get;
    final Map<String, Object> params = new TreeMap<>();
    OnUpdateFailureListener failureListener;
    ILogger logger;
    DefaultUpdateDownloader downloader;
    IUpdateHttpService httpService;
    OnInstallListener installListener;

    private XUpdate() {
    }

    public static XUpdate get() {
        return INSTANCE;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }

    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public XUpdate isGet(boolean get) {
        this.get = get;
        return this;
    }

    // Sent with every check.
    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        failureListener = listener;
        return this;
    }

    public XUpdate setILogger(ILogger logger) {
        this.logger = logger;
        return this;
    }

    public XUpdate setIUpdateDownLoader(DefaultUpdateDownloader downloader) {
        this.downloader = downloader;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    public XUpdate setOnInstallListener(OnInstallListener listener) {
        installListener = listener;
        return this;
    }

    public void init(Application application) {
        // The application is only stored; nothing in this stub reads it, so a check runs even when
        // init was never called, while XUpdate throws when it is used before init.
        this.application = application;
    }

    public OnInstallListener getOnInstallListener() {
        return installListener;
    }

    public IUpdateHttpService getIUpdateHttpService() {
        return httpService;
    }

    // Debug lines go to the logger only in debug mode.
    public void log(String msg) {
        if (debug && logger != null) logger.log(Log.DEBUG, "XUpdate", msg, null);
    }

    // Logs the failure and tells the failure listener, on the main thread.
    public void fail(int code, String msg, Throwable tr) {
        if (logger != null) logger.log(Log.ERROR, "XUpdate", msg, tr);
        final OnUpdateFailureListener l = failureListener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onFailure(new UpdateError(code, msg)));
    }
}
