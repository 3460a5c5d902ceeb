/*
 * Process-lifetime singleton for state shared between screens during one run. Nothing is saved to
 * storage, so a restart clears the update flag and both paths.
 */
package com.syvalio.qd.api;

/**
 * 应用运行时状态：本次运行是否已检查过更新、下载好的更新包路径、最近一次截屏的路径。
 */
public class AppClient {

    private static final AppClient instance = new AppClient();

    /**
     * 本次运行已检查过更新
     */
    private boolean mCheckedUpdate;

    /**
     * 下载完成的安装包路径，等待安装权限后安装
     */
    private String mLocalUpdatePath;

    /**
     * 最近一次截屏的图片路径
     */
    private String mLastScreenShotImagePath;

    private AppClient() {
    }

    public static AppClient getInstance() {
        return instance;
    }

    /**
     * Only sets the flag; nothing in this class clears it, so it stays true until the process
     * ends.
     */
    public void setCheckedUpdate() {
        mCheckedUpdate = true;
    }

    public String getLocalUpdatePath() {
        return mLocalUpdatePath;
    }

    public void setLocalUpdatePath(String localUpdatePath) {
        mLocalUpdatePath = localUpdatePath;
    }

    public void setLastScreenShotImagePath(String lastScreenShotImagePath) {
        mLastScreenShotImagePath = lastScreenShotImagePath;
    }

    public String getLastScreenShotImagePath() {
        return mLastScreenShotImagePath;
    }
}
