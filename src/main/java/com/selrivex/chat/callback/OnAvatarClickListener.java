/*
 * Callback that receives the message whose avatar was tapped.
 */
package com.selrivex.chat.callback;

import com.garrevo.core.IMMsg;

/**
 * 头像点击，在主线程回调
 */
public interface OnAvatarClickListener {
    void onAvatarClick(IMMsg msg);
}
