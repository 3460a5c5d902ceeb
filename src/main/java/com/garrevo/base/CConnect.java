/*
 * Turns bytes from a CAdSocket into one IMCmd at a time: ReadCmd pulls bursts with ReadData and
 * hands them to ProcessDataStream, which appends them to the pending buffer m_DoLoadBuf and lets
 * the current IMCmd load from it. m_DoLoadBuf and m_RecCmd persist between calls, so a command
 * split across several reads keeps filling the same object, and leftover bytes stay pending for
 * the next call.
 */
package com.garrevo.base;

import com.garrevo.core.IMCmd;

//数据处理实体类
public class CConnect {
    /**
     * Results shared by ReadCmd and ProcessDataStream: nothing complete yet, a finished command in
     * m_RecCmd, or a read failure.
     */
    public static int READCMD_STATE_NONE = 0;
    public static int READCMD_STATE_OK = 1;
    public static int READCMD_STATE_ERROR = 2;
    public CAdSocket m_Socket = new CAdSocket();
    CDataBuffer m_DoLoadBuf = new CDataBuffer();
    IMCmd m_RecCmd = null;

    public void SetServer(String strServer, int nPort) {
        m_Socket.SetServer(strServer, nPort);
    }

    /**
     * @Title: Connect
     * @Description: socket 网络连接
     * @return: boolean
     */
    public boolean Connect() {
        return m_Socket.Connect();
    }


    /**
     * @Title: Close
     * @Description: 关闭Socket
     * @return: void
     */
    public void Close() {
        m_Socket.Close();
    }

    /**
     * @Title: ReadCmd
     * @Description: 读取服务器下发的命令
     * @return: int
     */
    public int ReadCmd() {
        // Loops until ProcessDataStream reports a result; any exception from the read, including
        // the socket's read timeout, ends it with READCMD_STATE_ERROR. A null read leaves nLen
        // unchanged and the loop reads again.
        int nLen = 0;
        while (nLen != -1)
        {
            //　从 socket 读取数据
            byte[] Data;
            try {
                Data = m_Socket.ReadData();
                if (Data != null)
                {
                    nLen = Data.length;
                }
            } catch (Exception e) {
                return READCMD_STATE_ERROR;
            }

            // 将二进制数据转换成 IMCmd 命令对象
            if (Data != null && Data.length > 0)
            {
                int nState = ProcessDataStream(Data, nLen);
                if (nState == READCMD_STATE_OK)
                    return READCMD_STATE_OK;
                if (nState == READCMD_STATE_ERROR)
                    return READCMD_STATE_ERROR;
            }

        }
        return READCMD_STATE_NONE;
    }

    /**
     * @Title: ProcessDataStream
     * @Description: 处理数据流
     * @return: int
     */
    public int ProcessDataStream(byte[] data, int len) {
        // Copies the first len bytes into a fresh CDataBuffer before they are appended to the
        // pending buffer.
        if (len <= 0)
        {
            return READCMD_STATE_NONE;
        }

        CDataBuffer buf = new CDataBuffer();
        // 实例化 数据实体类
        buf.WriteByteArray(data, 0, len);
        return ProcessDataStream(buf);
    }

    /**
     * @Title: ProcessDataStream
     * @Description: 处理数据流
     *
     * @param m_data 实体类
     * @return int
     */
    public int ProcessDataStream(CDataBuffer m_data) {
        // LoadData returns the buffer to continue from, which replaces m_DoLoadBuf; once the
        // command reports complete the method returns OK with any remaining bytes still pending,
        // and m_RecCmd is not cleared here.
        m_DoLoadBuf.Write(m_data);

        while (m_DoLoadBuf.GetLength() > 0)
        {
            if (m_RecCmd == null)
            {
                m_RecCmd = new IMCmd();
            }

            m_DoLoadBuf = m_RecCmd.LoadData(m_DoLoadBuf, false);

            if (m_RecCmd.LoadDataIsOK())
            {
                return READCMD_STATE_OK;
            }

        }

        return READCMD_STATE_NONE;
    }
}
