/*
 * A small replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) for this build, with only the members
 * the app uses.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * The refresh layout as its listeners see it (the app calls nothing through it).
 */
public interface RefreshLayout {
}
