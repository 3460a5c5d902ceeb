/*
 * Registration screen: initView sends the confirm button's clicks to onClick, which calls register
 * to read the account, password, confirmation and nickname fields and check them in a fixed order.
 * The first failing check shows a toast and stops, and only input that passes every check reaches
 * showLoading.
 */
package com.syvalio.qd.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;

import com.syvalio.qd.R;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.UIUtil;

public class RegisterActivity extends AppBaseActivity implements View.OnClickListener {

    @BindView(R.id.edit_account)
    AppCompatEditText m_etAccount;
    @BindView(R.id.edit_password)
    AppCompatEditText m_etPassword;
    @BindView(R.id.edit_again_password)
    AppCompatEditText m_etAgainPass;
    @BindView(R.id.edit_invite_code)
    AppCompatEditText m_etCode;
    @BindView(R.id.edit_name)
    AppCompatEditText m_etName;
    @BindView(R.id.btn_sure)
    Button m_btnRegister;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        m_btnRegister.setOnClickListener(this);
    }


    private void register() {
        // All four values are trimmed first, so a field holding only spaces counts as empty and
        // padded passwords are compared without their padding.
        String name = m_etAccount.getText().toString().trim();
        String password = m_etPassword.getText().toString().trim();
        String agpassword = m_etAgainPass.getText().toString().trim();
        String nickName = m_etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToolToast.showShort(this, getString(R.string.input_account));
            return;
        }
        if (TextUtils.isEmpty(nickName)) {
            ToolToast.showShort(this, getString(R.string.input_name));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToolToast.showShort(this, getString(R.string.input_password));
            return;
        }

        // Equality is checked before length, so matching five-character passwords such as 12345
        // pass here and are then rejected by the password length check below.
        if (!agpassword.equals(password)) {
            ToolToast.showShort(this, getString(R.string.two_pass_not_same));
            return;
        }
        // Accepted account lengths are 8 to 20 inclusive, counted after trimming; for example
        // abcdefg (7 characters) and any 21-character account both stop here.
        if (name.length() < 8 || name.length() > 20) {
            ToolToast.showShort(UIUtil.getString(R.string.too_short_account));
            return;
        }
        if (password.length() < 6) {
            ToolToast.showShort(UIUtil.getString(R.string.too_short_password));
            return;
        }
        showLoading();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure) {
            register();
        }
    }
}
