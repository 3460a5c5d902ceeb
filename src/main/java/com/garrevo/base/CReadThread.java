/*
 * Background loop that keeps calling the client's ReadDate and hands each non-empty result to its
 * ProcessDataStream. Setting the volatile m_bClose from another thread stops it, and a read
 * exception reports error 1001 through OnQDError, calls connected with this thread's type and ends
 * the loop.
 */
package com.garrevo.base;

//从服务端读取到的数据处理
public class CReadThread extends Thread {
    private CBaseClient m_BaseClient;
    public volatile boolean m_bClose = false;
    private int mType;

    public CReadThread(CBaseClient mBaseClient, int type) {
        this.m_BaseClient = mBaseClient;
        mType = type;
    }

    @Override
    public void run() {
        int nLen = 0;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (!m_bClose && nLen != -1)
        {
            //	socket操作
            byte[] Data;
            try
            {
                Data = m_BaseClient.ReadDate();
                if (Data == null)
                    continue;

                // Checked again after the read so data arriving after a close request is dropped
                // rather than processed.
                if (m_bClose)
                    return;

                if (Data != null)
                {
                    nLen = Data.length;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                m_BaseClient.m_QDCallback.OnQDError(1001, "网络连接出错");
                // socket 网络出错
                m_BaseClient.connected(mType);
                break;
            }
            if (Data != null && Data.length > 0)
            {
                m_BaseClient.ProcessDataStream(Data, nLen);
            }
        }
    }

}
