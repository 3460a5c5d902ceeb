/*
 * A small replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) for this build, with only the members
 * the app uses.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Called on the main thread when a pull-down is released past the header, or on autoRefresh. The
 * refresh lasts until finishRefresh is called.
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
