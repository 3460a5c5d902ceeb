/*
 * Plays the video at the "url" extra in a VideoView with a standard MediaController and starts
 * playback at once. The controller's key handling also finishes the activity when Back is pressed
 * while it receives key events. onDestroy suspends the view before the base class tears down.
 */
package com.syvalio.qd.ui.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;

import com.syvalio.qd.R;
import com.syvalio.qd.ui.base.AppBaseActivity;

/**
 * 视频播放
 */
public class PlayVideoActivity extends AppBaseActivity {

    @BindView(R.id.video_view)
    VideoView mVideoView;
    private MediaController mMediaController;


    @Override
    public int getLayoutId() {
        return R.layout.activity_play_video;
    }

    @Override
    public void initView() {
        String url = getIntent().getExtras().getString("url");
        mMediaController = new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back is checked here because the controller receives key events while shown. The
                // activity is finished, but the event is still passed on to the default handling
                // below.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                    ((Activity) getContext()).finish();
                }
                return super.dispatchKeyEvent(event);
            }
        };
        mVideoView.setMediaController(mMediaController);
        // The controller and the view are linked both ways, so the controller's buttons drive this
        // VideoView.
        mMediaController.setMediaPlayer(mVideoView);
        mVideoView.setVideoPath(url);
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            // 停止播放和回收播放器资源。
            mVideoView.suspend();
        }
        // suspend runs before super.onDestroy, while the view is still bound.
        super.onDestroy();
    }

}
