/*
 * Contract for chat message entities: access to the wrapped IMMsg plus playback, time-label and
 * download-state flags, with download states as plain int constants.
 */
package com.selrivex.chat.entity;

import com.garrevo.core.IMMsg;

public interface Msg {
    int DOWNLOAD_STATE_DEFAULT = 0;
    int DOWNLOAD_STATE_LOADING = 1;
    int DOWNLOAD_STATE_FAILED = 2;

    IMMsg getMsg();

    String getCreateTime();

    boolean isPlaying();

    void setPlaying(boolean playing);

    boolean isShowTime();

    void setShowTime(boolean showTime);

    int getDownloadState();

    void setDownloadState(int downloadState);
}
