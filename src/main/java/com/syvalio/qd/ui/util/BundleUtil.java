package com.syvalio.qd.ui.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * The extras that describe one chat partner (user or team): id, name, chat type and avatar. They
 * are written by getChatBundle and read back by the screens the bundle is passed to.
 */
public class BundleUtil {
    public static final String CHAT_ID = "chat_id";
    public static final String CHAT_NAME = "chat_name";
    public static final String CHAT_TYPE = "chat_type";
    public static final String CHAT_PIC = "chat_pic";

    public static String getChatId(Intent intent) {
        return intent.getStringExtra(CHAT_ID);
    }

    /**
     * Reads through getExtras(), so an intent without extras throws; callers that may get such an
     * intent catch it.
     */
    public static String getChatName(Intent intent) {
        return intent.getExtras().getString(CHAT_NAME);
    }

    /**
     * The msg type of the chat (0 one-to-one, 7 team); 0 when absent.
     */
    public static int getChatType(Intent intent) {
        return intent.getIntExtra(CHAT_TYPE, 0);
    }

    public static Bundle getChatBundle(String id, String name, int type, String pic) {
        Bundle bundle = new Bundle();
        bundle.putString(CHAT_ID, id);
        bundle.putString(CHAT_NAME, name);
        bundle.putInt(CHAT_TYPE, type);
        bundle.putString(CHAT_PIC, pic);
        return bundle;
    }
}
