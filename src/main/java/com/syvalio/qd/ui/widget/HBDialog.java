/*
 * A full-width, centered dialog showing a packet's sender name, subject and round avatar, in one
 * of two modes picked by canSnatch at construction. When canSnatch is true, the open button is
 * shown; it reports the stored id through onSureClick and closes. Otherwise the subject becomes a
 * snatched-over message, and a view-all link with an arrow reports the same id through
 * onViewAllClick. Touching outside does not close it.
 */
package com.syvalio.qd.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvalio.qd.R;
import com.selrivex.devkit.tool.ToolGlide;

public class HBDialog extends Dialog implements View.OnClickListener {
    private TextView m_tvOpen;
    private TextView m_tvName;
    private TextView m_tvSubject;
    private ImageView m_ivIcon;
    private TextView m_tvSendText;
    private TextView m_tvView;
    private ImageView m_ivClose;
    private ImageView m_ivArrow;

    private Context context;
    private OnRedPacketClickListener listener;
    private String mSubject;
    private String mName;
    private String mLoginName;
    private boolean mCanSnatch;
    private String mHBId;
    private String mPic;

    /**
     * Must be called before open or view-all is tapped, since onClick calls the listener without a
     * check; returns this for chaining.
     */
    public HBDialog setListener(OnRedPacketClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Short form for a packet that can still be snatched: canSnatch is passed as true.
     */
    public HBDialog(Context context, String subject, String name, String icon, String loginName, String hbId) {
        this(context, true, subject, name, icon, loginName, hbId);
    }

    public HBDialog(Context context, boolean canSnatch, String subject, String name, String icon, String loginName, String hbId) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
        this.mSubject = subject;
        this.mName = name;
        this.mLoginName = loginName;
        this.mHBId = hbId;
        this.mCanSnatch = canSnatch;
        this.mPic = icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hb);

        m_tvOpen = findViewById(R.id.tv_open);
        m_tvName = findViewById(R.id.tv_name);
        m_tvSubject = findViewById(R.id.tv_subject);
        m_ivIcon = findViewById(R.id.iv_icon);
        m_tvSendText = findViewById(R.id.tv_hb_send);
        m_tvView = findViewById(R.id.tv_view);
        m_ivClose = findViewById(R.id.iv_close);
        m_ivArrow = findViewById(R.id.iv_arrow);

        m_tvOpen.setOnClickListener(this);
        m_ivClose.setOnClickListener(this);
        m_tvView.setOnClickListener(this);

        // Each mode only turns views visible; views not named for a mode keep the visibility set
        // in the layout.
        m_tvName.setText(mName);
        m_tvSubject.setText(mSubject);

        if (mCanSnatch) {
            m_tvSendText.setVisibility(View.VISIBLE);
            m_tvSubject.setVisibility(View.VISIBLE);
            m_tvOpen.setVisibility(View.VISIBLE);
        } else {
            m_tvSubject.setVisibility(View.VISIBLE);
            m_tvView.setVisibility(View.VISIBLE);
            m_ivArrow.setVisibility(View.VISIBLE);
            // Replaces the subject text set a few lines above.
            m_tvSubject.setText(R.string.snatch_over);
        }
        // Loads the avatar url as a rounded image, passing R.drawable.um_user for both drawable
        // arguments.
        ToolGlide.loadRoundImg(mPic, R.drawable.um_user, R.drawable.um_user, m_ivIcon);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(layoutParams);
            getWindow().setGravity(Gravity.CENTER);
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Does not dismiss, so the dialog stays open after onViewAllClick returns; only open
            // and close dismiss it here.
            case R.id.tv_view:
                listener.onViewAllClick(mHBId);
                break;
            case R.id.tv_open:
                listener.onSureClick(mHBId);
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    public interface OnRedPacketClickListener {
        void onSureClick(String id);

        void onViewAllClick(String id);
    }
}
