package com.syvalio.qd.ui.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.selrivex.devkit.util.TLog;

/**
 * Plays the call sounds (raw_call while waiting for the peer, raw_receive_call for an incoming
 * call) in a loop until stop() or release(). Only one sound plays at a time.
 */
public class MediaPlayerUtil {
    private static volatile MediaPlayerUtil instance;
    private MediaPlayer mMediaPlayer;

    private MediaPlayerUtil() {
    }

    public static MediaPlayerUtil getInstance() {
        if (instance == null) {
            synchronized (MediaPlayerUtil.class) {
                if (instance == null) {
                    instance = new MediaPlayerUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces whatever is playing with the raw resource rawRes, looping.
     */
    public synchronized void play(Context context, int rawRes) {
        release();
        mMediaPlayer = MediaPlayer.create(context, rawRes);
        if (mMediaPlayer == null) {
            TLog.d("MediaPlayerUtil", "can not play raw resource " + rawRes);
            return;
        }
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }

    /**
     * Stops the sound; safe to call when nothing plays (the call screens call it on every event).
     */
    public synchronized void stop() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Frees the player; the next play() creates a new one.
     */
    public synchronized void release() {
        stop();
    }
}
