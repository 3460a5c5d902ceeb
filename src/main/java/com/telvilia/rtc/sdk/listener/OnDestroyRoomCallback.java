/*
 * Callback interface signalling that a room has been destroyed.
 */
package com.telvilia.rtc.sdk.listener;

/**
 * 销毁房间回调
 */
public interface OnDestroyRoomCallback {

    public void onRoomDestroyed();
}
