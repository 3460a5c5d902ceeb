/*
 * A DownloadListener1 whose five callbacks each only write a fixed debug line through TLog. It
 * starts, retries, connects, reports progress and ends without acting on any argument, so
 * subclasses can override just the callbacks they need and keep logging for the rest.
 */
package com.syvalio.qd.download;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.selrivex.devkit.util.TLog;

public class DownloadListenerExt extends DownloadListener1 {
    @Override
    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
        TLog.d("taskStart....");
    }

    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {
        TLog.d("retry....");
    }

    @Override
    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
        TLog.d("connected....");
    }

    /**
     * The offsets are ignored, so no progress amount is logged or reported.
     */
    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {
        TLog.d("progress....");
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
        TLog.d("taskEnd....");
    }
}
