package com.syvalio.qd.im.model;

/**
 * 联系人信息：Tab_ContactList 的聊天配置（消息提醒、阅后即焚、加密、密码）加上 Tab_UserList 的
 * 用户资料（标识、登录名、昵称、头像）。
 * The three flags are 0 (off) or 1 (on); DBContactManager.updateContactConfig skips a flag set
 * to -1.
 */
public class EntUserInfo {

    /**
     * 联系人表 ID (c_ID)
     */
    private int id;

    /**
     * 用户标识
     */
    private String userid;

    /**
     * 登录名称
     */
    private String loginName;

    /**
     * 用户昵称
     */
    private String name;

    /**
     * 头像
     */
    private String pic;

    /**
     * 消息提醒 (c_Remind): 0 rings for new messages, any other value is muted
     */
    private int mute;

    /**
     * 阅后即焚
     */
    private int readingdel;

    /**
     * 密码加密
     */
    private int encryption;

    /**
     * 加密密码
     */
    private String password;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public int getReadingdel() {
        return readingdel;
    }

    public void setReadingdel(int readingdel) {
        this.readingdel = readingdel;
    }

    public int getEncryption() {
        return encryption;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
