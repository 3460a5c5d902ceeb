/*
 * Static helpers for app status and handoffs to other apps: the version name, opening an APK or
 * any local file through one ACTION_VIEW path, foreground or background state from this process's
 * importance, and the default notification sound. installApk and doPreviewFileIntent differ only
 * in the MIME type they pass to startView.
 */
package com.selrivex.devkit.tool;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.selrivex.devkit.util.TLog;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ToolAndroid {

    private static final String TAG = "ToolAndroid";
    /** The app's FileProvider (its manifest and CameraSupport use the same authority). */
    private static final String FILE_PROVIDER_AUTHORITY = "com.syvalio.qd.fileprovider";

    /**
     * versionName of this app, e.g. "1.0.0"; "" if it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The manifest may declare no versionName, so null maps to "" as well.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the system installer for the APK file.
     */
    public static void installApk(Context context, String apkPath) {
        startView(context, new File(apkPath), "application/vnd.android.package-archive");
    }

    /**
     * Opens a local file in an app that can show its type (by extension; any viewer if unknown).
     */
    public static void doPreviewFileIntent(Context context, String filePath) {
        File file = new File(filePath);
        String type = null;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            // Only the last extension counts, so "a.tar.gz" looks up "gz". Locale.US lower-casing
            // maps "Report.PDF" to "pdf" on any device locale.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        }
        startView(context, file, type == null ? "*/*" : type);
    }

    private static void startView(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required because the Context may not be an Activity, e.g. the application Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        //Android 7.0及以上要使用FileProvider
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TLog.e(TAG, "no app to open " + file + " (" + mimeType + ")");
            ToolToast.showShort(context, "没有可以打开该文件的应用");
        }
    }

    /**
     * True when this process is not at least visible to the user (cached or background).
     */
    public static boolean isRunBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = myProcess(context);
        // Larger importance numbers are less important, so SERVICE or CACHED count as background,
        // and so does a process that isn't found.
        return info == null || info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * True when this process is the one the user is interacting with.
     */
    public static boolean isRunForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = myProcess(context);
        // Only exactly FOREGROUND counts, so a merely VISIBLE process is neither foreground here
        // nor background above.
        return info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    private static ActivityManager.RunningAppProcessInfo myProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matched by pid, so null comes back when the list is null or lacks this process.
                if (info.pid == Process.myPid()) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 新消息提示音（系统默认通知铃声）
     */
    public static void ring(Context context) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
