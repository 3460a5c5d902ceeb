/*
 * Growable byte buffer: m_Data is the backing array, m_nBufferSize its capacity and m_nDataSize
 * the count of valid bytes, and every write appends at m_nDataSize. Reads do not consume data;
 * ReadByte advances its own cursor m_nPos, while Read copies from an absolute offset. CConnect
 * uses it to gather socket bytes for IMCmd.
 */
package com.garrevo.base;

import java.io.UnsupportedEncodingException;

//数据实体类
public class CDataBuffer {
    int m_nBufferSize = 0;
    public int m_nDataSize = 0;
    int m_nPos = 0;
    int m_nInitSize = 1024;
    public byte[] m_Data;

    public CDataBuffer() {
    }

    //实体类的空值
    public void Empty() {
        // Drops the backing array as well as resetting the counts, so the next write allocates a
        // fresh one of at least 1024 bytes.
        m_nDataSize = 0;
        m_nBufferSize = 0;
        m_nPos = 0;
        m_Data = null;
    }


    public int GetLength() {
        return m_nDataSize;
    }


    public void WriteChar(byte b) {
        // Grows capacity by m_nInitSize (1024) when full rather than doubling it.
        if (m_nBufferSize - m_nDataSize < 1)
        {
            AllocateBuffer(m_nBufferSize + m_nInitSize);
        }


        m_Data[m_nDataSize] = b;
        m_nDataSize++;
    }

    public void Write(CDataBuffer data, int nlen) {
        Write(data, 0, nlen);
    }

    public void Write(CDataBuffer data, int npos, int nlen) {
        // An nlen of -1 means everything from npos to the end of data's valid bytes.
        if (nlen == -1)
        {
            nlen = data.GetLength() - npos;
        }
        if (nlen > 0)
        {
            WriteByteArray(data.m_Data, npos, nlen);
        }
    }

    public void SetPosition(int npos) {
        m_nPos = npos;
    }

  
    public byte ReadByte() {
        // Reads at the m_nPos cursor set by SetPosition; an index past the array makes Java throw
        // ArrayIndexOutOfBoundsException.
        byte nR = m_Data[m_nPos];
        m_nPos++;
        return nR;
    }

    public void Read(byte[] buf, int nPos, int nLen) {
        // Copies from absolute offset nPos, independent of m_nPos, into buf starting at index 0.
        for (int i = 0; i < nLen; i++)
        {
            buf[i] = m_Data[i + nPos];
        }
    }

    public void Read(CDataBuffer data, int nPos, int nLen) {
        // Gives data a new array holding the copied range through SetData, replacing what data
        // held; -1 means to the end of the valid bytes, and a non-positive length leaves data
        // untouched.
        if (nLen == -1)
        {
            nLen = GetLength() - nPos;
        }


        if (nLen <= 0)
            return;


        byte[] buf = new byte[nLen];
        Read(buf, nPos, nLen);
        data.SetData(buf);
    }

    public void AllocateBuffer(int nSize) {
        // Only grows: requests at or below the current capacity do nothing and any growth is at
        // least 1024 bytes, e.g. asking for 10 on an empty buffer yields 1024; valid bytes are
        // copied to the new array.
        if (m_nBufferSize >= nSize)
            return;

        if(nSize < 1024)
        	nSize = 1024;
        
        byte[] buf = new byte[nSize];
        if (m_nDataSize > 0)
        {
            for (int i = 0; i < m_nDataSize; i++)
            {
                buf[i] = m_Data[i];
            }
        }

        m_Data = buf;
        m_nBufferSize = nSize;
    }

    public void WriteByteArray(byte[] lpcData) {
        // When space is short, grows to exactly the needed size, or 1024 at minimum, then appends
        // after the valid bytes.
        if (m_nBufferSize - m_nDataSize < lpcData.length)
        {
            AllocateBuffer(m_nDataSize + lpcData.length);
        }
        int nSize = lpcData.length;
        for (int i = 0; i < nSize; i++)
        {
            m_Data[m_nDataSize + i] = lpcData[i];
        }
        m_nDataSize += lpcData.length;
    }

    public void WriteByteArray(byte[] lpcData, int npos, int nlen) {
        if (m_nBufferSize - m_nDataSize < nlen)
        {
            AllocateBuffer(m_nDataSize + nlen);
        }
        for (int i = 0; i < nlen; i++)
        {
            m_Data[m_nDataSize + i] = lpcData[npos + i];
        }
        m_nDataSize += nlen;
    }

    /**
     * Decodes only the valid bytes: when the array is exactly full, as after SetData, it decodes
     * it directly, otherwise it copies the first m_nDataSize bytes, e.g. 10 bytes in a 1024-byte
     * array decode as 10 bytes. Returns an empty string when there is no array or decoding fails.
     */
    public String ReadUTF8String() {
        String str = "";
        if (m_Data == null)
            return "";
        try
        {
            if (m_nBufferSize == m_nDataSize)
            {
                str = new String(m_Data, "UTF-8");
            }
            else
            {
                byte[] s = new byte[m_nDataSize];
                for (int i = 0; i < m_nDataSize; i++)
                {
                    s[i] = m_Data[i];
                }
                str = new String(s, "UTF-8");

            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        return str;
    }

    public void WriteUTF(String str) {
        try
        {
            byte[] b = str.getBytes("UTF-8");
            WriteByteArray(b);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

    }

    public void Write(CDataBuffer Input) {
        WriteByteArray(Input.m_Data, 0, Input.m_nDataSize);

    }

    public void SetData(byte[] lpData) {
        // Takes the array itself as storage, not a copy, so capacity and data size both equal its
        // length and the next append reallocates.
        m_Data = lpData;
        m_nBufferSize = lpData.length;
        m_nDataSize = lpData.length;
    }
}
