/*
 * Shows one file's download, with its icon, name, size and progress, and lets the user pause and
 * resume it. initView reads the file details from the intent, gets the matching okdownload task
 * from DownloadController, sets the progress bar from the task's saved status and enqueues the
 * task with mDownloadListener. The operation button and that listener share m_nOperation: the
 * button pauses by cancelling the task and resumes by enqueuing it again. The listener resets the
 * state when the task starts, moves to idle when the download ends for any reason but a cancel,
 * and pushes progress to the bar.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.syvalio.qd.R;
import com.syvalio.qd.constant.MineType;
import com.syvalio.qd.download.DownloadController;
import com.syvalio.qd.download.DownloadListenerExt;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolNumber;
import com.selrivex.devkit.util.TLog;

public class DownloadActivity extends AppBaseActivity {

    @BindView(R.id.iv_icon)
    ImageView m_ivIcon;

    @BindView(R.id.tv_name)
    TextView m_tvName;

    @BindView(R.id.tv_size)
    TextView m_tvSize;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.tv_operation)
    TextView m_tvOperation;

    @BindView(R.id.tv_delete)
    TextView m_tvDelete;

    /**
     * Button state: OPERATION_DOWNLOAD while downloading, OPERATION_PAUSE after a pause, and
     * OPERATION_IDLE once the task has ended for a reason other than cancel.
     */
    private int m_nOperation;
    private DownloadTask mDownloadTask;
    /**文件id */
    private String m_strFileId;
    /**文件路径 */
    private String m_strFilePath;
    /**文件名 */
    private String m_strFileName;
    /**文件类型 */
    private int m_nFileMime;
    /**文件大小 */
    private double m_dbFileSize;

    /***** 文件操作开始 *****/
    /**空闲 */
    private static final int OPERATION_IDLE = 0;
    /**下载*/
    private static final int OPERATION_DOWNLOAD = 1;
    /**暂停*/
    private static final int OPERATION_PAUSE = 2;

    @Override
    public void initView() {
        // Starts in the download state because the task is enqueued at the end of this method.
        m_nOperation = OPERATION_DOWNLOAD;
        m_strFileId = getIntent().getStringExtra("id");
        m_strFilePath = getIntent().getStringExtra("filePath");
        m_strFileName = getIntent().getStringExtra("fileName");
        // Mime defaults to 4 and size to 0.00 when the intent lacks them. The size is shown as the
        // raw double, so 1.5 displays "1.5" and a missing size displays "0.0".
        m_nFileMime = getIntent().getIntExtra("mime", 4);
        m_dbFileSize = getIntent().getDoubleExtra("size", 0.00);


        mDownloadTask        = DownloadController.getDownloadTask(m_strFileId, m_strFilePath, m_strFileName);
        MineType.setCover(m_nFileMime, m_ivIcon);
        m_tvName.setText(m_strFileName);
        m_tvSize.setText(String.valueOf(m_dbFileSize));

        // Sets the bar before enqueuing. A completed task shows 100, and a pending one shows its
        // saved breakpoint progress, or 0 when nothing is stored. A running or idle task leaves
        // the bar as it is.
        StatusUtil.Status status = StatusUtil.getStatus(mDownloadTask);
        if (status == StatusUtil.Status.COMPLETED){
            mProgressBar.setProgress(100);
        } else if (status == StatusUtil.Status.PENDING) {
            BreakpointInfo info = OkDownload.with().breakpointStore().get(mDownloadTask.getId());
            if (info == null){
                mProgressBar.setProgress(0);
            } else {
                mProgressBar.setProgress(ToolNumber.getPercent(info.getTotalOffset(), info.getTotalLength()));
            }
        } else if (status == StatusUtil.Status.RUNNING) {
        } else if (status == StatusUtil.Status.IDLE) {
        }
        // The task is enqueued whatever its status, with the same listener instance that resume
        // uses.
        DownloadController.getInstance().enqueueTaskWithUnifiedListener(mDownloadTask, mDownloadListener);
    }


    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        event.getCode();
    }

    @OnClick({R.id.tv_operation, R.id.tv_delete})
    public void onClientEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_operation:
                // Pausing switches the text to continue, shows delete and cancels the task; the
                // listener then sees a CANCELED end and keeps this state. Any other state resumes
                // by enqueuing the task again.
                if (m_nOperation == OPERATION_DOWNLOAD){
                    m_nOperation = OPERATION_PAUSE;
                    m_tvOperation.setText(R.string.continue_download);
                    m_tvDelete.setVisibility(View.VISIBLE);
                    if (mDownloadTask != null){
                        mDownloadTask.cancel();
                    }
                } else{
                    m_nOperation = OPERATION_DOWNLOAD;
                    m_tvOperation.setText(R.string.pause);
                    m_tvDelete.setVisibility(View.GONE);
                    if (mDownloadTask != null){
                        DownloadController.getInstance().enqueueTaskWithUnifiedListener(mDownloadTask, mDownloadListener);
                    }
                }
                break;
            case R.id.tv_delete:
                break;
        }
    }


    private DownloadListenerExt mDownloadListener = new DownloadListenerExt() {
        @Override
        public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
            super.taskStart(task, model);
            TLog.d("taskStart....");
            // Every UI update in these callbacks checks isDestroyed first, because callbacks can
            // arrive after the activity is gone.
            if (!isDestroyed()){
                m_nOperation = OPERATION_DOWNLOAD;
                m_tvOperation.setText(R.string.pause);
                m_tvDelete.setVisibility(View.GONE);
                mProgressBar.setProgress(0);
            }
        }

        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
            super.taskEnd(task, cause, realCause, model);
            TLog.d("taskEnd....");
            if (!isDestroyed() && cause != EndCause.CANCELED){
                // Runs for any end cause except a cancel (pause). The operation button is hidden
                // and only delete stays visible.
                m_nOperation = OPERATION_IDLE;
                m_tvOperation.setVisibility(View.GONE);
                m_tvDelete.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void progress(DownloadTask task, long currentOffset, long totalLength) {
            super.progress(task, currentOffset, totalLength);
            // The percent comes from ToolNumber.getPercent and is logged with the raw offsets
            // before it is applied.
            int percent = ToolNumber.getPercent(currentOffset, totalLength);
            TLog.d("progress...." + percent + ", " + currentOffset + ", " + totalLength);
            if (!isDestroyed()){
                mProgressBar.setProgress(percent);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_download;
    }

}
