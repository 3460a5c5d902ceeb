/*
 * Downloads message attachments on a background pool and asks the chat client to redraw the
 * affected item. init() must supply a client before results can be reported. downLoad() passes the
 * attachment to the client's download listener off the calling thread, stores the returned local
 * path on the message, and posts the outcome to CHandler, which calls notifyItemChanged. release()
 * clears the shared client and handler, so later and in-flight results are dropped.
 */
package com.selrivex.chat.download;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garrevo.core.IMMsg;
import com.selrivex.chat.ChatClient;
import com.selrivex.chat.entity.Msg;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileLoader {

    private static final int LOAD_SUCCESS = 1;
    private static final int LOAD_FAILURE = 2;

    private volatile ChatClient mChatClient;
    private volatile CHandler mHandler;
    /**
     * The work queue is unbounded, so the pool never grows past its one core thread and downloads
     * run one at a time in submission order.
     */
    private ExecutorService mExecutor = new ThreadPoolExecutor(1, 5, 2, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
    private static final FileLoader instance = new FileLoader();

    private FileLoader() {
    }

    public void release() {
        mChatClient = null;
        mHandler = null;
    }

    public void init(ChatClient client) {
        mChatClient = client;
        // The no-argument Handler constructor binds to the Looper of the thread running init(), so
        // item refreshes are delivered on that thread.
        mHandler = new CHandler(mChatClient);
    }

    public static final FileLoader getInstance() {
        return instance;
    }

    public void downLoad(Msg data) {
        IMMsg msg = data.getMsg();
        if (TextUtils.isEmpty(msg.attachufl)) {
            msg.m_strAttachLocal = "";
            data.setDownloadState(Msg.DOWNLOAD_STATE_FAILED);
            // Before init() or after release() there is no handler and no refresh is posted.
            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(LOAD_FAILURE, data));
            }
        } else if (!mExecutor.isShutdown()) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Read into a local so a concurrent release() cannot null the client between
                    // the check and the listener call.
                    ChatClient client = mChatClient;
                    if (client == null) {
                        return;
                    }
                    String path = client.getOnDownloadListener().onDownload(msg);
                    CHandler handler = mHandler;
                    // The download can take a while; re-checking here drops the result if
                    // release() ran in the meantime.
                    if (mChatClient == null || handler == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(path)) {
                        data.setDownloadState(Msg.DOWNLOAD_STATE_FAILED);
                        handler.sendMessage(handler.obtainMessage(LOAD_FAILURE, data));
                    } else {
                        msg.m_strAttachLocal = path;
                        handler.sendMessage(handler.obtainMessage(LOAD_SUCCESS, data));
                    }
                }
            });
        }
    }

    private static class CHandler extends Handler {
        private ChatClient client;

        private CHandler(ChatClient client) {
            this.client = client;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (client == null) {
                return;
            }
            if (msg.what == LOAD_SUCCESS) {
                client.notifyItemChanged((Msg) msg.obj);
            } else if (msg.what == LOAD_FAILURE) {
                client.notifyItemChanged((Msg) msg.obj);
            }
        }
    }
}
