/*
 * Static helpers that build and immediately show AlertDialogs titled with the app's tip string.
 * They cover a one-button notice, an OK/cancel prompt with caller listeners, and a prompt that can
 * open the device's auto-start settings. Nothing is kept between calls, and each call makes a new
 * builder.
 */
package com.syvalio.qd.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.syvalio.qd.R;
import com.syvalio.qd.common.util.MobileInfoUtils;
import com.selrivex.devkit.util.UIUtil;

public class DialogUtil {

    /**
     * 显示消息对话框，只有一个OK按钮
     *
     * @param context
     * @param msg
     */
    public static void showMsgDialog(Context context, String msg) {
        // Not cancelable, so the user must press OK; the null button listener still closes the
        // dialog, as AlertDialog buttons do.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_tip)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_ok, null);
        builder.show();
    }

    /**
     * Either listener may be null, and that button then only closes the dialog; being cancelable,
     * back press also closes it without calling either listener.
     */
    public static void showMsgDialog(Context ctx, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener neuListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setCancelable(true)
                .setTitle(R.string.dialog_title_tip)
                .setMessage(msg)
                .setNeutralButton("取消", neuListener)
                .setPositiveButton(R.string.dialog_ok, okListener);
        builder.show();
    }

    public static void showStartInterfaceDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.app_user_auto_start);
        builder.setPositiveButton(UIUtil.getString(R.string.agree_to_set), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                MobileInfoUtils.jumpStartInterface(activity);
            }
        });
        builder.setNegativeButton(UIUtil.getString(R.string.skip_set), null);
        // Not cancelable, so the dialog closes only through Skip or through Agree, which also
        // calls MobileInfoUtils.jumpStartInterface.
        builder.setCancelable(false);
        builder.create().show();
    }
}
