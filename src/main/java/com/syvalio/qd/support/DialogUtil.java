/*
 * Shows a permission-request dialog with refuse and agree buttons and hands each button's click to
 * the listener the caller passes in.
 */
package com.syvalio.qd.support;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.syvalio.qd.R;
import com.selrivex.devkit.util.UIUtil;

/**
 * 警告对话框
 */

public class DialogUtil {

    public static void showCheckPermissionDialog(FragmentActivity fragmentActivity, int titleId, int messageId,
                                                 DialogInterface.OnClickListener refuseListener, DialogInterface.OnClickListener agreeListener) {
        // The dialog is not cancelable, so back presses and outside touches do nothing and the
        // user must pick one of the two buttons. Both ids are resolved to text through UIUtil.
        new AlertDialog.Builder(fragmentActivity)
                .setCancelable(false)
                .setTitle(UIUtil.getString(titleId))
                .setMessage(UIUtil.getString(messageId))
                .setNegativeButton(R.string.refuse, refuseListener)
                .setPositiveButton(R.string.agree, agreeListener)
                .create()
                .show();
    }
}
