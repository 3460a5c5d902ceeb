/*
 * Adapts Android's AsyncTask so that a subclass supplies the background work while a Callback
 * receives the main-thread lifecycle events. The pre, post and cancel hooks are final, and each
 * forwards to the callback only when one is set.
 */
package com.syvalio.qd.common.asynctask;

import android.os.AsyncTask;

public abstract class CAsyncTask<Params,Result> extends AsyncTask<Params,Void,Result> {
    private Callback<Result> mLoadDataCallBack;

    public CAsyncTask(Callback<Result> callBack) {
        mLoadDataCallBack = callBack;
    }

    /**
     * 取消任务
     */
    public final void cancelTask() {
        // Cancellation is sent only while the task is pending or running; a finished task is left
        // alone.
        if (getStatus() != AsyncTask.Status.FINISHED) {
            cancel(true);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (mLoadDataCallBack != null) {
            mLoadDataCallBack.onPreExecute();
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (mLoadDataCallBack != null) {
            mLoadDataCallBack.onPostExecute(result);
        }
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        if (mLoadDataCallBack != null) {
            mLoadDataCallBack.onCanceled();
        }
        // The reference is dropped after forwarding, so a cancelled task no longer holds its
        // callback.
        mLoadDataCallBack = null;
    }
}
