/*
 * Static helpers that read and write one typed value at a time in a named SharedPreferences file
 * opened in private mode. No state is kept: every call looks the file up again by prefName. Each
 * put, and remove, opens an editor, applies one change and commits it synchronously, returning
 * commit's success flag. Getters called without a default fall back to null for strings, -1 for
 * numbers and false for booleans.
 */
package com.telvilia.rtc.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /**
     * Throwing from the private constructor stops instantiation, even through reflection, so the
     * class is used only through its static methods.
     */
    private PrefsUtil() {
        throw new AssertionError();
    }

    public static boolean putString(Context ctx, String prefName, String key, String value) {
        // The whole write is one editor with one change, so nothing else pending in this editor
        // goes out with the commit.
        SharedPreferences.Editor editor = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit() writes to disk on the calling thread and returns false if the write fails,
        // which is what the caller receives.
        return editor.commit();
    }

    public static String getString(Context ctx, String prefName, String key) {
        // A missing key gives null, so callers must null-check the result.
        return getString(ctx, prefName, key, null);
    }

    public static String getString(Context ctx, String prefName, String key, String defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static boolean putInt(Context ctx, String prefName, String key, int value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context ctx, String prefName, String key) {
        // Because the fallback is -1, a stored -1 and an absent key return the same value, for
        // example getInt on an empty file gives -1.
        return getInt(ctx, prefName, key, -1);
    }

    public static int getInt(Context ctx, String prefName, String key, int defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // rather than returning the default.
        return prefs.getInt(key, defaultValue);
    }

    public static boolean putLong(Context ctx, String prefName, String key, long value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context ctx, String prefName, String key) {
        return getLong(ctx, prefName, key, -1);
    }

    public static long getLong(Context ctx, String prefName, String key, long defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static boolean putFloat(Context ctx, String prefName, String key, float value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(Context ctx, String prefName, String key) {
        // The int -1 widens to -1.0f as the fallback.
        return getFloat(ctx, prefName, key, -1);
    }

    public static float getFloat(Context ctx, String prefName, String key, float defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getFloat(key, defaultValue);
    }

    public static boolean putBoolean(Context ctx, String prefName, String key, boolean value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context ctx, String prefName, String key) {
        // A stored false and a missing key both read as false.
        return getBoolean(ctx, prefName, key, false);
    }

    public static boolean getBoolean(Context ctx, String prefName, String key, boolean defaultValue) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public static boolean remove(Context ctx, String prefName, String key) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // Removing a key that is not present still commits and can return true.
        return editor.commit();
    }

    public static void clear(Context ctx, String prefName) {
        SharedPreferences prefs = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Every key in this file is dropped; the commit result is discarded, so this method
        // reports no success or failure.
        prefs.edit().clear().commit();
    }
}
