/*
 * Shared numeric settings: message-list type codes 1000 to 1002, page and load sizes of 10, and a
 * -99 marker value.
 */
package com.syvalio.qd.constant;

public class AppConst {
    /**
     * 消息列表中各自不同类型的消息
     */
    public final static int MSGTYPE_PUBLIC_MSG = 1000;
    public final static int MSGTYPE_SYSTEM_MSG = 1001;
    public final static int MSGTYPE_FRIEND_REQUEST = 1002;

    public final static int PAGE_SIZE = 10;
    public final static int LOAD_MSG_SIZE = 10;
    public final static int N_NONE = -99;
}
