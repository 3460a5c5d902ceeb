package com.selrivex.devkit.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

/**
 * The application Context, its resources and a main-thread Handler for code that has no Context
 * of its own. init must run first, from Application.onCreate.
 */
public class UIUtil {

    /**
     * Screen width in px, set by init.
     */
    public static int screenWidth;

    private static Context sContext;
    private static Handler sHandler;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
        sHandler = new Handler(Looper.getMainLooper());
        screenWidth = sContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Resources getResource() {
        return sContext.getResources();
    }

    /**
     * Safe from any thread.
     */
    public static String getString(int resId) {
        return sContext.getString(resId);
    }

    public static String getPackageName() {
        return sContext.getPackageName();
    }

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2Px(float dip) {
        float density = getResource().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    private static Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    /**
     * Runs the task on the main thread after delayMs.
     */
    public static void postTaskDelay(Runnable task, long delayMs) {
        getHandler().postDelayed(task, delayMs);
    }

    /**
     * Runs the task on the main thread: at once when already there, otherwise posted.
     */
    public static void postTaskSafely(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getHandler().post(task);
        }
    }
}
