/*
 * String codes naming the kinds of messages passed over the chat connection: system broadcasts,
 * connection tips, chat messages and heartbeats. Codes that share a prefix up to the underscore
 * belong to one group: the SM_ codes are kinds of system broadcast, and HB_Get and HB_Send are
 * heartbeat variants.
 */
package com.selrivex.chat;

public class IMExMsg {
    //系统广播。
    public static final String SM                  = "SM";
    //退群。
    public static final String SM_QuitTeam         = "SM_QuitTeam";
    //-解散群
    public static final String SM_DissolveTeam     = "SM_DissolveTeam";
    //-删除群成员。
    public static final String SM_RemoveUser       = "SM_RemoveUser";
    //连接提示。
    public static final String WS                  = "WS";
    //-链接服务器。
    public static final String WS_Tips             = "WS_Tips";
    //-连接。
    public static final String CHC                 = "CHC";
    //-连接。
    public static final String CHF                 = "CHF";
    //-连接。
    public static final String CHF_Del             = "CHF_Del";
    //-连接。
    public static final String CHF_False           = "CHF_False";
    //-连接。
    public static final String CHF_Add             = "CHF_Add";
    //-连接。
    public static final String CHF_OK              = "CHF_OK";
    //聊天消息。
    public static final String CHM                 = "CHM";
    //通知服务器。
    public static final String ZZ                  = "ZZ";
    //心跳。
    public static final String HB                  = "HB";
    //心跳。
    public static final String HB_Get              = "HB_Get";
    //服务器发来心跳。
    public static final String HB_Send             = "HB_Send";
}
