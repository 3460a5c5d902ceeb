/*
 * Plays the ring at most once per INTERVAL milliseconds, however often ring is called.
 */
package com.syvalio.qd.im.util;

import com.selrivex.devkit.tool.ToolAndroid;
import com.selrivex.devkit.util.UIUtil;

public class IMRingUtil {
    private static final IMRingUtil instance = new IMRingUtil();
    /**
     * Length of the quiet period in milliseconds.
     */
    private static final int INTERVAL = 1000;

    private IMRingUtil() {
    }

    public static IMRingUtil getInstance() {
        return instance;
    }

    /**
     * Set when a ring starts and cleared by the delayed task.
     */
    private boolean mRinging;

    public void ring() {
        // Example: calls at 0 ms and 500 ms give one ring. A call after the delayed reset, about
        // 1000 ms later, rings again.
        if (!mRinging) {
            mRinging = true;
            ToolAndroid.ring(UIUtil.getContext());

            UIUtil.postTaskDelay(new Runnable() {
                @Override
                public void run() {
                    mRinging = false;
                }
            }, INTERVAL);
        }
    }
}
