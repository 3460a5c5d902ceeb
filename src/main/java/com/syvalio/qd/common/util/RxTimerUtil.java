package com.syvalio.qd.common.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 定时器：每隔一段时间在主线程回调一次，直到 cancel()。
 * One timer at a time: starting a new one cancels the previous.
 */
public class RxTimerUtil {

    private static Disposable mDisposable;

    public interface IRxNext {
        /**
         * @param number 第几次回调，从 0 开始
         */
        void doNext(long number);
    }

    /**
     * 每隔 milliseconds 毫秒执行一次（第一次在 milliseconds 毫秒后）
     */
    public static void interval(long milliseconds, final IRxNext next) {
        cancel();
        mDisposable = Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(number -> {
                    if (next != null) {
                        next.doNext(number);
                    }
                });
    }

    /**
     * 取消定时器
     */
    public static void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = null;
    }
}
