/*
 * A small replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) for this build, with only the members
 * the app uses.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The refresh layout as its listeners see it.
 */
public interface RefreshLayout {

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Pulling up at the end of the content loads more only when this is on (off by default). */
    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Shows the header in its refreshing state and calls OnRefreshListener.onRefresh; false if already busy. */
    boolean autoRefresh();

    /** Ends the refresh: the header closes. */
    RefreshLayout finishRefresh();

    /** Ends the refresh after delayed milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the load-more: the footer closes. */
    RefreshLayout finishLoadMore();
}
