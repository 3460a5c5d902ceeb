/*
 * Writes a byte array to a timestamped PNG file and reports either the absolute path or a
 * localized error through one handler. The singleton keeps a single context and handler, so
 * initialize must run before save2SdCard, and each initialize replaces the handler set by any
 * earlier caller.
 */
package com.calrerex.amaplocation;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把下载的静态地图图片保存到 AMapMgr 的缓存目录，结果通过 FileOperateHandler 回调
 * （在调用线程上，保存完成后立即回调）。
 */
public class FileHelper {

    public interface FileOperateHandler {
        void onSuccess(String filePath);

        void onFailure(String errMsg);
    }

    private static volatile FileHelper sInstance;

    private Context mContext;
    private FileOperateHandler mHandler;

    private FileHelper() {
    }

    public static FileHelper getInstance() {
        if (sInstance == null) {
            synchronized (FileHelper.class) {
                if (sInstance == null) {
                    sInstance = new FileHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps the application context rather than the one passed in, so the long-lived singleton
     * does not hold an Activity.
     */
    public FileHelper initialize(Context context, FileOperateHandler handler) {
        mContext = context.getApplicationContext();
        mHandler = handler;
        return this;
    }

    /**
     * 保存为缓存目录下的 "amap_时间.png"；缓存目录还没设置（未登录）时用应用自己的缓存目录。
     */
    public void save2SdCard(byte[] data) {
        String dir = AMapMgr.getInstance().getCacheDir();
        File parent = dir != null ? new File(dir) : mContext.getCacheDir();
        File file = new File(parent, "amap_" + System.currentTimeMillis() + ".png");

        FileOutputStream out = null;
        try {
            // A directory that cannot be created becomes an IOException, so it takes the same
            // failure path as a write error.
            if (!parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file; the return skips onSuccess while finally still closes
            // the stream.
            file.delete();
            mHandler.onFailure(mContext.getString(R.string.amap_save_failed));
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        mHandler.onSuccess(file.getAbsolutePath());
    }
}
