/*
 * Implements every Callback event as a no-op, so subclasses override only the events they need.
 */
package com.syvalio.qd.common.asynctask;

public abstract class SimpleCallback<T>  implements Callback<T>{
    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(T result) {
    }

    @Override
    public void onCanceled() {

    }
}
