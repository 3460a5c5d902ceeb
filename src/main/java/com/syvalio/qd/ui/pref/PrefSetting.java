package com.syvalio.qd.ui.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置：服务器地址和端口、账号、密码、会话ID、隐私政策同意、声音、自动接听、自启动提示。
 * Kept in one SharedPreferences file; CApplication calls initialize() before any screen runs.
 * No server address is stored by default: the login screen asks for one (its server dialog).
 */
public class PrefSetting {

    private static final String PREF_NAME = "qd_setting";

    /**
     * IM 服务器默认端口
     */
    public static final String DEFAULT_SERVER_PORT = "5510";

    private static final String KEY_SERVER_ADDRESS = "server_address";
    private static final String KEY_SERVER_PORT = "server_port";
    private static final String KEY_USER_ACCOUNT = "user_account";
    private static final String KEY_USER_PWD = "user_pwd";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_SURE_INFO = "sure_info";
    private static final String KEY_VOICE = "voice";
    private static final String KEY_AUTO_CHAT = "auto_chat";
    private static final String KEY_START_INTERFACE_DIALOG = "start_interface_dialog";

    private static final PrefSetting instance = new PrefSetting();

    private SharedPreferences mPref;

    private PrefSetting() {
    }

    public static PrefSetting getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    private void putString(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    /**
     * 服务器地址，未设置时为 ""
     */
    public String getServerAddress() {
        return getString(KEY_SERVER_ADDRESS, "");
    }

    public void setServerAddress(String address) {
        putString(KEY_SERVER_ADDRESS, address);
    }

    /**
     * 服务器端口，未设置时为 5510
     */
    public String getServerPort() {
        return getString(KEY_SERVER_PORT, DEFAULT_SERVER_PORT);
    }

    public void setServerPort(String port) {
        putString(KEY_SERVER_PORT, port);
    }

    public String getUserAccount() {
        return getString(KEY_USER_ACCOUNT, "");
    }

    public void setUserAccount(String account) {
        putString(KEY_USER_ACCOUNT, account);
    }

    /**
     * 保存的密码；"" 表示不自动登录
     */
    public String getUserPwd() {
        return getString(KEY_USER_PWD, "");
    }

    public void setUserPwd(String pwd) {
        putString(KEY_USER_PWD, pwd);
    }

    /**
     * 上次登录的会话ID
     */
    public String getSessionId() {
        return getString(KEY_SESSION_ID, "");
    }

    public void setSessionId(String sessionId) {
        putString(KEY_SESSION_ID, sessionId);
    }

    /**
     * 是否已同意隐私政策
     */
    public boolean getSure() {
        return mPref.getBoolean(KEY_SURE_INFO, false);
    }

    public void setSureInfo(boolean sure) {
        mPref.edit().putBoolean(KEY_SURE_INFO, sure).apply();
    }

    /**
     * 声音开关，默认打开
     */
    public boolean getVoice() {
        return mPref.getBoolean(KEY_VOICE, true);
    }

    public void setVoice(boolean voice) {
        mPref.edit().putBoolean(KEY_VOICE, voice).apply();
    }

    /**
     * 来电是否自动接听，默认否
     */
    public boolean isAutoChat(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AUTO_CHAT, false);
    }

    /**
     * 主界面是否还要提示设置自启动（只提示一次）
     */
    public boolean showStartInterfaceDialog() {
        return mPref.getBoolean(KEY_START_INTERFACE_DIALOG, true);
    }

    public void setNotShowStartInterfaceDialog() {
        mPref.edit().putBoolean(KEY_START_INTERFACE_DIALOG, false).apply();
    }
}
