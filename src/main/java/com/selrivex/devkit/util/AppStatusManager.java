package com.selrivex.devkit.util;

/**
 * Tells whether the app went through its start (the splash screen sets STATUS_NORMAL). After the
 * system killed and recreated the process, the status is back to STATUS_FORCE_KILLED, and
 * BaseActivity then calls doAppRecycled().
 */
public class AppStatusManager {

    /**
     * 应用被系统回收后重建，未经过启动页
     */
    public static final int STATUS_FORCE_KILLED = -1;
    /**
     * 正常启动
     */
    public static final int STATUS_NORMAL = 1;

    private static final AppStatusManager sInstance = new AppStatusManager();

    private volatile int mAppStatus = STATUS_FORCE_KILLED;

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        return sInstance;
    }

    public void setAppStatus(int appStatus) {
        mAppStatus = appStatus;
    }

    public int getAppStatus() {
        return mAppStatus;
    }
}
