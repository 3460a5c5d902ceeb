/*
 * Keeps one process-wide cache directory path in a lazily created singleton; the path stays null
 * until setCacheDir runs.
 */
package com.calrerex.amaplocation;

/**
 * 地图模块的全局设置。登录成功后由应用设置缓存目录，
 * 选点发送时静态地图缩略图（FileHelper.save2SdCard）保存在这个目录下。
 */
public class AMapMgr {

    private static volatile AMapMgr sInstance;

    /**
     * 缩略图缓存目录，以分隔符结尾，例如 "&lt;cache&gt;/image/"
     */
    private String m_strCacheDir;

    private AMapMgr() {
    }

    public static AMapMgr getInstance() {
        if (sInstance == null) {
            synchronized (AMapMgr.class) {
                // The second check inside the lock means two threads that both pass the first
                // check still create only one instance.
                if (sInstance == null) {
                    sInstance = new AMapMgr();
                }
            }
        }
        return sInstance;
    }

    public void setCacheDir(String cacheDir) {
        m_strCacheDir = cacheDir;
    }

    public String getCacheDir() {
        return m_strCacheDir;
    }
}
