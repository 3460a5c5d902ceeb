/*
 * Turns any throwable from a network call into a ResponeThrowable that carries one numeric code
 * and a message ready for display. handleException tests the throwable's type in a fixed order,
 * and the first match wins: HTTP errors, the nested ServerException, JSON parse errors, connection
 * failures, SSL handshake failures, then everything else. Messages come from string resources,
 * except that a ServerException keeps its own message and an unmatched throwable keeps its own
 * non-empty message.
 */
package com.syvalio.qd.retrofit.exception;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.syvalio.qd.R;
import com.selrivex.devkit.util.TLog;
import com.selrivex.devkit.util.UIUtil;

import java.net.ConnectException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public class ExceptionHandle {

    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    /**
     * Example: a ConnectException gives code 1002 with the connect_err text. A
     * SocketTimeoutException is not a ConnectException, so it lands in the last branch with code
     * 1000 and its own message if it has one.
     */
    public static ResponeThrowable handleException(Throwable e) {
        TLog.i("tag","e.toString = " + e.toString());
        ResponeThrowable ex;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // Every HTTP status gets the same code 1003 and the same net_err text.
            ex = new ResponeThrowable(e, ERROR.HTTP_ERROR);
            httpException.code();
            ex.message = UIUtil.getString(R.string.net_err);
            return ex;
        } else if (e instanceof ServerException) {
            ServerException resultException = (ServerException) e;
            // A ServerException passes its own code through, so the result code is not limited to
            // the ERROR values.
            ex = new ResponeThrowable(resultException, resultException.code);
            ex.message = resultException.message;
            return ex;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException) {
            ex = new ResponeThrowable(e, ERROR.PARSE_ERROR);
            ex.message = UIUtil.getString(R.string.parse_err);
            return ex;
        } else if (e instanceof ConnectException) {
            ex = new ResponeThrowable(e, ERROR.NETWORD_ERROR);
            ex.message = UIUtil.getString(R.string.connect_err);
            return ex;
        } else if (e instanceof SSLHandshakeException) {
            ex = new ResponeThrowable(e, ERROR.SSL_ERROR);
            ex.message = UIUtil.getString(R.string.ssl_err);
            return ex;
        } else {
            ex = new ResponeThrowable(e, ERROR.UNKNOWN);
            ex.message = UIUtil.getString(R.string.unknow_err);
            if (!TextUtils.isEmpty(e.getMessage())) {
                ex.message = e.getMessage();
            }
            return ex;
        }
    }


    /**
     * 约定异常
     */
    class ERROR {
        /**
         * 未知错误
         */
        public static final int UNKNOWN = 1000;
        /**
         * 解析错误
         */
        public static final int PARSE_ERROR = 1001;
        /**
         * 网络错误
         */
        public static final int NETWORD_ERROR = 1002;
        /**
         * 协议出错
         */
        public static final int HTTP_ERROR = 1003;

        /**
         * 证书出错
         */
        public static final int SSL_ERROR = 1005;
    }

    /**
     * Callers should read the public message field. getMessage() is Throwable's own method, and
     * here it returns the wrapped cause's toString().
     */
    public static class ResponeThrowable extends Exception {
        public int code;
        public String message;

        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }
    }

    /**
     * 服务器异常
     */
    class ServerException extends RuntimeException {
        int code;
        String message;
    }
}
