/*
 * Turns stored avatar values into image URLs from three sources: the API image address, the IM
 * client's picture path, or the configured server host and port.
 */
package com.syvalio.qd.support;

import android.text.TextUtils;
import android.util.Log;

import com.syvalio.qd.api.ApiManager;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.pref.PrefSetting;
import com.selrivex.devkit.util.TLog;

/**
 * 用户头像地址
 */

public class UserIconSupport {
    /**
     * 将头像字段转换为完整地址,无法识别时返回空串
     */
    public static final String getRealUrl(String userIcon) {
        final String HEAD_IMG_PREFIX_HTTP = "http://";
        final String HEAD_IMG_PREFIX_HTTPS = "https://";
        String realUrl = "";
        // Null is treated as empty, which matches no branch and returns an empty string.
        if (userIcon == null) {
            userIcon = "";
        }
        userIcon = userIcon.trim();
        if (userIcon.startsWith("Api://")) {
            userIcon = userIcon.replace("Api://", "");
            if (!TextUtils.isEmpty(userIcon)) {
                realUrl = ApiManager.getInstance().getImgAddress() + userIcon;
            }
        } else if (userIcon.startsWith(HEAD_IMG_PREFIX_HTTP) || userIcon.startsWith(HEAD_IMG_PREFIX_HTTPS)) {
            realUrl = userIcon;
        } else if (userIcon.endsWith(".jpg") || userIcon.endsWith(".png")) {
            realUrl = IMClient.getInstance().getFullPicPath(userIcon);
        }
        return realUrl;
    }

    public static final String getRealUrl1(String face) {
        String headUrl = "http://" + PrefSetting.getInstance().getServerAddress()
                + ":" + PrefSetting.getInstance().getServerPort() + "/" + "UserFace/" + face;
        TLog.d("HeadUrl", headUrl);
        return headUrl;
    }

    /**
     * 获取用户图标
     */
    @Deprecated
    public static final String getUserIcon(String faceName) {
        StringBuffer stringBuffer = new StringBuffer();
        // Example: faceName u1 gives the image address plus /uploads/user/face/u1_T.png.
        stringBuffer.append(ApiManager.getInstance().getImgAddress()).append("/uploads/user/face/").append(faceName)
                .append("_T.png");
        Log.d("urldad", stringBuffer.toString());
        return stringBuffer.toString();
    }

}
