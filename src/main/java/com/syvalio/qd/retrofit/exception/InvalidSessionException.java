/*
 * Message-only IOException subtype whose constructor just forwards the text to IOException.
 */
package com.syvalio.qd.retrofit.exception;

import java.io.IOException;

/**
 * token非法或失效
 *
 */

public class InvalidSessionException extends IOException {
    public InvalidSessionException(String message) {
        super(message);
    }
}
