package com.garrevo.core;

/**
 * Function: QR SDK 业务错误代码
 */
public class IMErrorCode {

    public static final int ERROR_CODE_INVALID_USER = 205; //用户不存在

    public static final int ERROR_CODE_INVALID_ACCOUNT_OR_PWD = 208; //密码错误

    public static final int ERROR_CODE_SOME_PLACE_LOGIN = 223; //已经在其他客户端登录

    public static final int ERROR_CODE_KICKED_OUT = 224; //被踢下线

    /**
     * 1000 and 1001 cover connection and server failures, while the lower codes cover account and
     * login states.
     */
    public static final int ERROR_CODE_CONNECT_ERROR = 1001; //连接超时或者网络不通

    public static final int ERROR_CODE_SERVER_ERROR = 1000; //服务器错误

}
