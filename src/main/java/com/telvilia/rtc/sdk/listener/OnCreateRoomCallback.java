package com.telvilia.rtc.sdk.listener;

/**
 * 创建房间回调
 */
public interface OnCreateRoomCallback {

    /**
     * 创建房间失败
     */
    public void onFailure();

    /**
     * 创建房间成功
     */
    public void onRoomCreated(String roomId);
}
