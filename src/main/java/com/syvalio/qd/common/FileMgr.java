package com.syvalio.qd.common;

import com.selrivex.devkit.util.FileUtil;

/**
 * 应用目录，都在应用自己的缓存目录下（外部缓存可用时用外部缓存），调用时创建。
 * Every path ends with a separator, so callers append a file name directly.
 */
public class FileMgr {

    /**
     * 缓存根目录，例如 "&lt;cache&gt;/"
     */
    public static String getDiskCacheDir() {
        return FileUtil.getDiskCacheDir(null);
    }

    /**
     * 缓存子目录，例如 getDiskCacheDir("file") 为 "&lt;cache&gt;/file/"
     */
    public static String getDiskCacheDir(String sub) {
        return FileUtil.getDiskCacheDir(sub);
    }

    /**
     * 拍照的保存目录。It lies in the app's own cache, which the app's FileProvider can hand to the
     * camera app without storage permissions.
     */
    public static String getCameraFileDir() {
        return FileUtil.getDiskCacheDir("camera");
    }
}
