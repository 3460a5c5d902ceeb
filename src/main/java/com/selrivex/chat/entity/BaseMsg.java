/*
 * Shared mutable view state for chat messages: time-label visibility, playback flag, download
 * state, a type value and a checked flag. Subclasses supply the wrapped IMMsg and the creation
 * time. downloadState starts at 0, which equals Msg.DOWNLOAD_STATE_DEFAULT.
 */
package com.selrivex.chat.entity;

import java.io.Serializable;

public abstract class BaseMsg implements Msg, Serializable {

    private boolean showTime;
    private boolean isPlaying;
    private int downloadState;
    /**
     * Defaults to 0 until setmType is called; no value has a meaning within this class.
     */
    protected int mType = 0;
    protected boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public boolean isShowTime() {
        return showTime;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    @Override
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    @Override
    public int getDownloadState() {
        return downloadState;
    }

    @Override
    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
