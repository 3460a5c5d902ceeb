/*
 * Wraps one TCP client connection: SetServer stores host and port, Connect opens the socket and
 * caches its input and output streams, and the send and read methods use those cached streams
 * until Close shuts everything down and nulls them. Connection failures and send errors are
 * reported back through the optional CBaseClient, either by setting its link status to 1001 or by
 * posting a message to its main handler. ReadData waits for at least one byte, while ReadDataX
 * only takes what has already arrived. Calls are meant to run as SetServer, Connect, then reads
 * and sends, then Close.
 */
package com.garrevo.base;

import android.os.Message;

import com.garrevo.util.FileUtilLog;
import com.selrivex.devkit.util.TLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 建立socket连接   到服务器
 */
public class CAdSocket {
    private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);
    public String m_strServer;//服务器
    public int m_nPort;//服务器端口
    public Socket m_socket = null;
    /**
     * May stay null; each use below checks it first, so the socket still works when there is no
     * client to notify.
     */
    public CBaseClient m_ClientMgr = null;//用来发送消息到主界面
    public OutputStream m_dataSend = null;//发送消息流
    public InputStream m_dataRead = null;//读取消息流

    public CAdSocket() {
    }

    /**
     * @Title: Connect
     * @Description: 连接 Socket 服务器端
     * @return: boolean
     */
    public boolean Connect() {
        try
        {
            //尝试创建一个 Socket 的连接
            m_socket = new Socket();
            InetSocketAddress address = new InetSocketAddress(m_strServer, m_nPort);
            // Reads on this socket throw SocketTimeoutException after 10 seconds without data, and
            // ReadData passes that exception up to its caller.
            m_socket.setSoTimeout(10000);
            // The connect itself may wait up to 30 seconds; a timeout here lands in the
            // SocketTimeoutException handler below.
            m_socket.connect(address, 30000);

            // 获取 socket 的读写挂接
            m_dataSend = m_socket.getOutputStream();
            m_dataRead = m_socket.getInputStream();
            return true;
        }
        catch (UnknownHostException e)
        {
            TLog.d("CAdSocket", "" + e.getMessage());
            FileUtilLog.getInstance().writeTxtToFile("Socket连接异常：" + e.getMessage());
            // All three failure paths set the same status 1001 and return false, so a caller only
            // sees a boolean and must read the status for more.
            if (m_ClientMgr != null)
            {
                m_ClientMgr.m_nMastLinkConnectStatus = 1001;
            }
            return false;
        }
        catch (SocketTimeoutException ste)
        {
            if (m_ClientMgr != null)
            {
                m_ClientMgr.m_nMastLinkConnectStatus = 1001;
            }
            TLog.d("CAdSocket", "" + ste.getMessage());
            FileUtilLog.getInstance().writeTxtToFile("Socket连接异常：" + ste.getMessage());
            return false;
        }
        catch (Exception e)
        {
            if (m_ClientMgr != null)
            {
                m_ClientMgr.m_nMastLinkConnectStatus = 1001;
            }
            TLog.d("CAdSocket", "" + e.getMessage());
            FileUtilLog.getInstance().writeTxtToFile("Socket连接异常：" + e.getMessage());
            return false;
        }
    }

    public void SetServer(String strServer, int nPort) {
        m_strServer = strServer;
        m_nPort = nPort;
    }

    /**
     * Encodes with the platform default charset and passes -1 so SendData writes the whole array.
     */
    public boolean SendStringData(String data) {
        return SendData(data.getBytes(), -1);
    }

    /**
     * Writes the first nSendLen bytes when nSendLen is positive, otherwise the whole array;
     * returns false without writing when Connect has not succeeded or Close has already run.
     */
    public boolean SendData(byte[] data, int nSendLen) {
        if (m_socket == null)
        {//m_socket没有初始化
            return false;
        }
        if (m_dataSend == null)
        {//m_dataSend没有初始化
            return false;
        }

        try
        {
            if (nSendLen > 0)
            {
                m_dataSend.write(data, 0, nSendLen);
            }
            else
            {
                m_dataSend.write(data);
            }
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            //通知主进程，socket网络出错
            if (m_ClientMgr != null)
            {
                // Posts a message with arg1 5 and arg2 9 to the client's main handler so its
                // thread learns of the failure; the exception itself is not rethrown.
                Message msg = m_ClientMgr.m_MainHandler
                        .obtainMessage();
                msg.arg1 = 5;
                msg.arg2 = 9;
                m_ClientMgr.m_MainHandler.sendMessage(msg);
            }
            return false;

        }
    }

    /**
     * Blocks on a single-byte read, bounded by the 10 second timeout, then takes whatever else
     * available() reports, so one call returns one burst of arrived bytes rather than a framed
     * message; returns null at end of stream.
     */
    public byte[] ReadData() throws IOException {

        int nReadByte = 0;
        int nMaybeLen = 0;

        nReadByte = m_dataRead.read();
        nMaybeLen = m_dataRead.available();
        if (nReadByte == -1)
        {
            return null;
        }

        // Example: the first byte is read and available() reports 99, so a 100-byte array is made;
        // if the bulk read returns only 60, the first 61 bytes are copied into a trimmed array.
        byte[] strRec = new byte[nMaybeLen + 1];
        strRec[0] = (byte) nReadByte;
        int nReadLen = m_dataRead.read(strRec, 1, nMaybeLen);
        if (nReadLen < nMaybeLen)
        {
            byte[] trueBuf = new byte[nReadLen + 1];
            System.arraycopy(strRec, 0, trueBuf, 0, (nReadLen + 1));
            return trueBuf;
        }
        return strRec;
    }

    public byte[] ReadDataX() throws IOException {
        return ReadDataX(1024);
    }

    /**
     * Does not wait for data: returns null when nothing is buffered, otherwise an array of
     * min(available, maxlen) bytes, e.g. 3000 available with maxlen 1024 gives a 1024-byte array.
     */
    public byte[] ReadDataX(int maxlen) throws IOException {
        int nMaybeRead = m_dataRead.available();//返回可读数据的长度
        if (nMaybeRead <= 0)
        {
            return null;
        }
        byte[] strRec = null;
        if (nMaybeRead < maxlen)
        {
            strRec = new byte[nMaybeRead];
        }
        else
        {
            strRec = new byte[maxlen];
        }
        m_dataRead.read(strRec);
        return strRec;
    }

    /**
     * Shuts down both directions in their own try so a failure there still lets the streams and
     * socket be closed; the finally nulls all three, so later SendData calls return false and a
     * second Close returns at once.
     */
    public void Close() {
        if (m_socket == null)
        {
            return;
        }

        try
        {
            m_socket.shutdownInput();
            m_socket.shutdownOutput();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            if (m_dataRead != null)
            {
                m_dataRead.close();
            }
            if (m_dataSend != null)
            {
                m_dataSend.close();
            }
            m_socket.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            m_dataRead = null;
            m_dataSend = null;
            m_socket = null;
        }
    }

}
