/*
 * Checks the change-password form on the device, then asks IMClient to make the change and waits
 * for the answer in doEvent. change() stops at the first rule that fails and shows its toast. The
 * rules are: no field blank, the new and repeated passwords match, the old one equals the saved
 * password, and the new one differs from it. Case 70 with null data saves the new field's text as
 * the stored password and closes the screen; non-null data is shown as the reason for failure.
 */
package com.syvalio.qd.ui.activity;

import android.text.TextUtils;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.pref.PrefSetting;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolToast;

public class ChangePasswordActivity extends AppBaseActivity {
    @Override
    public void initView() {

    }

    @BindView(R.id.edit_old_password)
    AppCompatEditText m_editOld;
    @BindView(R.id.edit_password)
    AppCompatEditText m_editNew;
    @BindView(R.id.edit_again_password)
    AppCompatEditText m_editAgain;
    @BindView(R.id.btn_sure)
    Button m_btnSure;

    @Override
    public void doEvent(Event ev) {
        super.doEvent(ev);
        final int code = (int) ev.getCode();
        switch (code) {
            case 70:

                dismissLoading();
                // refused by the server (its reason as data): the old password stays in force
                if (ev.getData() != null) {
                    ToolToast.showShort(getApplicationContext(), getString(R.string.modify_pwd_fail) + ":" + ev.getData());
                    break;
                }
                // Keeps the saved password, which change() compares the old input against, in step
                // with the accepted change.
                PrefSetting.getInstance().setUserPwd(m_editNew.getText().toString().trim());
                ToolToast.showShort(getApplicationContext(), getString(R.string.modify_pwd_suc));
                finish();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @OnClick({R.id.btn_sure})
    public void change() {
        // All three inputs are trimmed, so spaces-only counts as blank and surrounding spaces are
        // never sent.
        String oldPass = m_editOld.getText().toString().trim();
        String newPws = m_editNew.getText().toString().trim();
        String checknewPws = m_editAgain.getText().toString().trim();

        if (TextUtils.isEmpty(oldPass)) {
            ToolToast.showShort(getApplicationContext(), getString(R.string.input_old_pwd));
            return;
        }
        if (TextUtils.isEmpty(newPws)) {
            ToolToast.showShort(getApplicationContext(), getString(R.string.input_new_pwd));
            return;
        }

        if (TextUtils.isEmpty(checknewPws)) {
            ToolToast.showShort(getApplicationContext(), getString(R.string.input_new_again_pwd));
            return;
        }

        if (!newPws.equals(checknewPws)) {
            ToolToast.showShort(getApplicationContext(), getString(R.string.two_pass_not_same));
            return;
        }

        // Checked against the password saved on the device, before any request is made.
        if (!oldPass.equals(PrefSetting.getInstance().getUserPwd())) {
            ToolToast.showShort(getApplicationContext(), getString(R.string.err_old_pwd));
            return;
        }

        if (newPws.equals(oldPass)) {
            ToolToast.showShort(getApplicationContext(), getString(R.string.input_pwd_same));
            return;
        }

        changePassword(oldPass, newPws);
    }

    private void changePassword(String oldpsw, String newpsw) {
        // The loading view stays up until case 70 dismisses it.
        showLoading();
        IMClient.getInstance().ModifyPwd(oldpsw, newpsw);
    }
}
