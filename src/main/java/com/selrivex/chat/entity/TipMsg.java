package com.selrivex.chat.entity;

import com.garrevo.core.IMMsg;

/**
 * A line of tip text in the message list (recall notices, system tips). It carries no IMMsg, so
 * getMsg() is null, and it has its own row layout.
 */
public class TipMsg extends BaseMsg {

    private String message;
    /**
     * Stays null unless setCreateTime is called.
     */
    private String createTime;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Override
    public String getCreateTime() {
        return createTime;
    }

    @Override
    public IMMsg getMsg() {
        return null;
    }
}
