package com.selrivex.devkit.ui;

import android.util.Log;

/**
 * Fragment of the MVP kind for presenter T.
 */
public abstract class BaseMvpFragment<T extends BasePresenter> extends BaseFragment {

    private static final String TAG = "BaseMvpFragment";

    /**
     * Default: the error is logged.
     */
    public void onError(Throwable throwable) {
        Log.e(TAG, getClass().getSimpleName() + " error", throwable);
    }
}
