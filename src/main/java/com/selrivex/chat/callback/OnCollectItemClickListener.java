/*
 * Tap and long-press callbacks for collected messages; a long press also passes the view.
 */
package com.selrivex.chat.callback;

import android.view.View;

import com.selrivex.chat.entity.Msg;

/**
 * 收藏列表条目的点击和长按，在主线程回调
 */
public interface OnCollectItemClickListener {
    void onMsgItemClick(Msg msg);

    /**
     * @param view 被长按的控件，可作为弹出菜单的锚点
     */
    void onMsgItemLongClick(Msg msg, View view);
}
