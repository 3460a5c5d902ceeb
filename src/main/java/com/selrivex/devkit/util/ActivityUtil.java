/*
 * Colors an activity's status bar from a color resource.
 */
package com.selrivex.devkit.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class ActivityUtil {

    /**
     * @param colorRes 颜色资源id (R.color.xxx)，不是颜色值
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        // A fragment that is no longer attached passes null.
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status flag would keep the color from showing, and setStatusBarColor only
        // takes effect while the window draws system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
