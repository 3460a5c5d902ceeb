package com.selrivex.devkit.ui;

/**
 * Presenter bound of BaseMvpActivity / BaseMvpFragment. The app has no concrete presenter yet.
 */
public interface BasePresenter {
}
