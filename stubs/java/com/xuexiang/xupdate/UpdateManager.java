// Stand-in for XUpdate (not served by any registry): one update check. It asks the app's IUpdateHttpService for the
// URL, hands the answer to the app's IUpdateParser and, when there is an update, offers it in a dialog.
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateDownloader;

import java.util.HashMap;
import java.util.Map;

public class UpdateManager {
    private final Context context;
    private final String url;
    private final IUpdateParser parser;

    private UpdateManager(Builder builder) {
        context = builder.context;
        url = builder.url;
        parser = builder.parser;
    }

    public static class Builder {
        private final Context context;
        private String url;
        private IUpdateParser parser;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        public void update() {
            new UpdateManager(this).update();
        }
    }

    private void update() {
        final XUpdate x = XUpdate.get();
        IUpdateHttpService http = x.httpService;
        if (http == null || parser == null || url == null) {
            x.fail(UpdateError.CHECK_NO_HTTP_SERVICE, "no http service, parser or url for the update check", null);
            return;
        }
        if (x.wifiOnly && !onWifi()) {
            x.fail(UpdateError.CHECK_NOT_WIFI, "update check skipped: not on Wi-Fi", null);
            return;
        }
        x.log("checking for an update at " + url);
        IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(String result) {
                UpdateEntity entity;
                try {
                    entity = parser.parseJson(result);
                } catch (Exception e) {
                    x.fail(UpdateError.CHECK_PARSE, "update answer not understood", e);
                    return;
                }
                if (entity == null || !entity.isHasUpdate()) {
                    // Here "no new version" is only logged in debug mode and the failure listener
                    // hears nothing, while XUpdate reports it to the failure listener as a
                    // no-new-version error.
                    x.log("no new version");
                    return;
                }
                new Handler(Looper.getMainLooper()).post(() -> offer(entity));
            }

            @Override
            public void onError(Throwable throwable) {
                x.fail(UpdateError.CHECK_FAILED, "update check failed", throwable);
            }
        };
        Map<String, Object> params = new HashMap<>(x.params);
        if (x.get) http.asyncGet(url, params, callback);
        else http.asyncPost(url, params, callback);
    }

    // A silent update downloads at once; otherwise the user chooses. A forced update cannot be put off.
    private void offer(final UpdateEntity entity) {
        final DefaultUpdateDownloader downloader = XUpdate.get().downloader != null ? XUpdate.get().downloader : new DefaultUpdateDownloader();
        if (entity.isSilent()) {
            downloader.download(context, entity);
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        AlertDialog.Builder b = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + (entity.getVersionName() != null ? entity.getVersionName() : ""))
                .setMessage(entity.getUpdateContent())
                .setCancelable(!entity.isForce())
                .setPositiveButton("立即更新", (d, w) -> downloader.download(context, entity));
        if (!entity.isForce()) b.setNegativeButton("以后再说", null);
        b.show();
    }

    private boolean onWifi() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (SecurityException e) {
            return false;
        }
    }
}
