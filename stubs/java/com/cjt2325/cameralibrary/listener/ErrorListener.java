/*
 * A stand-in for JCameraView (com.cjt2325.cameralibrary) in this build, with only the members the app uses:
 * the listener JCameraView tells when it cannot record.
 */
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {

    /** Recording failed (in this stand-in: the video file could not be written). */
    void onError();

    /** Audio could not be recorded for lack of permission. */
    void AudioPermissionError();
}
