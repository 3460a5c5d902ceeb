/*
 * A full-width, centered dialog with one text field for a password, plus Sure, Cancel and
 * show/hide buttons. onCreate copies the text given to setDefaultText into the field. Sure hands
 * the trimmed, non-empty text to the OnSureClickListener and closes. Cancel reports onCancel and
 * closes. setListener must be called before either button is tapped, since both call the listener
 * directly.
 */
package com.syvalio.qd.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvalio.qd.R;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.UIUtil;

public class EditDialog extends Dialog implements View.OnClickListener {
    private EditText m_etContent;
    private Button m_btnSure;
    private Button m_btnCancel;
    private ImageView m_ivEye;

    private Context context;
    private OnSureClickListener listener;
    /**
     * Prefill text, read only in onCreate, so it has to be set before the first show.
     */
    private String m_strText;
    /**
     * Drives only the eye icon; whether the text is masked is decided from the field's current
     * transformation method instead.
     */
    private boolean mShowPwd;

    public EditDialog setListener(OnSureClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnSureClickListener {
        void onSureClick(String content);

        void onCancel();
    }

    public EditDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_edit);

        m_etContent = findViewById(R.id.ct_pwd);
        m_btnSure = findViewById(R.id.but_done);
        m_btnCancel = findViewById(R.id.but_cancel);
        m_ivEye = findViewById(R.id.eye_btn);

        m_btnSure.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this::onClick);
        m_ivEye.setOnClickListener(this::onClick);

        m_etContent.setText(m_strText);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // Size and gravity are set after super.show(), once the window exists; MATCH_PARENT width
        // spans the screen and touching outside closes the dialog.
        if (window != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(layoutParams);
            getWindow().setGravity(Gravity.CENTER);
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.but_done:
                // Trimmed before the check, so spaces alone count as empty: "  " shows the toast
                // and keeps the dialog open, while " abc " is passed on as "abc".
                String pwd = m_etContent.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToolToast.showShort(UIUtil.getString(R.string.input_password));
                } else {
                    listener.onSureClick(pwd);
                    dismiss();
                }
                break;
            case R.id.but_cancel:
                listener.onCancel();
                dismiss();
                break;
            case R.id.eye_btn:
                if (mShowPwd) {
                    mShowPwd = false;
                    m_ivEye.setImageResource(R.drawable.ic_eye_grey);
                } else {
                    mShowPwd = true;
                    m_ivEye.setImageResource(R.drawable.ic_eye);
                }
                // Toggles on the current transformation: anything other than HideReturns, such as
                // password masking or none from the layout, makes the text visible; HideReturns
                // switches it back to masked.
                if (m_etContent.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    m_etContent.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    m_etContent.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                // Puts the cursor back at the end of the text after the transformation swap.
                Spannable spanText = m_etContent.getText();
                if (spanText != null) {
                    Selection.setSelection(spanText, spanText.length());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes effect only if called before onCreate runs on the first show; later calls leave the
     * field unchanged.
     */
    public void setDefaultText(String text) {
        m_strText = text;
    }
}
