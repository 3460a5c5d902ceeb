package com.selrivex.chat.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * 按住说话：hold the record button to record with MediaRecorder into the app cache, release to
 * finish, slide up out of the button and release to cancel. While recording, a hint overlay sits
 * in the middle of the root view. Every callback runs on the main thread.
 */
public class AudioRecorderPanel {

    /**
     * Recordings shorter than this are dropped as too short.
     */
    private static final int MIN_DURATION_MS = 1000;

    public enum RecordState {
        RECORDING,   //录音中
        TO_CANCEL,   //松开手指将取消
        SUCCESS,     //录音完成
        CANCEL,      //已取消
        FAIL         //录音失败或太短
    }

    public interface OnRecordListener {
        /**
         * @param localPath 录音文件
         * @param duration  时长，单位：秒
         */
        void onRecordSuccess(String localPath, int duration);

        /**
         * @param msg 给用户看的失败原因
         */
        void onRecordFail(String msg);

        void onRecordStateChanged(RecordState state);
    }

    private final Context mContext;
    private OnRecordListener mRecordListener;
    private View mRootView;
    private View mAttachedButton;
    private TextView mRecordButton;
    private CharSequence mButtonText;
    private TextView mHintView;

    private MediaRecorder mRecorder;
    private File mAudioFile;
    private long mStartTime;
    private boolean mToCancel;

    public AudioRecorderPanel(Context context) {
        mContext = context;
    }

    public void setRecordListener(OnRecordListener listener) {
        mRecordListener = listener;
    }

    /**
     * Starts handling touches on recordButton. The overlay goes into rootView when it is a
     * ViewGroup.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void attach(View rootView, View recordButton) {
        deAttach();
        mRootView = rootView;
        mRecordButton = recordButton instanceof TextView ? (TextView) recordButton : null;
        if (mRecordButton != null) {
            mButtonText = mRecordButton.getText();
        }
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        startRecord();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (mRecorder != null) {
                            // Above the button's top edge means the finger slid up to cancel.
                            setToCancel(event.getY() < 0);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.setPressed(false);
                        if (mRecorder != null) {
                            if (mToCancel) {
                                cancelRecord();
                            } else {
                                finishRecord();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        cancelRecord();
                        return true;
                }
                return false;
            }
        });
        mAttachedButton = recordButton;
    }

    /**
     * Stops handling touches on the record button; a recording in progress is cancelled.
     */
    public void deAttach() {
        cancelRecord();
        if (mAttachedButton != null) {
            mAttachedButton.setOnTouchListener(null);
            mAttachedButton.setPressed(false);
        }
        mAttachedButton = null;
        mRecordButton = null;
        mRootView = null;
    }

    private void startRecord() {
        if (mRecorder != null) {
            return;
        }
        File dir = new File(mContext.getCacheDir(), "audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mAudioFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        MediaRecorder recorder = new MediaRecorder();
        try {
            // The file is made here, so it exists even if the recorder writes nothing into it.
            mAudioFile.createNewFile();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(mAudioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // No microphone, or the RECORD_AUDIO permission is missing.
            recorder.release();
            mAudioFile.delete();
            mAudioFile = null;
            notifyState(RecordState.FAIL);
            if (mRecordListener != null) {
                mRecordListener.onRecordFail("录音失败，请检查录音权限");
            }
            return;
        }
        mRecorder = recorder;
        mStartTime = SystemClock.elapsedRealtime();
        mToCancel = false;
        if (mRecordButton != null) {
            mRecordButton.setText("松开 结束");
        }
        showHint("手指上滑，取消发送");
        notifyState(RecordState.RECORDING);
    }

    private void setToCancel(boolean toCancel) {
        if (toCancel == mToCancel) {
            return;
        }
        mToCancel = toCancel;
        showHint(toCancel ? "松开手指，取消发送" : "手指上滑，取消发送");
        notifyState(toCancel ? RecordState.TO_CANCEL : RecordState.RECORDING);
    }

    /**
     * Stops the recorder and reports the file, or "too short" for less than a second.
     */
    private void finishRecord() {
        long durationMs = SystemClock.elapsedRealtime() - mStartTime;
        File file = mAudioFile;
        boolean stopped = stopRecorder();
        if (!stopped) {
            file.delete();
            notifyState(RecordState.FAIL);
            if (mRecordListener != null) {
                mRecordListener.onRecordFail("录音失败");
            }
        } else if (durationMs < MIN_DURATION_MS) {
            file.delete();
            notifyState(RecordState.FAIL);
            if (mRecordListener != null) {
                mRecordListener.onRecordFail("说话时间太短");
            }
        } else {
            notifyState(RecordState.SUCCESS);
            if (mRecordListener != null) {
                // Rounded to whole seconds: 1.4 s gives 1, 1.6 s gives 2.
                int duration = (int) ((durationMs + 500) / 1000);
                mRecordListener.onRecordSuccess(file.getAbsolutePath(), duration);
            }
        }
    }

    private void cancelRecord() {
        if (mRecorder == null) {
            return;
        }
        File file = mAudioFile;
        stopRecorder();
        file.delete();
        notifyState(RecordState.CANCEL);
    }

    /**
     * Releases the recorder and resets the button and overlay. Returns false when stop() failed,
     * which MediaRecorder does when no data was recorded.
     */
    private boolean stopRecorder() {
        boolean ok = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        mRecorder.release();
        mRecorder = null;
        mAudioFile = null;
        mToCancel = false;
        if (mRecordButton != null) {
            mRecordButton.setText(mButtonText);
        }
        hideHint();
        return ok;
    }

    private void showHint(String text) {
        if (!(mRootView instanceof ViewGroup)) {
            return;
        }
        if (mHintView == null) {
            mHintView = new TextView(mContext);
            mHintView.setTextColor(Color.WHITE);
            mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mHintView.setBackgroundColor(0xB0000000);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    mContext.getResources().getDisplayMetrics());
            mHintView.setPadding(padding, padding, padding, padding);
            mHintView.setGravity(Gravity.CENTER);
        }
        if (mHintView.getParent() == null) {
            ((ViewGroup) mRootView).addView(mHintView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Red while releasing would cancel, so the two hints are told apart at a glance.
        mHintView.setBackgroundColor(mToCancel ? 0xC0C62828 : 0xB0000000);
        mHintView.setText(text);
    }

    private void hideHint() {
        if (mHintView != null && mHintView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mHintView.getParent()).removeView(mHintView);
        }
    }

    private void notifyState(RecordState state) {
        if (mRecordListener != null) {
            mRecordListener.onRecordStateChanged(state);
        }
    }
}
