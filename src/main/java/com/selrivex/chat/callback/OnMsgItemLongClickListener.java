package com.selrivex.chat.callback;

import android.view.View;

import com.selrivex.chat.entity.Msg;

/**
 * 消息条目长按，在主线程回调
 */
public interface OnMsgItemLongClickListener {
    /**
     * @param anchor 被长按的消息控件，可作为弹出菜单的锚点
     */
    void onMsgItemLongClick(Msg msg, View anchor);
}
