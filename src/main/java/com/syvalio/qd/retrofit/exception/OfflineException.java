/*
 * Message-only IOException subtype used to signal an offline state.
 */
package com.syvalio.qd.retrofit.exception;

import java.io.IOException;

/**
 * 离线异常
 */

public class OfflineException extends IOException {
    public OfflineException(String message) {
        super(message);
    }
}
