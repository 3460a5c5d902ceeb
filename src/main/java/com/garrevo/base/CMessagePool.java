/*
 * Tracks sent IMMsg items until they are removed or time out: addMessage stores a message,
 * removeMessage drops it by id, and a once-a-second timer asks a Handler to scan the list. The
 * scan drops each message whose senddate is more than 30 seconds old and posts a C_MsgFail command
 * for it through the CBaseClient. initialize must run first, on a thread with a Looper, because
 * the Handler is bound to that thread.
 */
package com.garrevo.base;

import android.os.Handler;
import android.os.Message;

import com.garrevo.core.IMCmd;
import com.garrevo.core.IMMsg;
import com.garrevo.util.CommonUtil;
import com.selrivex.devkit.util.TLog;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

//用来存储消息缓存池，超过30s未发送成功的消息在Handler中移除
public class CMessagePool {
    private static final int INTERVAL = 30000;

    private static volatile CMessagePool instance;

    private CBaseClient mBaseClient;
    private List<IMMsg> mMessageList;

    private Timer mTimer;
    private TimerTask mTimerTask;

    private Handler mHandler;

    private CMessagePool() {}

    public static CMessagePool getInstance() {
        if (instance == null) {
            synchronized (CMessagePool.class) {
                if (instance == null) {
                    instance = new CMessagePool();
                }
            }
        }

        return instance;
    }

    public void initialize(CBaseClient baseClient) {
        mBaseClient = baseClient;
        // Vector synchronizes each add and remove; the handler holds its lock while it iterates.
        mMessageList = new Vector<IMMsg>();

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Posts to the Handler so the scan runs on the Handler's thread rather than the
                // timer thread.
                mHandler.sendEmptyMessage(1);
            }
        };

        // Assigned before the timer is scheduled, because the task first runs at once with delay 0
        // and reads mHandler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                synchronized (mMessageList) {
                    scan();
                }
            }

            private void scan() {
                //遍历消息池，移除30s发送不成功的消息
                Iterator<IMMsg> mItr = mMessageList.iterator();
                IMMsg mMsg = null;
                long currentTime;
                long sendTime;
                long value;
                while (mItr.hasNext()) {
                    mMsg = mItr.next();
                    //当前时间
                    currentTime = System.currentTimeMillis();
                    //发送的ms值
                    sendTime = CommonUtil.ConvertServerTimeToLocalDate(mMsg.senddate).getTime();

                    TLog.d("currentTime", String.valueOf(currentTime));
                    TLog.d("sendTime", String.valueOf(sendTime));
                    // Age of the message: e.g. a senddate 31 seconds ago gives about 31000, above
                    // INTERVAL, so it is removed, while exactly 30000 stays until a later scan.
                    value = currentTime - sendTime;

                    TLog.d("value", String.valueOf(value));

                    if (value > INTERVAL) {
                        // Removal goes through the iterator so the scan can continue; the
                        // C_MsgFail command carries the message id, send date and type and reaches
                        // the client through PostCmd.
                        TLog.d("MessageTimeOut:" + mMsg.msgid);
                        //移除消息池消息
                        mItr.remove();
                        //通知UI移除发送失败的消息
                        String uuid = mMsg.msgid;
                        IMCmd cmd = new IMCmd();
                        cmd.m_strCmdName = "C_MsgFail";
                        cmd.AddProp("MsgId", uuid);
                        cmd.AddProp("SendDate", mMsg.senddate);
                        cmd.AddProp("msgType", mMsg.msgtype);

                        mBaseClient.PostCmd(cmd);
                    }
                }
            }
        };
        //参数：timerTask对象，什么时候开始计时（延时执行时间），每隔多少毫秒重复执行
        mTimer.schedule(mTimerTask, 0, 1000);
    }
    //将消息放进消息池
    public void addMessage(IMMsg message) {
        // Relies on Vector's own lock, so it waits while a scan or removeMessage holds the list.
        mMessageList.add(message);
    }
    //通过消息id，将消息从消息池移除
    public void removeMessage(String messageId) {
        // Removes only the first entry whose id matches ignoring case; messageId must not be null.
        IMMsg message;
        synchronized (mMessageList) {
            Iterator<IMMsg> mItr = mMessageList.iterator();
            while (mItr.hasNext()) {
                message = mItr.next();
                if (messageId.equalsIgnoreCase(message.msgid)) {
                    mItr.remove();
                    break;
                }
            }
        }
    }
}
