/*
 * Message-only IOException subtype for an unclassified failure.
 */
package com.syvalio.qd.retrofit.exception;

import java.io.IOException;

/**
 * 未知错误
 */

public class UnknownException extends IOException {
    public UnknownException(String message) {
        super(message);
    }
}
