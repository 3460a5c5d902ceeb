package com.selrivex.chat.callback;

/**
 * 附件上传/下载进度（只有MsgItemInjector的一个字段用到这个类型）
 */
public interface OnProgressCallBack {
}
