/*
 * A thin facade that forwards every call to a VideoManager passed in at construction. Creating and
 * joining a room follow the same steps: set the initiator flag, set the user id, obtain a room id
 * by generating it or taking the one supplied, then connect to the server. Both callbacks are
 * written straight into the manager's fields.
 */
package com.telvilia.rtc.sdk;

import com.telvilia.rtc.sdk.listener.OnCreateRoomCallback;
import com.telvilia.rtc.sdk.listener.OnDestroyRoomCallback;

public class VideoClient {

    private VideoManager mVideoManager;

    public VideoClient(VideoManager manager) {
        this.mVideoManager = manager;
    }

    /**
     * 设置AppServer地址和端口，例如：http://192.168.1.10:3000
     */
    public void setServer(String server) {
        mVideoManager.setServer(server);
    }

    /**
     * 创建房间
     */
    public void createRoom(String userId) {
        // True marks this side as the room creator; connectRoom sets false, so the flag always
        // reflects the latest call.
        mVideoManager.setInitiator(true);

        mVideoManager.setUserId(userId);
        //生成roomId
        mVideoManager.generateRoomId();
        //连接服务器
        mVideoManager.connectServer();
    }

    /**
     * 加入房间
     */
    public void connectRoom(String userId, String roomId) {
        //加入一个房间
        mVideoManager.setInitiator(false);

        mVideoManager.setUserId(userId);
        //传入roomId
        mVideoManager.setRoomId(roomId);
        // Connecting comes last so the user id and room id are already set on the manager.
        mVideoManager.connectServer();
    }

    /**
     * 挂断
     */
    public void disconnectRoom() {
        mVideoManager.disconnectRoom();
    }
    
    /**
     * 切换摄像头
     */
    public void switchCamera() {
        mVideoManager.switchCamera();
    }
    
    /**
     * 创建房间回调
     */
    public void setOnCreateRoomCallback(OnCreateRoomCallback callback) {
        // Assigning again replaces any earlier callback, as only one field holds it.
        mVideoManager.mOnCreateRoomCallback = callback;
    }

    /**
     * 中断会议回调
     */
    public void setOnDestroyRoomCallback(OnDestroyRoomCallback callback) {
        mVideoManager.mOnDestroyRoomCallback = callback;
    }
}
