// Stand-in for XUpdate (not served by any registry): why an update check, download or install failed.
package com.xuexiang.xupdate.entity;

public class UpdateError {
    public static final int CHECK_FAILED = 2000;
    public static final int CHECK_NO_HTTP_SERVICE = 2001;
    public static final int CHECK_NOT_WIFI = 2002;
    public static final int CHECK_PARSE = 2003;
    public static final int DOWNLOAD_FAILED = 4000;
    public static final int INSTALL_FAILED = 5000;

    private final int code;
    private final String message;

    public UpdateError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "UpdateError{" + code + ", " + message + "}";
    }
}
