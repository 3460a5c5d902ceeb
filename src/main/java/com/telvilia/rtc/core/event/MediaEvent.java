/*
 * An immutable value passed over the bus: each event carries its type, the id of the peer it
 * concerns, and an optional message. Only the connect-message types use the message, which holds
 * text for the media connection.
 */
package com.telvilia.rtc.core.event;

/**
 * 与房间里另一方(peer)之间的连接事件，由VideoManager通过BusUtil发出，VideoView在主线程处理
 */
public class MediaEvent {

    public enum Type {
        /**
         * 进入房间后发现对方，向对方请求连接
         */
        REQUEST_CONNECT_TO_PEER,
        /**
         * 收到对方的连接请求
         */
        RECV__CONNECT_TO_PEER,
        /**
         * 对方同意了连接请求
         */
        RESPONCE_CONNECT_TO_PEER,
        /**
         * 对方拒绝了连接请求
         */
        REJECT_CONNECT_TO_PEER,
        /**
         * 对方离开房间
         */
        DIS_CONNECT_TO_PEER,
        /**
         * 本地媒体连接产生了要发给对方的消息
         */
        PUSH_CONNECT_MSG,
        /**
         * 收到对方发来的媒体连接消息
         */
        RECV_CONNECT_MSG
    }

    private final Type mEvent;
    private final int mPeerId;
    private final String mMsg;

    /**
     * The message becomes an empty string rather than null, so events without a message can still
     * have getMsg read safely.
     */
    public MediaEvent(Type event, int peerId) {
        this(event, peerId, "");
    }

    public MediaEvent(Type event, int peerId, String msg) {
        mEvent = event;
        mPeerId = peerId;
        mMsg = msg;
    }

    public Type getEvent() {
        return mEvent;
    }

    public int getPeerId() {
        return mPeerId;
    }

    public String getMsg() {
        return mMsg;
    }
}
