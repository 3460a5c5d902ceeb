/*
 * Shows and edits the per-chat settings of one contact. initView loads the contact by the intent's
 * chat id from DBContactManager, or builds one from the intent's chat name and id if none is
 * stored. It then mirrors the mute, read-delete and encryption flags in two switches and a status
 * label. Each switch change writes its flag as 1 or 0 and saves the whole user through
 * updateContactConfig. The encryption row opens a password dialog: confirming turns encryption on
 * and cancelling turns it off, and both save locally and pass the user to IMClient. initView reads
 * the bound view fields, so binding must run before it.
 */
package com.syvalio.qd.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.db.DBContactManager;
import com.syvalio.qd.im.model.EntUserInfo;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.util.BundleUtil;
import com.syvalio.qd.ui.widget.EditDialog;

public class ChatSettingActivity extends AppBaseActivity {

    @BindView(R.id.tv_name)
    AppCompatTextView m_tvName;
    @BindView(R.id.tv_account)
    AppCompatTextView m_tvAccount;
    @BindView(R.id.switch_mute)
    Switch m_scMute;
    @BindView(R.id.switch_clear)
    Switch m_scClear;
    @BindView(R.id.tv_encrypt_status)
    TextView m_tvEncrypt;

    private EntUserInfo mUser;

    @Override
    public void initView() {
        // A null result means no contact is stored for this chat id.
        this.mUser = DBContactManager.getInstance().getContactByChatId(BundleUtil.getChatId(getIntent()));
        if(this.mUser == null){
            // The built user is not saved here; it reaches the database only when a switch or the
            // dialog later calls updateContactConfig.
            this.mUser = new EntUserInfo();
            this.mUser.setName(BundleUtil.getChatName(getIntent()));
            this.mUser.setLoginName(BundleUtil.getChatId(getIntent()));
        }
        // A stored contact whose user has no Tab_UserList row comes back without a name.
        if (TextUtils.isEmpty(this.mUser.getName())) {
            this.mUser.setName(BundleUtil.getChatName(getIntent()));
        }

        this.m_tvName.setText(this.mUser.getName());
        this.m_tvAccount.setText(this.mUser.getLoginName());

        // Flags are ints where 0 means off and any other value means on, so a stored 2 still shows
        // the switch checked.
        if(this.mUser.getMute() == 0){
            this.m_scMute.setChecked(false);
        }else{
            this.m_scMute.setChecked(true);
        }

        if(this.mUser.getReadingdel() == 0){
            this.m_scClear.setChecked(false);
        }else{
            m_scClear.setChecked(true);
        }

        // Only the label changes here; the password itself is not shown until the dialog opens.
        if(this.mUser.getEncryption() == 0){
            this.closeEncrypt();
        }else{
            this.openEncrypt();
        }

        // A true "showDialog" extra opens the password dialog straight away; a missing key reads
        // as false.
        if(getIntent().getExtras() != null){
            if(getIntent().getExtras().getBoolean("showDialog")){
                this.showEncryptDialog();
            }
        }
    }

    @OnClick(R.id.rl_encrypt)
    void onClickEvent(View v){
        this.showEncryptDialog();
    }

    @OnCheckedChanged({R.id.switch_mute, R.id.switch_clear})
    void onCheckedChanged(CompoundButton compoundButton, boolean b){
        // Both switches share this handler and are told apart by view id; each save writes every
        // setting held in mUser, not just the flag that changed.
        if(compoundButton.getId() == R.id.switch_mute){
            if(b){
                this.mUser.setMute(1);
            }else{
                this.mUser.setMute(0);
            }
            DBContactManager.getInstance().updateContactConfig(this.mUser);
        }else if(compoundButton.getId() == R.id.switch_clear){
            if(b){
                this.mUser.setReadingdel(1);
            }else{
                this.mUser.setReadingdel(0);
            }
            DBContactManager.getInstance().updateContactConfig(this.mUser);
        }
    }

    private void closeEncrypt(){
        this.m_tvEncrypt.setText(R.string.closed);
        this.m_tvEncrypt.setTextColor(getResources().getColor(R.color.grey));
    }

    private void openEncrypt(){
        this.m_tvEncrypt.setText(R.string.opened);
        this.m_tvEncrypt.setTextColor(getResources().getColor(R.color.red));
    }

    private void showEncryptDialog(){
        EditDialog dialog = new EditDialog(this);
        // Pre-fills the dialog with the current password, which may be unset for a user built from
        // the intent.
        dialog.setDefaultText(this.mUser.getPassword());
        dialog.setListener(new EditDialog.OnSureClickListener() {
            @Override
            public void onSureClick(String password) {
                // Confirming always turns encryption on, with whatever text was entered as the
                // password.
                mUser.setEncryption(1);
                mUser.setPassword(password);
                openEncrypt();
                // Saves locally first, then hands the same user to IMClient.updateUserCfg.
                DBContactManager.getInstance().updateContactConfig(mUser);
                IMClient.getInstance().updateUserCfg(mUser);
            }

            @Override
            public void onCancel() {
                // Cancelling turns encryption off but keeps the old password in mUser, so it is
                // saved again and pre-fills the next dialog.
                mUser.setEncryption(0);
                closeEncrypt();
                DBContactManager.getInstance().updateContactConfig(mUser);
                IMClient.getInstance().updateUserCfg(mUser);
            }
        });
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_setting;
    }
}
