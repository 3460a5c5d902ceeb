package com.telvilia.rtc.core.event;

/**
 * 登录媒体服务器的结果，由VideoManager通过BusUtil发出，VideoView收到后创建或加入房间
 */
public enum LoginEvent {
    /**
     * 正在登录
     */
    LOGINING,
    /**
     * 本地登录成功（服务器已登录过同一用户）
     */
    LOCAL_LOGIN_SUCCESS,
    /**
     * 登录成功
     */
    LOGIN_OK,
    /**
     * 认证失败
     */
    LOGIN_AUTH_FAILED,
    /**
     * 内部错误（连不上服务器等）
     */
    LOGIN_INNER_FAILED
}
