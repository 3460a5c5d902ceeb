package com.syvalio.qd.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.zxing.WriterException;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolQRCode;

/**
 * 我的二维码
 */
public class ProfileCodeActivity extends AppBaseActivity {

    @BindView(R.id.iv_avatar)
    ImageView m_ivAvatar;
    @BindView(R.id.tv_name)
    TextView m_tvName;
    @BindView(R.id.tv_account)
    TextView m_tvAccount;
    @BindView(R.id.iv_code)
    ImageView m_ivCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile_code;
    }

    @Override
    public void initView() {

        try {
            String loginName = IMClient.getInstance().getUserLoginName();
            String userName = IMClient.getInstance().getUserName();
            String userAvatar = IMClient.getInstance().getUserAvatar();

            m_tvAccount.setText(loginName);
            m_tvName.setText(userName);
            // The um_user drawable serves as both the placeholder and the error image for the
            // rounded avatar.
            ToolGlide.loadRoundImg(IMClient.getInstance().getUserAvatar(), R.drawable.um_user, R.drawable.um_user, m_ivAvatar);
            // Values are joined as key=value pairs separated by ';' and are inserted as they are.
            m_ivCode.setImageBitmap(ToolQRCode.makeQRImage(String.format("qd://c=%s;l=%s;n=%s;p=%s", "1", loginName, userName, userAvatar), 400, 400));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

}
