/*
 * A bottom sheet with phone, message and cancel buttons that passes a stored phone number to the
 * OnSureClickListener. The number comes from setPhone, starts as an empty string, and is read at
 * click time, so it may be set before or after show. Phone and message each call their callback
 * with it and close; cancel only closes.
 */
package com.syvalio.qd.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syvalio.qd.R;

public class IosDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnSureClickListener listener;
    private String mPhone = "";

    public IosDialog setListener(OnSureClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnSureClickListener {
        void onPhone(String content);

        void onMsg(String content);
    }

    public IosDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle1);
        this.context = context;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ios);

        findViewById(R.id.btn_phone).setOnClickListener(this::onClick);
        findViewById(R.id.btn_msg).setOnClickListener(this::onClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onClick);
    }

    @Override
    public void show() {
        // Applied after super.show() so the window exists: full width, wrapped height, pinned to
        // the bottom edge, and closed by touching outside.
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(layoutParams);
            getWindow().setGravity(Gravity.BOTTOM);
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_phone:
                // The listener is called before dismiss and must already have been set through
                // setListener.
                listener.onPhone(mPhone);
                dismiss();
                break;
            case R.id.btn_msg:
                listener.onMsg(mPhone);
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }
}
