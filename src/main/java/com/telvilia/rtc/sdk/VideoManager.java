/*
 * Keeps one call's state in a single instance. It holds the server session, the local media object
 * and two peer ids, where -1 means no peer. Most server replies are not acted on here. The
 * listener posts them as events, which VideoView hands back to methods such as requestVideo,
 * allowVideo, respondVideo, stopVideo and onMessage. closeSession is the common reset: it logs
 * out, clears both peer ids and closes the media connection. onCreate, onDestroy, connectServer
 * and disconnectRoom all go through it.
 */
package com.telvilia.rtc.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.telvilia.rtc.core.event.LoginEvent;
import com.telvilia.rtc.core.event.MediaEvent;
import com.telvilia.rtc.core.event.SocketEvent;
import com.telvilia.rtc.core.utils.BusUtil;
import com.telvilia.rtc.sdk.listener.OnCreateRoomCallback;
import com.telvilia.rtc.sdk.listener.OnDestroyRoomCallback;
import com.telvilia.rtc.stub.MediaServerStandIn;
import com.telvilia.rtc.stub.MediaStandIn;

import org.json.JSONException;

import java.util.List;
import java.util.UUID;

/**
 * 音视频通话管理（单例）。VideoClient发起操作，媒体服务器和对方的回应以LoginEvent、MediaEvent、SocketEvent
 * 经BusUtil发出，由VideoView在主线程交回本类处理：
 * 登录服务器 -> LOGIN_OK -> 发起者创建房间(OnCreateRoomCallback)，加入者进入房间 -> 向房间里的对方请求连接
 * -> 对方同意 -> 交换offer/answer -> 通话中；disconnectRoom离开房间并回调OnDestroyRoomCallback。
 * 媒体服务器、摄像头和点对点连接在本构建中由stub包里的替身(MediaServerStandIn、MediaStandIn)提供。
 */
public class VideoManager {
    /**
     * Created lazily by getInstance. The method is synchronized so that concurrent first calls
     * still share one instance.
     */
    private static VideoManager sInstance;

    /**
     * 由VideoClient设置，VideoView.onCreate(新一次通话)时清空
     */
    public OnCreateRoomCallback mOnCreateRoomCallback;
    public OnDestroyRoomCallback mOnDestroyRoomCallback;

    private VideoView mVideoView;
    private boolean mVideoCallEnable;
    private String mServer;
    /**
     * Chooses the branch in onCreateRoomFailure: a callback to the initiator, or a hang-up for a
     * joiner.
     */
    private boolean mInitiator;
    private String mUserId;
    private String mRoomId;

    private MediaServerStandIn.Session mSession;//与媒体服务器的会话，从connectServer到disconnectRoom
    private MediaStandIn mMedia;//摄像头与点对点连接
    /**
     * Set by requestVideo while waiting for an answer. respondVideo copies it into mPeerId when
     * the peer agrees.
     */
    private int mRequestPeerId = -1;//已请求连接的对方
    /**
     * isRunning is true exactly when this is not -1.
     */
    private int mPeerId = -1;//通话中的对方

    private VideoManager() {
    }

    public static synchronized VideoManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoManager();
        }
        return sInstance;
    }

    /**
     * 通话画面
     */
    public void setContext(VideoView videoView) {
        mVideoView = videoView;
    }

    public void setVideoCallEnable(boolean videoCallEnable) {
        mVideoCallEnable = videoCallEnable;
    }

    public boolean getVideoCallEnable() {
        return mVideoCallEnable;
    }

    /**
     * 新一次通话开始：结束上一次没有挂断的会话，清空上一次的设置和回调
     */
    public void onCreate(Bundle bundle) {
        // The session is closed before the server and user are cleared, so a new call never reuses
        // the previous login.
        closeSession();
        if (mMedia != null) {
            mMedia.stopCamera();
            mMedia = null;
        }
        mServer = null;
        mInitiator = false;
        mUserId = null;
        mRoomId = null;
        mOnCreateRoomCallback = null;
        mOnDestroyRoomCallback = null;
    }

    /**
     * 准备摄像头和画面
     */
    public void initialize() {
        // Reads mVideoCallEnable and mVideoView as they are now, so setVideoCallEnable and
        // setContext must be called before this.
        mMedia = new MediaStandIn(mVideoCallEnable);
        mMedia.attach(mVideoView);
    }

    public void onResume() {
        if (mMedia != null) {
            mMedia.startCamera();
        }
    }

    public void onPause() {
        if (mMedia != null) {
            mMedia.stopCamera();
        }
    }

    /**
     * 画面销毁：离开服务器，释放摄像头，此后不再发出事件和回调
     */
    public void onDestroy() {
        // Logging out first also stops the server listener from reaching the bus once the view is
        // gone.
        closeSession();
        if (mMedia != null) {
            mMedia.stopCamera();
            mMedia = null;
        }
        mVideoView = null;
        mOnCreateRoomCallback = null;
        mOnDestroyRoomCallback = null;
    }

    public void setServer(String server) {
        mServer = server;
    }

    public void setInitiator(boolean initiator) {
        mInitiator = initiator;
    }

    public boolean isInitiator() {
        return mInitiator;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void generateRoomId() {
        // Takes a UUID's 36 characters and removes the 4 hyphens, leaving 32 hex digits. The first
        // 16 become the room id.
        mRoomId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    public void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    /**
     * 登录媒体服务器，结果为LoginEvent（连不上时另有SocketEvent）；已用同一用户登录时为LOCAL_LOGIN_SUCCESS
     */
    public void connectServer() {
        // LOGINING is posted before the reuse check, so it always comes ahead of the result, local
        // or remote.
        BusUtil.post(LoginEvent.LOGINING);
        // An existing login is reused only when both the server and the user match.
        // TextUtils.equals counts two nulls as equal.
        if (mSession != null && mSession.isLoggedIn()
                && TextUtils.equals(mSession.getServer(), mServer) && TextUtils.equals(mSession.getUserId(), mUserId)) {
            BusUtil.post(LoginEvent.LOCAL_LOGIN_SUCCESS);
            return;
        }
        // Any other session is logged out first, whether it is for another user or not yet logged
        // in. This also resets both peer ids.
        closeSession();
        // The call returns at once. The outcome arrives later through mServerListener.
        mSession = MediaServerStandIn.login(mServer, mUserId, mServerListener);
    }

    /**
     * 以generateRoomId生成的id创建房间，结果回调mOnCreateRoomCallback
     */
    public void createRoom() {
        // With no session, nothing happens and neither room callback is invoked.
        if (mSession != null) {
            mSession.createRoom(mRoomId);
        }
    }

    /**
     * 进入setRoomId给出的房间，向房间里的对方请求连接(REQUEST_CONNECT_TO_PEER)
     */
    public void connectRoom() {
        if (mSession != null) {
            mSession.joinRoom(mRoomId);
        }
    }

    /**
     * 挂断：离开房间（对方收到DIS_CONNECT_TO_PEER），回调mOnDestroyRoomCallback；已挂断时什么也不做
     */
    public void disconnectRoom() {
        // After the first hang-up the session is null, so a repeated call neither logs out again
        // nor calls the callback a second time.
        if (mSession == null) {
            return;
        }
        closeSession();
        if (mOnDestroyRoomCallback != null) {
            mOnDestroyRoomCallback.onRoomDestroyed();
        }
    }

    public void switchCamera() {
        if (mMedia != null) {
            mMedia.switchCamera();
        }
    }

    /**
     * 发起者：回调创建房间失败；加入者：没能进入房间（登录失败，或对方已挂断、房间已不在），结束通话
     */
    public void onCreateRoomFailure() {
        // For a joiner, disconnectRoom reaches mOnDestroyRoomCallback only if a session still
        // exists.
        if (!mInitiator) {
            disconnectRoom();
        } else if (mOnCreateRoomCallback != null) {
            mOnCreateRoomCallback.onFailure();
        }
    }

    /**
     * 向对方请求连接
     */
    public void requestVideo(int peerId) {
        // The id is recorded even without a session, so a later respondVideo could still use it.
        mRequestPeerId = peerId;
        if (mSession != null) {
            mSession.requestConnect(peerId);
        }
    }

    /**
     * 同意对方的连接请求，等待对方的offer
     */
    public void allowVideo(int peerId) {
        // The peer counts as in a call from this point, before any offer arrives, so isRunning
        // already returns true.
        mPeerId = peerId;
        if (mSession != null) {
            mSession.allowConnect(peerId);
        }
    }

    /**
     * 拒绝对方的连接请求（已在通话中）
     */
    public void rejectVideo(int peerId) {
        if (mSession != null) {
            mSession.rejectConnect(peerId);
        }
    }

    /**
     * 对方同意了请求：开始连接，把offer发给对方
     */
    public void respondVideo() {
        // With no pending request, or no media, an agreement from the peer is ignored.
        if (mMedia == null || mRequestPeerId == -1) {
            return;
        }
        // mRequestPeerId is left as it is. stopVideo clears both fields when that same peer
        // leaves.
        mPeerId = mRequestPeerId;
        // The offer is posted as an event rather than sent directly. Its text travels as the
        // event's message.
        BusUtil.post(new MediaEvent(MediaEvent.Type.PUSH_CONNECT_MSG, mPeerId, mMedia.createOffer()));
    }

    /**
     * 对方拒绝了请求
     */
    public void rejectedVideo() {
        mRequestPeerId = -1;
    }

    /**
     * 对方离开：结束与它的连接
     */
    public void stopVideo(int peerId) {
        // The two checks are independent. A peer that was requested and then accepted is held in
        // both fields, and both are cleared.
        if (peerId == mRequestPeerId) {
            mRequestPeerId = -1;
        }
        // Only the departure of the peer in the call closes the media connection. Other peers
        // leaving change nothing else.
        if (peerId == mPeerId) {
            mPeerId = -1;
            if (mMedia != null) {
                mMedia.close();
            }
        }
    }

    public void sendToPeer(int peerId, String msg) {
        if (mSession != null) {
            mSession.sendMessage(peerId, msg);
        }
    }

    /**
     * 对方发来的连接消息（offer或answer）；收到offer时把answer发回去。不是offer/answer的消息抛出JSONException
     */
    public void onMessage(String message) throws JSONException {
        // Before initialize or after onDestroy, incoming messages are dropped.
        if (mMedia == null) {
            return;
        }
        // A non-null reply is the answer to an offer. It is addressed to mPeerId, because the
        // message itself carries no sender id.
        String reply = mMedia.onRemoteMessage(message);
        if (reply != null) {
            BusUtil.post(new MediaEvent(MediaEvent.Type.PUSH_CONNECT_MSG, mPeerId, reply));
        }
    }

    /**
     * 是否正与一个对方通话（已同意或已发出连接）
     */
    public boolean isRunning() {
        return mPeerId != -1;
    }

    /**
     * The peer ids are reset and the media connection closed even when there is no session. mMedia
     * and its camera are kept for the next call.
     */
    private void closeSession() {
        if (mSession != null) {
            mSession.logout();
            mSession = null;
        }
        mRequestPeerId = -1;
        mPeerId = -1;
        if (mMedia != null) {
            mMedia.close();
        }
    }

    /**
     * 媒体服务器的回应，转为事件交给VideoView
     */
    private final MediaServerStandIn.Listener mServerListener = new MediaServerStandIn.Listener() {
        @Override
        public void onLoggedIn(int peerId) {
            // The peer id the server assigns is not stored.
            BusUtil.post(LoginEvent.LOGIN_OK);
        }

        @Override
        public void onLoginFailed(boolean unreachable) {
            // An unreachable server produces two events, SocketEvent first and then
            // LOGIN_INNER_FAILED. An authentication failure produces one.
            if (unreachable) {
                BusUtil.post(SocketEvent.CONNECT_MSG_SERVER_FAILED);
                BusUtil.post(LoginEvent.LOGIN_INNER_FAILED);
            } else {
                BusUtil.post(LoginEvent.LOGIN_AUTH_FAILED);
            }
        }

        @Override
        public void onRoomCreated(String roomId) {
            // Unlike most replies, this calls the callback directly on the listener's thread
            // rather than posting to the bus.
            if (mOnCreateRoomCallback != null) {
                mOnCreateRoomCallback.onRoomCreated(roomId);
            }
        }

        @Override
        public void onRoomJoined(String roomId, List<Integer> peerIds) {
            // One connect request is posted for each peer already in the room. An empty room posts
            // nothing, and the joiner waits for a peer to request.
            for (int peerId : peerIds) {
                BusUtil.post(new MediaEvent(MediaEvent.Type.REQUEST_CONNECT_TO_PEER, peerId));
            }
        }

        @Override
        public void onRoomFailed(String roomId) {
            // For a joiner this ends the call through disconnectRoom. For the initiator it reports
            // the failure through mOnCreateRoomCallback.
            onCreateRoomFailure();
        }

        @Override
        public void onPeerJoined(int peerId) {
            // 进入房间的一方会发来连接请求(RECV__CONNECT_TO_PEER)
        }

        @Override
        public void onPeerLeft(int peerId) {
            BusUtil.post(new MediaEvent(MediaEvent.Type.DIS_CONNECT_TO_PEER, peerId));
        }

        @Override
        public void onConnectRequest(int peerId) {
            BusUtil.post(new MediaEvent(MediaEvent.Type.RECV__CONNECT_TO_PEER, peerId));
        }

        @Override
        public void onConnectAllowed(int peerId) {
            BusUtil.post(new MediaEvent(MediaEvent.Type.RESPONCE_CONNECT_TO_PEER, peerId));
        }

        @Override
        public void onConnectRejected(int peerId) {
            BusUtil.post(new MediaEvent(MediaEvent.Type.REJECT_CONNECT_TO_PEER, peerId));
        }

        @Override
        public void onPeerMessage(int peerId, String msg) {
            BusUtil.post(new MediaEvent(MediaEvent.Type.RECV_CONNECT_MSG, peerId, msg));
        }
    };
}
