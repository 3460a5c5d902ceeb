/*
 * A plain stand-in, for this build, for the camera and the peer-to-peer media connection behind
 * com.telvilia.rtc.sdk.VideoManager. There is no camera, no microphone and no media transport here: the "connection" is
 * an offer/answer handshake of small JSON messages ({"type":"offer"|"answer","sdp":...}) that VideoManager passes to the
 * peer through the media server (MediaServerStandIn), after which both ends count as connected. The video surface is
 * given a renderer that only paints one flat colour for the state: dark grey while alone, teal once connected to the
 * peer in a video call (the "remote video"), black in an audio-only call. There is no camera to start, stop or
 * switch, so those calls do nothing.
 */
package com.telvilia.rtc.stub;

import android.opengl.GLSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class MediaStandIn {
    private final boolean mVideo;
    private final String mLocalSdp = "v=0 o=- " + UUID.randomUUID() + " stand-in";
    private GLSurfaceView mView;
    private volatile boolean mConnected;

    /**
     * video: a video call (camera and remote video), else audio only.
     */
    public MediaStandIn(boolean video) {
        mVideo = video;
    }

    /**
     * Gives the surface its renderer; call once per surface, before the surface's onResume.
     */
    public void attach(GLSurfaceView view) {
        mView = view;
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                gl.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                if (!mVideo) {
                    gl.glClearColor(0f, 0f, 0f, 1f);
                } else if (mConnected) {
                    gl.glClearColor(0f, 0.4f, 0.4f, 1f);
                } else {
                    gl.glClearColor(0.2f, 0.2f, 0.2f, 1f);
                }
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            }
        });
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    public void switchCamera() {
    }

    /**
     * The offer to send to the peer.
     */
    public String createOffer() {
        return description("offer");
    }

    /**
     * Takes a message from the peer: an offer gives the answer to send back, an answer gives null; either connects.
     * A message that is no offer or answer throws JSONException.
     */
    public String onRemoteMessage(String msg) throws JSONException {
        JSONObject json = new JSONObject(msg);
        String type = json.getString("type");
        json.getString("sdp");
        if ("offer".equals(type)) {
            setConnected(true);
            return description("answer");
        } else if ("answer".equals(type)) {
            setConnected(true);
            return null;
        }
        throw new JSONException("not an offer or answer: " + type);
    }

    /**
     * Ends the connection.
     */
    public void close() {
        setConnected(false);
    }

    private void setConnected(boolean connected) {
        mConnected = connected;
        if (mView != null) {
            mView.requestRender();
        }
    }

    private String description(String type) {
        try {
            return new JSONObject().put("type", type).put("sdp", mLocalSdp).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
