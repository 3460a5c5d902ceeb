/*
 * Callback interface whose single method receives a Bitmap.
 */
package com.selrivex.chat.download;

import android.graphics.Bitmap;

public interface FileLoaderListener {
    void onLoad(Bitmap bitmap);
}
