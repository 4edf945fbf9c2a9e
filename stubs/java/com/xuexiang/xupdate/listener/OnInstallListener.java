// Stand-in for XUpdate (not served by any registry): installs a downloaded update package.
package com.xuexiang.xupdate.listener;

import android.content.Context;

import com.xuexiang.xupdate.entity.DownloadEntity;

import java.io.File;

public interface OnInstallListener {
    // True when the installation was started.
    boolean onInstallApk(Context context, File file, DownloadEntity downloadEntity);

    void onInstallApkSuccess();
}
