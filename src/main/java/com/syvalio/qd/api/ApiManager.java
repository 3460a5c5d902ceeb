package com.syvalio.qd.api;

import com.syvalio.qd.ui.pref.PrefSetting;

/**
 * 服务器地址：IM 会话的地址和端口，以及头像/插件图片的 HTTP 地址。
 * Everything is read from the server setting (PrefSetting) on each call, so a server changed in
 * the login screen's dialog takes effect on the next connect.
 */
public class ApiManager {

    /**
     * 头像、插件图片的 HTTP 端口
     */
    public static final int IMG_PORT = 5590;

    private static final ApiManager instance = new ApiManager();

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        return instance;
    }

    /**
     * IM 服务器地址，未设置时为 ""
     */
    public String getIMAddress() {
        return PrefSetting.getInstance().getServerAddress().trim();
    }

    /**
     * IM 服务器端口；设置的端口不是数字时用默认端口 5510
     */
    public int getIMPort() {
        try {
            return Integer.parseInt(PrefSetting.getInstance().getServerPort().trim());
        } catch (NumberFormatException e) {
            return Integer.parseInt(PrefSetting.DEFAULT_SERVER_PORT);
        }
    }

    /**
     * 图片服务地址，以 "/" 结尾，例如 "http://10.0.0.2:5590/QD/"；"Api://UserFace/a.jpg" 的头像即
     * getImgAddress() + "UserFace/a.jpg"
     */
    public String getImgAddress() {
        return "http://" + getIMAddress() + ":" + IMG_PORT + "/QD/";
    }
}
