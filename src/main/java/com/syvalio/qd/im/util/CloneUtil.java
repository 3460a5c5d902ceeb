/*
 * Wraps IMMsg.clone so callers need not handle CloneNotSupportedException.
 */
package com.syvalio.qd.im.util;

import com.garrevo.core.IMMsg;

public class CloneUtil {
    public static IMMsg cloneMsg(IMMsg msg) {
        IMMsg clone = null;
        try {
            // If cloning is unsupported, the exception is printed and null is returned, so callers
            // must check for null.
            clone = (IMMsg) msg.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }
}
