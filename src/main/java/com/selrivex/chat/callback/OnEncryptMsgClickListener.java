/*
 * Callback that receives a tapped message whose decryption had failed.
 */
package com.selrivex.chat.callback;

import com.selrivex.chat.entity.Msg;

/**
 * 解密失败的消息被点击，在主线程回调
 */
public interface OnEncryptMsgClickListener {
    void onEncryptMsgItemClick(Msg msg);
}
