/*
 * A plain stand-in for vivo push (com.vivo.push) in this build, with only the members the app uses: the
 * BroadcastReceiver base the app's push receiver extends. There is no vivo push client and no push server here, so
 * nothing is ever broadcast to it (onReceive ignores what it gets); a registration id or a message reaches the app
 * only when something plays the push client and calls onReceiveRegId / onTransmissionMessage on the app's receiver.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UnvarnishedMessage;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /** This device's registration id (push token) was issued. */
    public void onReceiveRegId(Context context, String regId) {
    }

    /** A pass-through message arrived. */
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }
}
