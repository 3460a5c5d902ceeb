/*
 * Starts the camera in onStart only after the camera permission is granted, stops it in onStop and
 * releases the view in onDestroy. Each decoded text goes through parse into a key map, and
 * onScanQRCodeSuccess checks the command and id. A rejected code shows a toast and restarts
 * spotting so the user can aim again. An accepted code sends the friend or team request through
 * IMClient and finishes with RESULT_OK.
 */
package com.syvalio.qd.ui.activity;

import android.Manifest;
import android.text.TextUtils;

import butterknife.BindView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.syvalio.qd.R;
import com.syvalio.qd.constant.QrCodeCmd;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.util.ConvertUtil;
import com.syvalio.qd.support.RxPermissionsUtil;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.selrivex.devkit.tool.ToolToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫：用相机扫描本应用的二维码 qd://c=命令;l=账号或群ID;n=名称;p=头像地址（ProfileCodeActivity 生成）。
 * c 见 QrCodeCmd：1 向该用户发送好友请求，2 加入该群。Started for RequestCode.SCAN_CODE; on success it ends
 * with RESULT_OK. The decoded text arrives through ZXingView's delegate.
 */
public class QrScanActivity extends AppBaseActivity implements QRCodeView.Delegate {

    @BindView(R.id.zxingview)
    ZXingView mZXingView;

    private static final String SCHEME = "qd://";

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scan;
    }

    @Override
    public void initView() {
        getSupportActionBar().setTitle(R.string.scan_title);
        mZXingView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The permission is checked on every onStart, so coming back from the background asks
        // again. A refusal shows a toast and finishes the screen.
        RxPermissionsUtil.checkPermission(this, new RxPermissionsUtil.OnCheckPermissionsListener() {
            @Override
            public void onCheckPermissions(boolean granted) {
                if (granted) {
                    mZXingView.startCamera();
                    mZXingView.startSpotAndShowRect();
                } else {
                    ToolToast.showShort(getApplicationContext(), getString(R.string.scan_no_camera));
                    finish();
                }
            }
        }, Manifest.permission.CAMERA);
    }

    @Override
    protected void onStop() {
        if (mZXingView != null) {
            mZXingView.stopCamera();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mZXingView != null) {
            mZXingView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Map<String, String> code = parse(result);
        String cmd = code.get("c");
        String id = code.get("l");
        String name = code.get("n");
        if (TextUtils.isEmpty(id) || !(QrCodeCmd.ADD_FRIEND.equals(cmd) || QrCodeCmd.JOIN_TEAM.equals(cmd))) {
            ToolToast.showShort(getApplicationContext(), getString(R.string.scan_unknown_code));
            mZXingView.startSpot();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            name = id;
        }
        if (QrCodeCmd.ADD_FRIEND.equals(cmd)) {
            // A code carrying the user's own login name is refused before any request is sent, and
            // scanning resumes.
            if (id.equals(IMClient.getInstance().getUserLoginName())) {
                ToolToast.showShort(getApplicationContext(), getString(R.string.scan_add_self));
                mZXingView.startSpot();
                return;
            }
            IMClient.getInstance().addFriend(ConvertUtil.getAddFriendIMMsg(id, name));
            ToolToast.showShort(getApplicationContext(), getString(R.string.scan_friend_request_sent, name));
        } else {
            String myLogin = IMClient.getInstance().getUserLoginName();
            // The team is joined as the signed-in user: the login name is passed in both middle
            // arguments and the display name last.
            IMClient.getInstance().addTeam(id, name, myLogin, myLogin, IMClient.getInstance().getUserName());
            ToolToast.showShort(getApplicationContext(), getString(R.string.scan_join_team_sent, name));
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToolToast.showShort(getApplicationContext(), getString(R.string.scan_camera_error));
    }

    /**
     * "qd://c=1;l=lisi;n=李四;p=http://..." → {c=1, l=lisi, n=李四, p=http://...}; empty for other texts.
     */
    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        // A null text or another scheme gives an empty map, so the caller rejects it through the
        // missing id.
        if (text == null || !text.startsWith(SCHEME)) {
            return map;
        }
        for (String part : text.substring(SCHEME.length()).split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return map;
    }
}
