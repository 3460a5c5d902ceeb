/*
 * Callback that receives the message item that was tapped.
 */
package com.selrivex.chat.callback;

import com.selrivex.chat.entity.Msg;

/**
 * 消息条目点击，在主线程回调
 */
public interface OnMsgItemClickListener {
    void onMsgItemClick(Msg msg);
}
