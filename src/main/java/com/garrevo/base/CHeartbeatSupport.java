/*
 * Process-wide heartbeat monitor: initialize starts a one-second timer that counts seconds, sends
 * a heartbeat every 180 seconds, and while a send is unanswered rechecks every 10 seconds. Each
 * send raises mHeartBeatFailCount; resetHeartBeat clears it and the second counter, and
 * checkHeartBeat reconnects the CBaseClient once the count reaches three. Sends run on a
 * single-thread executor so the timer thread does not wait on socket writes.
 */
package com.garrevo.base;

import com.selrivex.devkit.util.TLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//心跳
public class CHeartbeatSupport {
    private static final int MAX_HEART_BEAT = 3;
    private int mTimeSeconds;
    private ExecutorService mExecutorService;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int mHeartBeatFailCount;
    private String mToken = "";

    private static volatile CHeartbeatSupport instance;

    private CBaseClient mBaseClient;

    public static CHeartbeatSupport getInstance() {
        if (instance == null) {
            synchronized (CHeartbeatSupport.class) {
                if (instance == null) {
                    instance = new CHeartbeatSupport();
                }
            }
        }

        return instance;
    }

    /**
     * Must run before any send, since sendHeartBeat uses the executor created here.
     */
    public void initialize(final CBaseClient baseClient, final int type) {
        mBaseClient = baseClient;
        mTimer = new Timer();
        mExecutorService = Executors.newSingleThreadExecutor();

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Example: the send when the counter hits 180 raises the fail count to 1 and
                // restarts the counter; with no reset, the checks at 10 and 20 seconds raise it to
                // 3, and the check at 30 seconds reconnects.
                mTimeSeconds++;
                if (mTimeSeconds >= 180) {
                    mTimeSeconds = 0;
                    checkHeartBeat(type);
                }
                else if (mTimeSeconds % 10 == 0) {
                    if (mHeartBeatFailCount > 0) {
                        TLog.d("HeartBeat", "Not Resp, Start To ReSend...");
                        checkHeartBeat(type);
                    }
                }
            }
        };

        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private CHeartbeatSupport() {}

    //检测心跳模块
    public void checkHeartBeat(final int type) {
        TLog.d("HeartBeat", "Count:" + mHeartBeatFailCount);
        // Three or more unanswered sends trigger a reconnect instead of another send; reconnect
        // clears the count first.
        if (mHeartBeatFailCount >= MAX_HEART_BEAT) {
            TLog.d("HeartBeat", "Reconnect");

            reconnect(type);

        }
        else {
            sendHeartBeat();
        }
    }
    //重新连接
    public void reconnect(int type) {
        //清除心跳标志位
        this.resetHeartBeat();
        //重新连接
        if (mBaseClient != null) {
            mBaseClient.ReConnect(type);
        }
    }

    public void reconnectOnPause(String token, int type) {
        this.resetHeartBeat();
        if (mBaseClient != null) {
            mBaseClient.ReConnectOnPause(token, type);
        }
    }
    // 发送心跳
    public void sendHeartBeat() {
        // Sends nothing and raises no count while the client is not connected.
        if (mBaseClient != null && mBaseClient.IsConnect()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    reqHeartBeat();
                    mBaseClient.m_CmdMgr.SendCheckLift();
                }
            });
        }
    }
    //设置心跳标志位
    public void reqHeartBeat() {
        mHeartBeatFailCount++;
    }
    //清除心跳标志位
    public void resetHeartBeat() {
        mHeartBeatFailCount = 0;
        mTimeSeconds = 0;
    }

}
