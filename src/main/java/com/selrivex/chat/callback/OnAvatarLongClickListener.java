/*
 * Callback that receives the message whose avatar was long-pressed.
 */
package com.selrivex.chat.callback;

import com.garrevo.core.IMMsg;

/**
 * 头像长按，只对别人发的消息回调，在主线程
 */
public interface OnAvatarLongClickListener {
    void onAvatarLongClick(IMMsg msg);
}
