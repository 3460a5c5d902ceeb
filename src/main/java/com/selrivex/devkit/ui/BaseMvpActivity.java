package com.selrivex.devkit.ui;

/**
 * Screen of the MVP kind: shows progress and errors for its presenter T.
 */
public abstract class BaseMvpActivity<T extends BasePresenter> extends BaseActivity {

    public abstract void showLoading();

    public abstract void dismissLoading();

    public abstract void onError(Throwable throwable);
}
