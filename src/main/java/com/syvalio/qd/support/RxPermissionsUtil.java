/*
 * Asks for a set of runtime permissions through RxPermissions and reports a single result to a
 * callback.
 */
package com.syvalio.qd.support;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class RxPermissionsUtil {

    public static void checkPermission(FragmentActivity fragmentActivity, OnCheckPermissionsListener listener,
                                       String... permissions) {
        RxPermissions rxPermission = new RxPermissions(fragmentActivity);
        // request emits one combined boolean, true only when every listed permission is granted.
        rxPermission.request(permissions)
                .subscribe(granted -> listener.onCheckPermissions(granted));
    }

    public interface OnCheckPermissionsListener {
        void onCheckPermissions(boolean granted);
    }
}
