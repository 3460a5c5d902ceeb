/*
 * Posts and cancels the app's single notification through one lazily created instance that holds
 * the system NotificationManager. sendNotification wraps the given intent in a PendingIntent,
 * builds a notification titled with the app name and carrying the text, and posts it under the
 * fixed id 100. Each call therefore replaces the notification already shown, and
 * cancelNotification removes it by the same id. On Android O and later, a high-importance channel
 * named after the app and keyed by the package name is created first.
 */
package com.syvalio.qd.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;

import com.syvalio.qd.R;
import com.selrivex.devkit.util.TLog;
import com.selrivex.devkit.util.UIUtil;

/**
 * 推送
 */

public class NotificationUtils {
    private static int NOTIFICATION_ID = 100;
    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation happen once, even across threads.
     */
    private static class NotificationUtilsHolder {
        public static final NotificationUtils notificationUtils = new NotificationUtils();
    }

    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;
    private NotificationChannel mChannel;
    public static NotificationUtils getInstance() {
        return NotificationUtilsHolder.notificationUtils;
    }

    private NotificationUtils() {
        mNotifyManager = (NotificationManager) UIUtil.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void sendNotification(String text, Intent intent) {
        final String PKG = UIUtil.getPackageName();
        final int icon = UIUtil.getContext().getApplicationInfo().icon;
        final String APPNAME = UIUtil.getString(R.string.app_name);
        // Request code 0, immutable (required from target 31); an equal intent gets back the
        // existing PendingIntent with its extras replaced by the new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(UIUtil.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TLog.d("Channel");
                // Creating a channel that already exists leaves its importance unchanged, so
                // editing IMPORTANCE_HIGH here does not affect installs where the channel is
                // already registered.
                mChannel = new NotificationChannel(PKG, APPNAME, NotificationManager.IMPORTANCE_HIGH);
                mNotifyManager.createNotificationChannel(mChannel);
                mBuilder = new Notification.Builder(UIUtil.getContext(), PKG);
                mBuilder.setContentTitle(APPNAME);
                mBuilder.setContentText(text);
                mBuilder.setContentIntent(pendingIntent);
                // Pattern in milliseconds: wait 0, vibrate 500, pause 1000, vibrate 1500.
                mBuilder.setVibrate(new long[]{0, 500, 1000, 1500});
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(UIUtil.getResource(), icon));
                mBuilder.setSmallIcon(icon);
                mBuilder.setPriority(Notification.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setChannelId(PKG)
                        .setAutoCancel(true)
                        .setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
                Notification nt = mBuilder.build();
                mNotifyManager.notify(NOTIFICATION_ID, nt);
            } else {
                TLog.d("NO Channel");
                mBuilder = new Notification.Builder(UIUtil.getContext());
                mBuilder.setContentTitle(APPNAME);
                mBuilder.setContentText(text);
                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setVibrate(new long[]{0, 500, 1000, 1500});
                mBuilder.setWhen(System.currentTimeMillis());
                // Both settings are superseded by the later setSound and DEFAULT_ALL defaults,
                // because the last call to each setter wins.
                mBuilder.setSound(null);
                mBuilder.setLights(0,0,0);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(UIUtil.getResource(), icon));
                mBuilder.setSmallIcon(icon);
                mBuilder.setPriority(Notification.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
                Notification nt = mBuilder.build();
                mNotifyManager.notify(NOTIFICATION_ID,nt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelNotification(){
        // Removes only the notification posted under id 100.
        mNotifyManager.cancel(NOTIFICATION_ID);
    }
}
