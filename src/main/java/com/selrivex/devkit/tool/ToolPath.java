package com.selrivex.devkit.tool;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

public class ToolPath {

    /**
     * A frame of the local video as a small thumbnail, or null when the file can't be read.
     */
    public static Bitmap createVideoThumbnail(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        return ThumbnailUtils.createVideoThumbnail(localPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
