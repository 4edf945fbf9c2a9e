package com.calrefen.ci101.util;

import android.content.Context;

import java.io.File;

/**
 * App-wide constants.
 */
public class Constant {
    // The bundled region database ("addr" asset) copied into the app's databases dir, where
    // greenDAO opens it as database "addr".
    public static final String addr_db_path = dbPath("addr");

    private static String dbPath(String name) {
        Context context = ContextUtil.getInstance();
        File file = context != null ? context.getDatabasePath(name) : new File("/data/data/com.calrefen.ci101/databases", name);
        file.getParentFile().mkdirs();
        return file.getPath();
    }
}
