/*
 * Receives the three lifecycle events that CAsyncTask forwards: start, result and cancellation.
 */
package com.syvalio.qd.common.asynctask;

public interface Callback<T> {
    void onPreExecute();

    void onPostExecute(T result);

    void onCanceled();
}
