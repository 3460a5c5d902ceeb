package com.selrivex.devkit.loading;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Modal loading spinner. One instance is reused by a screen: show() while it is showing (or about
 * to) does nothing, dismiss() when it isn't showing does nothing, and neither throws after the
 * screen saved its state.
 */
public class LoadingView extends DialogFragment {

    /** the manager it was last shown in, until it is dismissed */
    private FragmentManager mShownIn;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(requireContext()));
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // isAdded() stays false until the add transaction runs, so a pending show counts too.
        if (isAdded() || mShownIn != null) {
            return;
        }
        mShownIn = manager;
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        } else if (mShownIn != null) {
            // shown and dismissed before the add ran: remove it right after the add
            mShownIn.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        mShownIn = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // also reached when the user cancels with the back key
        mShownIn = null;
    }
}
