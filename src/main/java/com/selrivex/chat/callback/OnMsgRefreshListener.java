/*
 * Pull-to-refresh hook with no arguments; the host signals completion separately.
 */
package com.selrivex.chat.callback;

/**
 * 下拉加载更早的消息。加载完后调用 ChatLayout.finishRefresh()。
 */
public interface OnMsgRefreshListener {
    void onRefresh();
}
