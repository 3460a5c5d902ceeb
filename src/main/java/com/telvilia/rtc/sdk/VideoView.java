/*
 * A GLSurfaceView that ties the video manager to the host's lifecycle and turns bus events into
 * call actions. The constructor gets the manager and hands it this view. onCreate subscribes to
 * the sticky bus, initializes the manager, builds the VideoClient and sets a background image from
 * assets. doEvent unwraps each bus event and posts it to the matching onEventMainThread handler.
 * Those handlers turn call signalling and login results into manager calls. The host must call
 * onCreate first, and onDestroy clears both references; later handlers then return early.
 */
package com.telvilia.rtc.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Toast;

import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.sticky.RxStickyBus;
import com.selrivex.devkit.util.UIUtil;
import com.telvilia.rtc.core.event.LoginEvent;
import com.telvilia.rtc.core.event.MediaEvent;
import com.telvilia.rtc.core.event.SocketEvent;

import java.io.IOException;
import java.io.InputStream;

public class VideoView extends GLSurfaceView {
	public static final String TAG = VideoView.class.getSimpleName();
	public static final boolean DEBUG = false;
	private VideoManager mVideoManager;
	private VideoClient mVideoClient;
	private Toast logToast;

	public VideoClient getVideoClient() {
		return mVideoClient;
	}

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The manager comes from a static accessor, so views share whatever instance it returns.
		mVideoManager = VideoManager.getInstance();
		mVideoManager.setContext(this);
	}

	public final void setVideoCallEnable(boolean videoCallEnable) {
		mVideoManager.setVideoCallEnable(videoCallEnable);
	}

	public final void onCreate(Bundle bundle) {
		// The subscription is keyed on this view, the same key onDestroy passes to unregister.
		RxStickyBus.getDefault().subscribeSticky(this, new RxStickyBus.Callback<Event>() {
			@Override
			public void onEvent(Event t) {
				doEvent(t);
			}
		});
		mVideoManager.onCreate(bundle);
		mVideoManager.initialize();
		// Before onCreate and after onDestroy, getVideoClient returns null.
		mVideoClient = new VideoClient(mVideoManager);
		AssetManager as = getContext().getAssets();
		try {
			// The inner finally closes the stream even if decoding throws. A missing asset is only
			// printed, and the view keeps no placeholder background.
			InputStream is = as.open("bg.png");
			try {
				setBackgroundDrawable(Drawable.createFromStream(is, "bg"));
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The payload's runtime type picks the handler, and any other payload is dropped. Each branch
	 * copies the payload into a final local so the anonymous Runnable can capture it.
	 */
	private void doEvent(Event event) {
		final Object d = event.getData();
		if (d instanceof MediaEvent) {
			final MediaEvent evt = (MediaEvent) d;
			UIUtil.postTaskSafely(new Runnable() {
				@Override
				public void run() {
					VideoView.this.onEventMainThread(evt);
				}
			});
		} else if (d instanceof LoginEvent) {
			final LoginEvent evt = (LoginEvent) d;
			UIUtil.postTaskSafely(new Runnable() {
				@Override
				public void run() {
					VideoView.this.onEventMainThread(evt);
				}
			});
		} else if (d instanceof SocketEvent) {
			final SocketEvent evt = (SocketEvent) d;
			UIUtil.postTaskSafely(new Runnable() {
				@Override
				public void run() {
					VideoView.this.onEventMainThread(evt);
				}
			});
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// This guard lets a resume after onDestroy skip the released manager.
		if (mVideoManager != null) {
			mVideoManager.onResume();
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (mVideoManager != null) {
			mVideoManager.onPause();
		}
	}

	public final void onDestroy() {
		// Runnables already posted may still run after this. The null checks at the top of the
		// handlers make them return once the manager is cleared below.
		RxStickyBus.getDefault().unregister(this);
		mVideoManager.onDestroy();
		mVideoClient = null;
		mVideoManager = null;
	}

	// MediaEvent
	public void onEventMainThread(MediaEvent event) {
		if (mVideoManager == null) {
			return;
		}
		// These defaults stand only when event is null.
		int peerId = -1;
		String message = "";
		if (event != null) {
			peerId = event.getPeerId();
			message = event.getMsg();
		}
		switch (event.getEvent()) {
			case REQUEST_CONNECT_TO_PEER:
				if (mVideoManager.getVideoCallEnable()) {
					// Resource 0 removes the asset placeholder, but only when video calls are
					// enabled.
					setBackgroundResource(0);
				}
				mVideoManager.requestVideo(peerId);
				logAndToast("MediaEvent:REQUEST_CONNECT_TO_PEER, peer_id:" + peerId);
				break;
			case RECV__CONNECT_TO_PEER:
				if (mVideoManager.getVideoCallEnable()) {
					setBackgroundResource(0);
				}
				// An incoming request is rejected if a call is already running and allowed
				// otherwise. For example, if peer 7 asks mid-call, rejectVideo(7) is called.
				if (mVideoManager.isRunning()) {
					mVideoManager.rejectVideo(peerId);
					logAndToast("MediaEvent:RECV__CONNECT_TO_PEER(RejectVideo), peer_id:" + peerId);
				} else {
					mVideoManager.allowVideo(peerId);
					logAndToast("MediaEvent:RECV__CONNECT_TO_PEER(AllowVideo), peer_id:" + peerId);
				}
				break;
			case RESPONCE_CONNECT_TO_PEER:
				if (mVideoManager.getVideoCallEnable()) {
					setBackgroundResource(0);
				}
				// respondVideo takes no peer id, so peerId here is only logged.
				mVideoManager.respondVideo();
				logAndToast("MediaEvent:RESPONCE_CONNECT_TO_PEER, peer_id:" + peerId);
				break;
			case REJECT_CONNECT_TO_PEER:
				mVideoManager.rejectedVideo();
				logAndToast("MediaEvent:REJECT_CONNECT_TO_PEER, peer_id:" + peerId);
				break;
			case DIS_CONNECT_TO_PEER:
				mVideoManager.stopVideo(peerId);
				logAndToast("MediaEvent:DIS_CONNECT_TO_PEER, peer_id:" + peerId);
				break;
			case PUSH_CONNECT_MSG:
				// PUSH sends an outgoing message to the peer. RECV below hands incoming text to
				// the manager.
				mVideoManager.sendToPeer(peerId, message);
				logAndToast("MediaEvent:PUSH_CONNECT_MSG, peer_id:" + peerId);
				break;
			case RECV_CONNECT_MSG:
				try {
					mVideoManager.onMessage(message);
					logAndToast("MediaEvent:RECV_CONNECT_MSG, peer_id:" + peerId);
				} catch (Exception e) {
					// malformed messages are ignored
				}
				break;
		}
	}

	// LoginEvent
	public void onEventMainThread(LoginEvent event) {
		if (mVideoManager == null) {
			return;
		}
		// LOCAL_LOGIN_SUCCESS falls through into LOGIN_OK. The initiator creates the room and any
		// other side joins one. Both failure constants report a room creation failure, and
		// unlisted constants are ignored.
		switch (event) {
			case LOGINING:
				logAndToast("LoginEvent:LOGINING");
				break;
			case LOCAL_LOGIN_SUCCESS:
			case LOGIN_OK:
				logAndToast("LoginEvent:LOGIN_OK");
				if (mVideoManager.isInitiator()) {
					mVideoManager.createRoom();
				} else {
					mVideoManager.connectRoom();
				}
				break;
			case LOGIN_AUTH_FAILED:
			case LOGIN_INNER_FAILED:
				logAndToast("LoginEvent:LOGIN_INNER_FAILED");
				mVideoManager.onCreateRoomFailure();
				break;
		}
	}

	// SocketEvent
	public void onEventMainThread(SocketEvent event) {
		// This handler never touches the manager, so it needs no null guard. Only the
		// message-server connection failure is handled.
		switch (event) {
			case CONNECT_MSG_SERVER_FAILED:
				logAndToast("SocketEvent:CONNECT_MSG_SERVER_FAILED");
				break;
		}
	}

	private void logAndToast(String msg) {
	}

}
