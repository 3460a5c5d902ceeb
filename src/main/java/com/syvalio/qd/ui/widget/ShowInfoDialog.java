/*
 * Inflates dialog_show_info and routes both of its buttons to this dialog's own onClick, which
 * closes it and calls the listener set through the chainable setListener. onCreate turns off
 * back-key cancel and outside taps, so only the two buttons close it. show() sizes the window
 * after the base show has run.
 */
package com.syvalio.qd.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syvalio.qd.R;

/**
 * The privacy consent asked on first start: the user agrees (onSureClick) or refuses (onCancel).
 * It can't be dismissed any other way.
 */
public class ShowInfoDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnSureClickListener listener;

    public interface OnSureClickListener {
        void onSureClick();

        void onCancel();
    }

    public ShowInfoDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ShowInfoDialog setListener(OnSureClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_info);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.btn_info_agree).setOnClickListener(this);
        findViewById(R.id.btn_info_refuse).setOnClickListener(this);
    }

    @Override
    public void show() {
        // The window size is set after super.show(); on a 1080 px wide screen the dialog is 918 px
        // wide, with its height following the content.
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        // The dialog closes even when no listener is set; a click from any other view id closes it
        // without a callback.
        dismiss();
        if (listener == null) {
            return;
        }
        if (view.getId() == R.id.btn_info_agree) {
            listener.onSureClick();
        } else if (view.getId() == R.id.btn_info_refuse) {
            listener.onCancel();
        }
    }
}
