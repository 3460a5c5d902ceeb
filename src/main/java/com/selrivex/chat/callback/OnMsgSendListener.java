package com.selrivex.chat.callback;

import com.selrivex.chat.entity.Msg;

/**
 * 发送消息的回调
 */
public interface OnMsgSendListener {
    /**
     * @param content 要发送的文本，表情已转换
     */
    void onTextMsgSend(String content);

    /**
     * @param localPath 录音文件的本地路径
     * @param duration  录音时长，单位：秒
     */
    void onAudioMsgSend(String localPath, int duration);

    /**
     * 发送失败的消息确认重发
     */
    void onMsgResend(Msg msg);
}
