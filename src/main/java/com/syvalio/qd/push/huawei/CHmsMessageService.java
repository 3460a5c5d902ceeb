/*
 * Receives HMS push callbacks: a new push token is handed to the IM client, and incoming messages
 * are logged and, when they carry data, announced on the app event bus. onNewToken ignores empty
 * tokens and passes the rest to sendRegTokenToServer, which waits one second on the calling thread
 * before writing the token into the shared IMClient instance. Beyond posting that event, message
 * handling only logs.
 */
package com.syvalio.qd.push.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.syvalio.qd.im.IMClient;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.util.TLog;

/**
 * 华为推送服务
 */

public class CHmsMessageService extends HmsMessageService {
    @Override
    public void onNewToken(String s) {
        TLog.d("Refreshed token: " + s);

        if (!TextUtils.isEmpty(s)) {
            sendRegTokenToServer(s);
        }
    }

    /**
     * Order on IMClient: the mToken field is assigned before the no-argument setToken() is called,
     * then setPushToken gets the same value. The empty check repeats the caller's, so a direct
     * call is guarded too.
     */
    private void sendRegTokenToServer(String mToken) {
        TLog.d("<<Token>>", mToken);
        if(!TextUtils.isEmpty(mToken)){
            TLog.d("<<Token>>", mToken);
            try {
                // An interruption is only printed, and the token is still stored afterwards.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //设置token
            IMClient.getInstance().mToken = mToken;
            IMClient.getInstance().setToken();
            IMClient.getInstance().setPushToken(mToken);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        TLog.i("onMessageReceived is called");
        // A non-empty data string posts an Event with code 112 to RxBus subscribers before the
        // payload is logged.
        if (remoteMessage.getData().length() > 0) {
            RxBus.getDefault().post(new Event<>(112));

            TLog.d("Message data payload: " + remoteMessage.getData());
            startNewJobProcess();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            TLog.d("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void startNewJobProcess() {

        TLog.d("Start new job processing.");

    }

    private void processNow() {

        TLog.d("Processing now.");

    }

    @Override
    public void onCreate() {
        TLog.d("Processing now Create");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        TLog.d("Processing now Destroy");
        super.onDestroy();
    }
}
