/*
 * A stand-in for JCameraView (com.cjt2325.cameralibrary) in this build, with only the members the app uses:
 * the listener JCameraView hands its results to.
 */
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {

    /** A photo was taken. */
    void captureSuccess(Bitmap bitmap);

    /** A video was recorded to the file at url; firstFrame is its first picture. */
    void recordSuccess(String url, Bitmap firstFrame);
}
