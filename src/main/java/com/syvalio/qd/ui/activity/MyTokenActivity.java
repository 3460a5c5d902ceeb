/*
 * Shows IMClient's token and copies it to the clipboard when the copy button or the token text is
 * tapped; without a token it shows a toast and closes.
 */
package com.syvalio.qd.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.selrivex.devkit.tool.ToolToast;

public class MyTokenActivity extends AppBaseActivity {

    @BindView(R.id.tv_invite_code)
    TextView m_tvCode;
    @BindView(R.id.but_copy)
    TextView m_btnCopy;

    @Override
    public void initView() {
        // An empty or null token finishes the activity before any view is filled.
        if (TextUtils.isEmpty(IMClient.getInstance().mToken)) {
            ToolToast.showShort(this, "该设备未获取到token");
            finish();
        } else {
            m_tvCode.setText(IMClient.getInstance().mToken);
            m_tvCode.setTag(IMClient.getInstance().mToken); // copyClick copies the tag
            m_btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener copies the trimmed displayed text, while copyClick copies the
                    // stored tag; both hold the same token.
                    String code = m_tvCode.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        copy(code);
                        ToolToast.showShort(MyTokenActivity.this, getString(R.string.copy_success));
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_friend;
    }

    @OnClick({R.id.but_copy, R.id.tv_invite_code})
    public void copyClick() {
        String code;
        // Copies only when the tag is a non-empty String, so nothing happens before initView sets
        // it.
        Object codeObj = m_tvCode.getTag();
        if (codeObj instanceof String) {
            code = (String) codeObj;
            if (!TextUtils.isEmpty(code)) {
                copy(code);
                ToolToast.showShort(this, getString(R.string.copy_success));
            }
        }
    }

    private void copy(String code) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Sets a plain-text clip labelled "Label" as the primary clip, replacing the previous
        // clipboard content.
        ClipData clip = ClipData.newPlainText("Label", code);
        clipboard.setPrimaryClip(clip);
    }
}
