// Stand-in for XUpdate (not served by any registry): opens Android's package installer on a downloaded APK. From
// Android 7 the file is shared through the FileProvider "<package>.updateFileProvider", which the manifest declares.
package com.xuexiang.xupdate.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class ApkInstallUtils {
    // True once the installer was started; the user confirms there.
    public static boolean install(Context context, File file) throws IOException {
        if (file == null || !file.isFile()) throw new IOException("no update package at " + file);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            String authority = context.getPackageName() + ".updateFileProvider";
            if (context.getPackageManager().resolveContentProvider(authority, 0) == null) {
                throw new IOException("no FileProvider " + authority + " to share the update package");
            }
            try {
                uri = FileProvider.getUriForFile(context, authority, file);
            } catch (IllegalArgumentException e) {
                throw new IOException("update package is outside the FileProvider's paths", e);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new IOException("no package installer", e);
        }
        return true;
    }
}
