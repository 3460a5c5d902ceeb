/*
 * Receives vivo push SDK callbacks. A non-empty registration id goes to the shared IMClient the
 * same way as the HMS token, after a one-second pause on the callback thread.
 */
package com.syvalio.qd.push.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.syvalio.qd.im.IMClient;
import com.selrivex.devkit.util.TLog;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The superclass callback runs first, before the empty check.
        super.onReceiveRegId(context,regId);
        if (!TextUtils.isEmpty(regId)) {
            TLog.d("<<Token>>", regId);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //设置token
            IMClient.getInstance().mToken = regId;
            IMClient.getInstance().setToken();
            IMClient.getInstance().setPushToken(regId);
        }
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        // Pass-through messages are only forwarded to the superclass, and nothing else is done
        // with them.
        super.onTransmissionMessage(context, unvarnishedMessage);
    }
}
