package com.selrivex.devkit.tool;

import android.content.Context;
import android.widget.Toast;

import com.selrivex.devkit.util.UIUtil;

/**
 * Toasts from any thread (shown on the main thread). The overloads without a Context use the
 * application Context.
 */
public class ToolToast {

    public static void showShort(String msg) {
        show(UIUtil.getContext(), msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(UIUtil.getContext(), msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String msg, final int duration) {
        // The application Context outlives the screen that asked, as the toast may be posted.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, duration).show();
            }
        });
    }
}
