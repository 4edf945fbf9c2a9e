// Stand-in for XUpdate (not served by any registry): downloads an update package through the app's
// IUpdateHttpService, shows the progress, and hands the file to the OnInstallListener.
package com.xuexiang.xupdate.proxy.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.DownloadEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnInstallListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.utils.ApkInstallUtils;

import java.io.File;

public class DefaultUpdateDownloader {

    public void download(final Context context, final UpdateEntity entity) {
        final XUpdate x = XUpdate.get();
        IUpdateHttpService http = x.getIUpdateHttpService();
        String url = entity.getDownloadUrl();
        if (http == null || url == null || url.isEmpty()) {
            x.fail(UpdateError.DOWNLOAD_FAILED, "no download url or http service", null);
            return;
        }
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "xupdate");
        final Handler main = new Handler(Looper.getMainLooper());
        // Progress shows only in a dialog over an activity that is not finishing; from any other
        // context this stub shows none, while XUpdate downloads in a service that shows its
        // progress in a notification.
        final ProgressDialog progress = context instanceof Activity && !((Activity) context).isFinishing() ? new ProgressDialog(context) : null;
        if (progress != null) {
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMax(100);
            progress.setCancelable(false);
            progress.setMessage(entity.getVersionName());
            progress.show();
        }
        x.log("downloading " + url);
        http.download(url, dir.getPath(), "update_" + entity.getVersionCode() + ".apk", new IUpdateHttpService.DownloadCallback() {
            @Override
            public void onProgress(long current, long total) {
                if (progress != null && total > 0) main.post(() -> progress.setProgress((int) (current * 100 / total)));
            }

            @Override
            public void onSuccess(File file) {
                main.post(() -> {
                    dismiss(progress);
                    install(context, file, new DownloadEntity(url, entity.getSize()));
                });
            }

            @Override
            public void onError(Throwable throwable) {
                main.post(() -> dismiss(progress));
                x.fail(UpdateError.DOWNLOAD_FAILED, "update download failed", throwable);
            }
        });
    }

    private static void install(Context context, File file, DownloadEntity entity) {
        XUpdate x = XUpdate.get();
        OnInstallListener l = x.getOnInstallListener();
        boolean started;
        try {
            started = l != null ? l.onInstallApk(context, file, entity) : ApkInstallUtils.install(context, file);
        } catch (Exception e) {
            started = false;
        }
        if (!started) x.fail(UpdateError.INSTALL_FAILED, "installer could not be started for " + file, null);
        else if (l != null) l.onInstallApkSuccess();
    }

    private static void dismiss(ProgressDialog progress) {
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity's window is already gone.
            }
        }
    }
}
