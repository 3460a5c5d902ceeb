/*
 * A plain stand-in for Huawei HMS push (com.huawei.hms.push) in this build, with only the members the app uses: a
 * push message as HmsMessageService.onMessageReceived gets it (its data payload and, if it has one, its
 * notification). No push server exists here, so nothing in this build makes one.
 */
package com.huawei.hms.push;

public class RemoteMessage {

    private String mData = "";
    private Notification mNotification;

    /** The data payload; empty for a notification-only message. */
    public String getData() {
        return mData;
    }

    /** The notification payload, or null for a data-only message. */
    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private String mBody;

        public String getBody() {
            return mBody;
        }
    }
}
