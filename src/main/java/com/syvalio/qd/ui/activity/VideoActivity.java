/*
 * Records one video with the JCameraView widget and returns the saved file's path to the caller as
 * VIDEO_FILEPATH with RESULT_OK. initView sets the save folder, recording-only mode and middle
 * quality, and wires the listeners. Open or permission errors show a toast and close the screen.
 * onResume and onPause forward to the view so the camera follows the activity's lifecycle.
 */
package com.syvalio.qd.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import butterknife.BindView;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.syvalio.qd.R;
import com.syvalio.qd.common.FileMgr;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.selrivex.devkit.tool.ToolToast;

public class VideoActivity extends AppBaseActivity {

    @BindView(R.id.jcameraview)
    JCameraView mJCameraView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    public void initView() {
        mJCameraView = (JCameraView) findViewById(R.id.jcameraview);
        // Videos are saved in the folder that FileMgr.getDiskCacheDir returns for "video".
        mJCameraView.setSaveVideoPath(FileMgr.getDiskCacheDir("video"));
        // Only recording is offered, so captureSuccess is left empty.
        mJCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER);
        mJCameraView.setMediaQuality(JCameraView.MEDIA_QUALITY_MIDDLE);
        mJCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                ToolToast.showShort(getApplicationContext(), getString(R.string.open_camera_fail));
                VideoActivity.this.finish();
            }

            @Override
            public void AudioPermissionError() {
                ToolToast.showShort(getApplicationContext(), getString(R.string.no_camera_permissions));
                VideoActivity.this.finish();
            }
        });
        //JCameraView监听
        mJCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
            }

            // url is the recorded file's path; the caller reads it from VIDEO_FILEPATH.
            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                Log.i("CJT", "url = " + url);
                Intent intent = new Intent();
                intent.putExtra("VIDEO_FILEPATH", url);
                VideoActivity.this.setResult(RESULT_OK, intent);
                VideoActivity.this.finish();

            }
        });

        //左边按钮点击事件
        mJCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // The left button cancels: finishing without setResult leaves the result as
                // RESULT_CANCELED, as the error paths above also do.
                VideoActivity.this.finish();
            }
        });
        //右边按钮点击事件
        mJCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // The right button only shows a toast.
                Toast.makeText(VideoActivity.this, "Right", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding keeps the view's camera state in step with the activity.
        mJCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mJCameraView.onPause();
    }
}
