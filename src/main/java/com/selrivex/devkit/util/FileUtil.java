package com.selrivex.devkit.util;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtil {

    public static final String getDiskCacheDir(String name) {
        String cachePath;
        // External cache is used when storage is mounted or not removable; otherwise the internal
        // cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = UIUtil.getContext().getExternalCacheDir().getPath();
        } else {
            cachePath = UIUtil.getContext().getCacheDir().getPath();
        }

        StringBuilder pathName = new StringBuilder();
        pathName.append(cachePath);
        if (!TextUtils.isEmpty(name)) {
            pathName.append(File.separator).append(name);
        }
        // The returned path always ends with a separator, e.g. name "img" gives ".../cache/img/".
        pathName.append(File.separator);
        File file = new File(pathName+File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        return pathName.toString();
    }



    /**
     * Returns the text after the last dot in lower case, e.g. "Photo.JPG" gives "jpg". It returns
     * null for a missing file, a directory, a name ending in a dot, or a name with no dot.
     */
    public static String getSuffix(File file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        String fileName = file.getName();
        if (fileName.equals("") || fileName.endsWith(".")) {
            return null;
        }
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            return fileName.substring(index + 1).toLowerCase(Locale.US);
        } else {
            return null;
        }
    }

    /**
     * 获取文件mimeType
     */
    public static String getMimeType(File file) {
        String type = "file/*";
        String fileType = getSuffix(file);
        if (fileType == null) {
            return type;
        }
        //获取文件的MimeType
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
        // The extension may be unknown to MimeTypeMap, which yields no type, so the generic
        // fallback is used again.
        if (TextUtils.isEmpty(type)) {
            type = "file/*";
        }
        return type;
    }

}
