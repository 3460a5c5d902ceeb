/*
 * Message-only IOException subtype for a failed request operation.
 */
package com.syvalio.qd.retrofit.exception;

import java.io.IOException;

/**
 * 发起请求操作错误
 */

public class ErrorResultException extends IOException {
    public ErrorResultException(String message) {
        super(message);
    }
}
