package com.syvalio.qd.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 手机设置页面跳转。
 */
public class MobileInfoUtils {

    /**
     * 打开本应用的设置页（应用详情），用户在那里允许自启动/后台运行。
     * The vendors' own auto-start pages differ per device and ROM version, so the app details page
     * that every Android has is used; the general settings screen if even that is missing.
     */
    public static void jumpStartInterface(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (ActivityNotFoundException ignored) {
                // no settings app on this device
            }
        }
    }
}
