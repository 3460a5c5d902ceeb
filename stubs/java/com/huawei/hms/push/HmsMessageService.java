/*
 * A plain stand-in for Huawei HMS push (com.huawei.hms.push) in this build, with only the members the app uses: the
 * Service base the app's push service extends. There is no HMS core and no push server here, so no token or message
 * is ever fetched; one reaches the app only when something plays the push service and calls onNewToken /
 * onMessageReceived on the app's service. Binding it (MainActivity does) gets no binder.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    /** A new push token for this device. */
    public void onNewToken(String token) {
    }

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
