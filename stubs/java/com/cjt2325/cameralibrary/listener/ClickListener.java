/*
 * A stand-in for JCameraView (com.cjt2325.cameralibrary) in this build, with only the members the app uses:
 * the listener of JCameraView's left and right buttons.
 */
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
