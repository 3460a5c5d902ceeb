/*
 * A small replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) for this build, with only the members
 * the app uses.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * A view shown above the content while it is pulled down and while it refreshes.
 */
public interface RefreshHeader {

    enum State {
        PULL_DOWN,          //下拉中，未到刷新距离
        RELEASE_TO_REFRESH, //松开即可刷新
        REFRESHING,         //刷新中
        FINISHED            //刷新完成，正在收起
    }

    View getView();

    void onStateChanged(State state);
}
