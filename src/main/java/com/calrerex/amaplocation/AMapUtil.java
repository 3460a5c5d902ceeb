/*
 * Opens navigation to a coordinate with a navigation-specific Intent first, then a generic geo:
 * Intent, and shows a toast when neither has a handler.
 */
package com.calrerex.amaplocation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 地图相关的工具方法
 */
public class AMapUtil {

    /**
     * 导航到指定位置（高德坐标）。先用高德地图的导航（dev=0：坐标已是高德坐标，不再偏移），
     * 没装高德地图时交给任何能打开 geo: 地址的地图应用；都没有时提示用户。
     */
    public static void openNavigation(double lat, double lng, Activity activity) {
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        // Uri.encode keeps spaces or symbols in the app label from breaking the query string; lat
        // and lon are appended with Java's default double-to-string formatting.
        Intent amap = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="
                + Uri.encode(appName) + "&lat=" + lat + "&lon=" + lng + "&dev=0&style=2"));
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng));
        try {
            activity.startActivity(amap);
        } catch (ActivityNotFoundException e) {
            try {
                // Reached only when the first startActivity threw ActivityNotFoundException.
                activity.startActivity(geo);
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(activity, R.string.amap_no_navigation, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
