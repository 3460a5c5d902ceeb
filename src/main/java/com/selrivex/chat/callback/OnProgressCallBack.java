package com.selrivex.chat.callback;

import com.garrevo.core.IMMsg;

/**
 * 附件上传/下载进度（IMMsg.Now / IMMsg.Max）
 */
public interface OnProgressCallBack {
    void onProgress(IMMsg msg, long now, long max);
}
