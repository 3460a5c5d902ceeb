/*
 * Wraps OkDownload's UnifiedListenerManager behind one lazily created instance, so callers enqueue
 * and cancel tasks with their listeners registered through a single manager. getDownloadTask
 * builds a task that saves into the "teamFile" cache directory under the name teamId_originName,
 * and returns a matching task the dispatcher already holds when there is one. Enqueueing registers
 * auto-removal and attaches the listener before the task starts; cancelling undoes both before
 * cancelling the task.
 */
package com.syvalio.qd.download;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.UnifiedListenerManager;
import com.syvalio.qd.common.FileMgr;

public class DownloadController {
    private static DownloadController instance;
    private UnifiedListenerManager mManager;

    private DownloadController() {
        mManager = new UnifiedListenerManager();
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static DownloadController getInstance() {
        if (instance == null) {
            instance = new DownloadController();
        }

        return instance;
    }

    public void enqueueTaskWithUnifiedListener(DownloadTask task, DownloadListener listener) {
        // Registers the task id for auto-removal so the attached listener is dropped from the
        // manager once the task ends.
        mManager.addAutoRemoveListenersWhenTaskEnd(task.getId());
        mManager.attachListener(task, listener);
        mManager.enqueueTaskWithUnifiedListener(task, listener);
    }

    public void cancelTask(DownloadTask task) {
        // Clears the auto-removal entry and detaches the listener by task id before cancelling, so
        // the manager keeps no listener for this task.
        mManager.removeAutoRemoveListenersWhenTaskEnd(task.getId());
        mManager.detachListener(task.getId());
        task.cancel();
    }

    public static DownloadTask getDownloadTask(String teamId, String filePath, String originName) {
        // For teamId "t1" and originName "a.pdf" the file is named "t1_a.pdf"; progress callbacks
        // come at most once every 100 ms.
        DownloadTask task = new DownloadTask.Builder(filePath, FileMgr.getDiskCacheDir("teamFile"),
                teamId + "_" + originName)
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(false)//已下载完成时也不跳过下载
                .build();

        // If an equivalent task is already known to the dispatcher, that task is returned and the
        // newly built one is discarded, so callers share one download.
        DownloadTask sameTask = OkDownload.with().downloadDispatcher().findSameTask(task);
        if(sameTask!=null){
            return sameTask;
        }
        return task;
    }
}
