package com.calrefen.ci101.util;

/**
 * Process-wide app status: 0 until an entry screen sets 1. BaseActivity restarts from StartActivity
 * while it is 0, i.e. after the process was recreated.
 */
public class AppStatusManager {
    private static final AppStatusManager instance = new AppStatusManager();
    private volatile int appStatus = 0;

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
