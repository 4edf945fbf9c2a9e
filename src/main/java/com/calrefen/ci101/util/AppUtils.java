/*
 * Reads this app's own package info and returns its version code and name, with 0 and "" when the
 * lookup fails.
 */
package com.calrefen.ci101.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * App version from the package manager (0 / "" if it cannot be read).
 */
public class AppUtils {

    /**
     * A NameNotFoundException becomes null, and both getters turn that null into their default.
     */
    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
