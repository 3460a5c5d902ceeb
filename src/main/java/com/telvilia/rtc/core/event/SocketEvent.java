package com.telvilia.rtc.core.event;

/**
 * 与媒体服务器的信令连接事件
 */
public enum SocketEvent {
    /**
     * 连接信令服务器失败
     */
    CONNECT_MSG_SERVER_FAILED
}
