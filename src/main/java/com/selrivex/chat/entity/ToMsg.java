/*
 * Same shape as FromMsg: wraps an IMMsg whose senddate serves as the creation time, so setMsg must
 * come first.
 */
package com.selrivex.chat.entity;

import com.garrevo.core.IMMsg;

public class ToMsg extends BaseMsg {
    private IMMsg msg;

    public void setMsg(IMMsg msg) {
        this.msg = msg;
    }

    @Override
    public IMMsg getMsg() {
        return this.msg;
    }

    @Override
    public String getCreateTime() {
        return msg.senddate;
    }
}
