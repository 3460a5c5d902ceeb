package com.selrivex.devkit.util;

import android.util.Log;

/**
 * Log helper, callable from any thread. A null message is logged as "null" (android.util.Log
 * throws on a null message).
 */
public class TLog {

    private static final String TAG = "TLog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    private static String tag(String tag) {
        return tag == null ? TAG : tag;
    }
}
