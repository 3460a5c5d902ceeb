/*
 * A plain stand-in, for this build, for the video call media server that com.telvilia.rtc.sdk.VideoManager talks to.
 * The media server is not rebuilt here: this is a small room registry inside the app's process. Servers are told apart
 * by the address the app was given (LoginInfo.m_strAVServer), so every session logged in with the same address, in this
 * JVM, shares its rooms. What it does is what VideoManager needs from a server:
 *   login(server, userId, listener) -> a Session with a peer id of its own (onLoggedIn), or onLoginFailed(true) for an
 *                                      empty server address (nothing to connect to), onLoginFailed(false) for an empty
 *                                      user id (refused);
 *   createRoom(id)                  -> onRoomCreated(id), or onRoomFailed(id) when the id is taken;
 *   joinRoom(id)                    -> onRoomJoined(id, the peers already in it), and onPeerJoined(peer) to each of them;
 *                                      onRoomFailed(id) when there is no such room (everybody left);
 *   requestConnect / allowConnect / rejectConnect / sendMessage(peer, ...)
 *                                   -> relayed to that peer, when it is in the same room, as onConnectRequest /
 *                                      onConnectAllowed / onConnectRejected / onPeerMessage;
 *   leaveRoom() or logout()         -> onPeerLeft(peer) to those still in the room; an empty room is gone.
 * Every listener call is posted to the main looper (as a socket client hands its replies to the UI thread), and none
 * is made to a session that has logged out. No media flows through it; see MediaStandIn for the peer connection.
 */
package com.telvilia.rtc.stub;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaServerStandIn {

    public interface Listener {
        void onLoggedIn(int peerId);

        /**
         * unreachable: no server to connect to; false: the server refused the login.
         */
        void onLoginFailed(boolean unreachable);

        void onRoomCreated(String roomId);

        void onRoomJoined(String roomId, List<Integer> peerIds);

        void onRoomFailed(String roomId);

        void onPeerJoined(int peerId);

        void onPeerLeft(int peerId);

        void onConnectRequest(int peerId);

        void onConnectAllowed(int peerId);

        void onConnectRejected(int peerId);

        void onPeerMessage(int peerId, String msg);
    }

    /** server address -> room id -> the sessions in the room by peer id; guarded by the class */
    private static final Map<String, Map<String, Map<Integer, Session>>> sServers = new HashMap<>();
    private static int sNextPeerId = 1;

    private MediaServerStandIn() {
    }

    public static synchronized Session login(String server, String userId, Listener listener) {
        Session session = new Session(server, userId, listener);
        if (TextUtils.isEmpty(server)) {
            session.mClosed = true;
            deliver(() -> listener.onLoginFailed(true));
        } else if (TextUtils.isEmpty(userId)) {
            session.mClosed = true;
            deliver(() -> listener.onLoginFailed(false));
        } else {
            session.mPeerId = sNextPeerId++;
            final int peerId = session.mPeerId;
            session.deliver(() -> listener.onLoggedIn(peerId));
        }
        return session;
    }

    private static void deliver(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }

    private static Map<String, Map<Integer, Session>> rooms(String server) {
        Map<String, Map<Integer, Session>> rooms = sServers.get(server);
        if (rooms == null) {
            rooms = new HashMap<>();
            sServers.put(server, rooms);
        }
        return rooms;
    }

    public static final class Session {
        private final String mServer;
        private final String mUserId;
        private final Listener mListener;
        private int mPeerId = -1;
        private String mRoomId;
        /** logged out, or the login failed: nothing more is delivered */
        private volatile boolean mClosed;

        private Session(String server, String userId, Listener listener) {
            mServer = server;
            mUserId = userId;
            mListener = listener;
        }

        public String getServer() {
            return mServer;
        }

        public String getUserId() {
            return mUserId;
        }

        public boolean isLoggedIn() {
            return !mClosed && mPeerId != -1;
        }

        public void createRoom(String roomId) {
            synchronized (MediaServerStandIn.class) {
                Map<String, Map<Integer, Session>> rooms = rooms(mServer);
                if (rooms.containsKey(roomId)) {
                    deliver(() -> mListener.onRoomFailed(roomId));
                    return;
                }
                leaveRoom();
                Map<Integer, Session> members = new LinkedHashMap<>();
                members.put(mPeerId, this);
                rooms.put(roomId, members);
                mRoomId = roomId;
                deliver(() -> mListener.onRoomCreated(roomId));
            }
        }

        public void joinRoom(String roomId) {
            synchronized (MediaServerStandIn.class) {
                Map<Integer, Session> members = rooms(mServer).get(roomId);
                if (members == null) {
                    deliver(() -> mListener.onRoomFailed(roomId));
                    return;
                }
                if (roomId.equals(mRoomId)) {
                    return;
                }
                leaveRoom();
                final List<Integer> peers = new ArrayList<>(members.keySet());
                for (Session other : members.values()) {
                    other.deliver(() -> other.mListener.onPeerJoined(mPeerId));
                }
                members.put(mPeerId, this);
                mRoomId = roomId;
                deliver(() -> mListener.onRoomJoined(roomId, peers));
            }
        }

        public void requestConnect(int peerId) {
            Session peer = peer(peerId);
            if (peer != null) {
                peer.deliver(() -> peer.mListener.onConnectRequest(mPeerId));
            }
        }

        public void allowConnect(int peerId) {
            Session peer = peer(peerId);
            if (peer != null) {
                peer.deliver(() -> peer.mListener.onConnectAllowed(mPeerId));
            }
        }

        public void rejectConnect(int peerId) {
            Session peer = peer(peerId);
            if (peer != null) {
                peer.deliver(() -> peer.mListener.onConnectRejected(mPeerId));
            }
        }

        public void sendMessage(int peerId, String msg) {
            Session peer = peer(peerId);
            if (peer != null) {
                peer.deliver(() -> peer.mListener.onPeerMessage(mPeerId, msg));
            }
        }

        public void leaveRoom() {
            synchronized (MediaServerStandIn.class) {
                if (mRoomId == null) {
                    return;
                }
                Map<String, Map<Integer, Session>> rooms = rooms(mServer);
                String roomId = mRoomId;
                Map<Integer, Session> members = rooms.get(roomId);
                mRoomId = null;
                members.remove(mPeerId);
                if (members.isEmpty()) {
                    rooms.remove(roomId);
                }
                for (Session other : members.values()) {
                    other.deliver(() -> other.mListener.onPeerLeft(mPeerId));
                }
            }
        }

        public void logout() {
            leaveRoom();
            mClosed = true;
        }

        /** the session with this peer id in this session's room, or null */
        private Session peer(int peerId) {
            synchronized (MediaServerStandIn.class) {
                if (mRoomId == null) {
                    return null;
                }
                return rooms(mServer).get(mRoomId).get(peerId);
            }
        }

        private void deliver(Runnable call) {
            MediaServerStandIn.deliver(() -> {
                if (!mClosed) {
                    call.run();
                }
            });
        }
    }
}
