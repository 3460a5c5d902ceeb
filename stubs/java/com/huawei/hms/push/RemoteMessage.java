/*
 * A plain stand-in for Huawei HMS push (com.huawei.hms.push) in this build, with only the members the app uses: a
 * push message as HmsMessageService.onMessageReceived gets it (its data payload and, if it has one, its
 * notification). No push server exists here.
 */
package com.huawei.hms.push;

public class RemoteMessage {

    private final String mData;
    private final Notification mNotification;

    public RemoteMessage(String data, Notification notification) {
        mData = data != null ? data : "";
        mNotification = notification;
    }

    /** The data payload; empty for a notification-only message. */
    public String getData() {
        return mData;
    }

    /** The notification payload, or null for a data-only message. */
    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mBody;

        public Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
