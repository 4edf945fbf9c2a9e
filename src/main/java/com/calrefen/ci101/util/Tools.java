package com.calrefen.ci101.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: screen size and unit conversion, the \\uXXXX text encoding used with the server,
 * preview text, dates and gallery saving.
 */
public class Tools {

    /**
     * System metrics reflect the device display, without any configuration of the app's own
     * resources.
     */
    private static DisplayMetrics metrics() {
        Context context = ContextUtil.getInstance();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    //屏幕宽度(px)
    public static int getWidth() {
        return metrics().widthPixels;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //屏幕高度(px)
    public static int getHeight() {
        return metrics().heightPixels;
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 rounds positive values to the nearest pixel. Example: 10dp at density 2.75 is
        // 27.5 + 0.5 = 28 after truncation.
        return (int) (dpValue * metrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float spValue) {
        return (int) (spValue * metrics().scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The framework dimen is looked up by name, and 0 is returned when the platform lacks it.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    // Decodes \\uXXXX sequences; other text is kept. Null gives "".
    public static String unicode2String(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u' && isHex(str, i + 2)) {
                // Each escape gives one UTF-16 char, so a character outside the BMP must arrive as
                // two escapes.
                sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from) {
        for (int i = from; i < from + 4; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    // Every char as \\uXXXX.
    public static String string2Unicode(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length() * 6);
        for (int i = 0; i < str.length(); i++) {
            String hex = Integer.toHexString(str.charAt(i));
            sb.append("\\u");
            for (int j = hex.length(); j < 4; j++) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    //文字过滤特殊字符: line breaks, tabs and runs of blanks become one space, for one-line previews
    public static String getStr(String str) {
        if (str == null) {
            return "";
        }
        // \s does not cover U+3000, the ideographic space, so it is listed separately. For example
        // "a\n\t b" becomes "a b".
        return str.replaceAll("[\\s\\u3000]+", " ").trim();
    }

    // Any non-empty value other than "2" is a verified account.
    public static boolean isAuthen(String isAuthen) {
        // For example "1" is true, while "2", "" and null are false.
        return isAuthen != null && !isAuthen.isEmpty() && !"2".equals(isAuthen);
    }

    public static String getDateDetail() {
        // A new formatter per call, because SimpleDateFormat instances are not thread-safe. The
        // time is in the device's default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    // mm:ss, or h:mm:ss from one hour up
    public static String stringForTime(long timeMs) {
        // Negative times count as 0. Example: 3725000 ms is 3725 s, shown as 1:02:05; 65000 ms
        // shows as 01:05.
        long totalSeconds = Math.max(timeMs, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    // Copies the image into ContextUtil.getPhotoPath() and has the media scanner add it to the gallery.
    public static void saveImageToGallery(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // The extension follows the decoded MIME type. Unknown or undecodable files get ".jpg".
        String ext = "image/png".equals(options.outMimeType) ? ".png" : "image/gif".equals(options.outMimeType) ? ".gif" : ".jpg";
        File dest = new File(ContextUtil.getPhotoPath(), "IMG_" + System.currentTimeMillis() + ext);
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The scan runs asynchronously after this method returns, so it is given the application
        // context rather than the caller's.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{dest.getPath()}, null, null);
    }

    // Dismisses the android.app.DialogFragment shown under tag.
    public static void closeDialog(String tag, Activity activity) {
        // Finds nothing or a non-dialog fragment: nothing happens. dismissAllowingStateLoss also
        // works after the state has been saved.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
