package com.selrivex.chat.callback;

import com.garrevo.core.IMMsg;

/**
 * 附件下载。FileLoader 在它的工作线程上调用，实现要阻塞到下载结束。
 */
public interface OnDownloadListener {
    /**
     * @return 下载好的本地路径，失败时返回 "" 或 null
     */
    String onDownload(IMMsg msg);
}
