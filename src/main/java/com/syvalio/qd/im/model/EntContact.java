package com.syvalio.qd.im.model;

/**
 * 最近会话：一行 Tab_RecentMsg，聊天名称和头像取自团队表 (msgType 7) 或用户表 (msgType 0)。
 */
public class EntContact {

    /**
     * 最近消息表 ID (r_ID)
     */
    private int id;

    /**
     * 会话标识：对方登录名或团队 ID
     */
    private String chatId;

    /**
     * 会话名称
     */
    private String chatName;

    /**
     * 头像
     */
    private String avatar;

    /**
     * 聊天类型：0 单聊，7 团队
     */
    private int msgType;

    /**
     * 最后消息时间 (UTC yyyy-MM-dd HH:mm:ss)
     */
    private String lastTime;

    /**
     * 最后一条消息内容
     */
    private String lastMessage;

    /**
     * 未读消息数量
     */
    private int unReadCount;

    /**
     * 最后一条消息ID
     */
    private String msgid;

    /**
     * 消息标签
     */
    private int msgFlag;

    /**
     * 扩展字段
     */
    private String extData;

    /**
     * 草稿
     */
    private String draft;

    /**
     * 是否置顶
     */
    private int top;

    public void setId(int id) {
        this.id = id;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setMsgFlag(int msgFlag) {
        this.msgFlag = msgFlag;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
