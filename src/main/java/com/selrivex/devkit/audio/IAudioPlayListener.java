/*
 * Playback start, stop and completion callbacks, each passed the file Uri.
 */
package com.selrivex.devkit.audio;

import android.net.Uri;

public interface IAudioPlayListener {

    void onStart(Uri file);

    void onStop(Uri file);

    void onComplete(Uri file);
}
