/*
 * Runs one connection attempt for a CBaseClient on a background-priority thread, setting its link
 * status to 5 while connecting. On success it calls connected with the client's mType and signals
 * OnQDConnect(6, 0, null); on failure it calls OnConnectError, and any exception sets status 1001
 * and records the exception text.
 */
package com.garrevo.base;

//用来和socket服务器进行连接的子线程
public class CConnectThread extends Thread {
    private CBaseClient m_BaseClient;

    public CConnectThread(CBaseClient mBaseClient) {
        this.m_BaseClient = mBaseClient;
    }

    public void setM_BaseClient(CBaseClient m_BaseClient) {
        this.m_BaseClient = m_BaseClient;
    }

    public CBaseClient getM_BaseClient() {
        return this.m_BaseClient;
    }

    @Override
    public void run() {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // 修改m_nMastLinkConnectStatus的值
            m_BaseClient.m_nMastLinkConnectStatus = 5;

            // 连接到 socket服务器
            if (m_BaseClient.ConnectSocket()) {
                // message to 主交互界面 连接成功
                m_BaseClient.connected(m_BaseClient.mType);
                m_BaseClient.m_QDCallback.OnQDConnect(6, 0, null);

            } else {
                m_BaseClient.OnConnectError();
            }
        } catch (Exception e) {
            // 出现异常，修改连接状态
            m_BaseClient.m_nMastLinkConnectStatus = 1001;
            m_BaseClient.SetErrorInfo(e.toString());
        }
    }

}
