/*
 * Models one command of a line-based text protocol. The first line holds the command name and
 * space-separated parameters, followed by "Name:Value" property lines, which include CmdID. A
 * blank line ends the header, and an optional body of Content-Length bytes follows. GetSendData
 * builds that form, and LoadData parses it step by step across any number of buffers, driven by
 * m_nState: 0/1 for the command line, 2 for properties, 3 for the body and 4 when complete. The
 * body goes into m_aContent, or into the RandomAccessFile given to setDownFileUtils when file mode
 * is on.
 */
package com.garrevo.core;

import com.garrevo.base.CDataBuffer;
import com.garrevo.base.CStrArray;
import com.selrivex.devkit.util.TLog;

import java.io.IOException;
import java.io.RandomAccessFile;

public class IMCmd {

    /**
     * Destination for body bytes in file mode; when it is null, body bytes are counted but not
     * written.
     */
    private RandomAccessFile m_RandomAccessFile;
    private boolean m_IsFile = false;
    public boolean m_bWhetherFile = false;
    /**
     * In file mode, sent as Content-Length in place of the length of m_aContent.
     */
    public long  m_lFileSize = 0;
    public long  m_lSendSize = 0;
    public String m_strCmdName= "";
    public String m_strCmdID = "";
    public CStrArray m_aParam = new CStrArray();
    String m_strSender = "";
    CStrArray m_aPropName = new CStrArray();
    CStrArray m_aPropData = new CStrArray();
    /**
     * Parse state that LoadData dispatches on; it persists between LoadData calls so one command
     * can span several buffers.
     */
    int m_nState = 0;
    int m_nParamSize = 0;
    long m_nContentSize = 0;
    public CDataBuffer m_aContent = new CDataBuffer();
    /**
     * Input buffer and read position for the current LoadData call; both are replaced on each
     * call.
     */
    CDataBuffer m_aDoLoadData = new CDataBuffer();
    int m_aDoLoadData_Pos = 0;
    /**
     * Bytes of a line that had no newline yet, kept until a later buffer completes the line.
     */
    CDataBuffer m_aDoLoadData_Line = new CDataBuffer();
    /**
     * Body bytes consumed so far, compared with Content-Length to detect completion.
     */
    public long m_nContentWRSize = 0;


    @Override
    public String toString() {
        return "IMCmd{" +
                "m_RandomAccessFile=" + m_RandomAccessFile +
                ", m_IsFile=" + m_IsFile +
                ", m_bWhetherFile=" + m_bWhetherFile +
                ", m_lFileSize=" + m_lFileSize +
                ", m_lSendSize=" + m_lSendSize +
                ", m_strCmdName='" + m_strCmdName + '\'' +
                ", m_strCmdID='" + m_strCmdID + '\'' +
                ", m_aParam=" + m_aParam +
                ", m_strSender='" + m_strSender + '\'' +
                ", m_aPropName=" + m_aPropName +
                ", m_aPropData=" + m_aPropData +
                ", m_nState=" + m_nState +
                ", m_nParamSize=" + m_nParamSize +
                ", m_nContentSize=" + m_nContentSize +
                ", m_aContent=" + m_aContent +
                ", m_aDoLoadData=" + m_aDoLoadData +
                ", m_aDoLoadData_Pos=" + m_aDoLoadData_Pos +
                ", m_aDoLoadData_Line=" + m_aDoLoadData_Line +
                ", m_nContentWRSize=" + m_nContentWRSize +" "+

                " propName:"+m_aPropName.toString()+"  PropData"+m_aPropData.toString()+'}';
    }


    /**
     * Leaves m_strCmdID, m_aContent and m_nContentWRSize as they are, so an object reused after
     * Clear keeps those values.
     */
    public void Clear() {
        m_nState = 0;
        m_strCmdName = "";
        m_aParam.Empty();
        m_aPropName.Empty();
        m_aPropData.Empty();
    }

    /**
     * Returns "" for an index past the end or on any exception, whereas GetParam hands the index
     * straight to CStrArray.
     */
    public String getParam(int index) {
        if (index >= m_aParam.GetSize())
            return "";
        try {
            return m_aParam.GetData(index);
        } catch (Exception ex) {

        }
        return "";
    }

    public void setDownFileUtils(RandomAccessFile randomAccessFile,boolean isFile){
        m_RandomAccessFile = randomAccessFile;
        m_bWhetherFile=isFile;
    }

    public String GetContent() {
        return m_aContent.ReadUTF8String();
    }

    public void SetContent(String s)

    {
        m_aContent.WriteUTF(s);
    }

    /**
     * Names and values sit in two parallel arrays at the same index; duplicates are kept, and
     * getPropData returns the first match.
     */
    public void AddProp(String sName, String Data)

    {
        if (sName == "")
            return;
        m_aPropName.AddData(sName);
        m_aPropData.AddData(Data);
    }

    public void AddProp(String sName, int nData)

    {
        if (sName == "")
            return;
        String sNum = Integer.toString(nData);
        m_aPropName.AddData(sName);
        m_aPropData.AddData(sNum);
    }

    public String GetCmdName() {
        return m_strCmdName;
    }

    // 获取命令ID
    public String GetCmdID()

    {
        return m_strCmdID;
    }

    public String GetParam(int nIndex)

    {
        return m_aParam.GetData(nIndex);
    }

    /**
     * Throws NumberFormatException for a non-numeric parameter.
     */
    public int GetParamToInt(int nIndex)

    {
        return Integer.parseInt(GetParam(nIndex), 10);

    }

    public void AddParam(String Data)

    {
        m_aParam.AddData(Data);
    }

    /**
     * Example: name "MSG", params "a" and "b", no properties, no content and an empty CmdID write
     * "MSG", " a", " b", "\n", "CmdID:1", "\n", then a final "\n" that ends the header.
     */
    public CDataBuffer GetSendData()

    {
        CDataBuffer aBuffer = new CDataBuffer();

        aBuffer.WriteUTF(m_strCmdName);
        for (int i = 0; i < m_aParam.GetSize(); i++) {
            aBuffer.WriteUTF(" " + URLEnCode(m_aParam.GetData(i)));

        }
        // Writing the default back to the field means later calls reuse ID "1".
        if (m_strCmdID.equals("")) {
            m_strCmdID = "1";
        }
        aBuffer.WriteUTF("\n");

        aBuffer.WriteUTF("CmdID:" + m_strCmdID);
        aBuffer.WriteUTF("\n");
        for (int i = 0; i < m_aPropName.GetSize(); i++) {
            aBuffer.WriteUTF(m_aPropName.GetData(i) + ":"
                    + m_aPropData.GetData(i));
            aBuffer.WriteUTF("\n");
        }
        // In file mode the header announces m_lFileSize, and only what m_aContent holds now is
        // appended after it.
        if (m_bWhetherFile) {
            aBuffer.WriteUTF("Content-Length:" + m_lFileSize);
            aBuffer.WriteUTF("\n");
            aBuffer.WriteUTF("\n");
            if (m_aContent.m_nDataSize > 0)
                aBuffer.Write(m_aContent);
        } else {

            if (m_aContent.GetLength() > 0) {
                aBuffer.WriteUTF("Content-Length:"
                        + Integer.toString(m_aContent.GetLength()));
                aBuffer.WriteUTF("\n");
                aBuffer.WriteUTF("\n");
                aBuffer.Write(m_aContent);
            } else {
                aBuffer.WriteUTF("\n");
            }
        }

        return aBuffer;
    }

    /**
     * Feeds one chunk into the parser and returns the bytes left after a completed command, which
     * start the next command; with isRec it returns null instead. The loop stops when the chunk is
     * used up or the command reaches state 4.
     */
    public CDataBuffer LoadData(CDataBuffer aBuffer,boolean isRec) //返回未处理完的Buffer
    {
        m_aDoLoadData = aBuffer;
        m_aDoLoadData_Pos = 0;
        CDataBuffer  aBufferRet = new CDataBuffer();
        TLog.d("Receiver",new String(aBuffer.m_Data));


        while (m_aDoLoadData_Pos < m_aDoLoadData.GetLength()) {
            if ((m_nState == 0) || (m_nState == 1))// "initial" 或 "head reading"状态 读命令
                LoadData_Param();
            else if (m_nState == 2) // 读属性
                LoadData_Prop();
            else if (m_nState == 3)// "content reading"读Content内容
                LoadData_Body(isRec);

            if (m_nState == 4)// Loaded
                break;
        }
        if(isRec){
            return null;
        }
        aBufferRet.Write(m_aDoLoadData, m_aDoLoadData_Pos, -1);
        return aBufferRet;

    }

    /**
     * Copies the smaller of the remaining body and the unread bytes. Example: Content-Length 100
     * with 40 already written and 80 bytes unread gives nFreeLen 60, so the count reaches 100, the
     * state becomes 4, and 20 bytes are left for the caller.
     */
    public void LoadData_Body(boolean isRec) {
        long nContentLen = GetContentLen();

        // Handles a zero Content-Length, or a body already complete, without touching the buffer.
        if(nContentLen == m_nContentWRSize){
            m_nState = 4;
            return;
        }

        int nFreeLen = m_aDoLoadData.GetLength() - m_aDoLoadData_Pos;
        if (nContentLen - m_nContentWRSize < nFreeLen)
            nFreeLen = (int) (nContentLen - m_nContentWRSize);

        if (m_bWhetherFile) {

            try {
                // When the whole buffer is body, its array is written directly without making a
                // copy.
                if (m_aDoLoadData_Pos == 0 && nFreeLen == m_aDoLoadData.GetLength()) {
                    if (m_RandomAccessFile != null) {
                        m_RandomAccessFile.write(m_aDoLoadData.m_Data);
                    }
                } else {
                    CDataBuffer aLoadData = new CDataBuffer();
                    aLoadData.Write(m_aDoLoadData, m_aDoLoadData_Pos, nFreeLen);
                    if (m_RandomAccessFile != null) {
                        m_RandomAccessFile.write(aLoadData.m_Data);
                    }
                }
            } catch (IOException e) {
                // A failed write ends the download as failed instead of counting the chunk as written.
                throw new RuntimeException("写入文件出错", e);
            }
        } else {
            m_aContent.Write(m_aDoLoadData, m_aDoLoadData_Pos, nFreeLen);
        }
        m_nContentWRSize += nFreeLen;
        m_aDoLoadData_Pos += nFreeLen;
        if(nContentLen == m_nContentWRSize){
            m_nState = 4;
            return;
        }

    }

    /**
     * Reads property lines until a blank line. A line without a colon ends this call in state 2,
     * so LoadData's loop goes on with the next line. A null line means the line is incomplete and
     * waits for more input.
     */
    public void LoadData_Prop() {
        String Pname;
        String strLine;

        strLine = LoadDataLine();
        if (strLine == null)
            return;
        while (strLine.length() > 0) {
            int nPos = strLine.indexOf(":");
            if (nPos < 0)
                return;
            Pname = strLine.substring(0, nPos);
            AddProp(Pname, strLine.substring(nPos + 1).trim());
            if (m_aContent.GetLength() == m_aDoLoadData_Pos)
                return;
            strLine = LoadDataLine();
            if (strLine == null)
                return;
        }
        // After the blank line, Content-Length decides whether a body follows.
        if (GetContentLen() == 0)
            m_nState = 4;
        else
            m_nState = 3;
    }

    public boolean LoadDataIsOK() {
        return (m_nState == 4);
    }

    /**
     * An empty or missing property yields 0; non-numeric text throws, which GetContentLen catches.
     */
    public int getPropDataToInt(String strPropName) {
        String str = getPropData(strPropName);
        int temp = 0;
        if (str.length() <= 0)
            return 0;
        else
            temp = Integer.parseInt(str, 10);
        return temp;
    }

    /**
     * The name is matched case-insensitively and the value was trimmed when stored, so
     * "Content-Length: 120" gives 120. "abc" and "-5" both give 0.
     */
    public int GetContentLen()

    {
        int nLen;
        try {
            nLen = getPropDataToInt("content-length");
        } catch (NumberFormatException e) {
            return 0;
        }
        return nLen < 0 ? 0 : nLen;
    }

    public String getPropData(String Pname)

    {
        for (int nPos = 0; nPos < m_aPropName.GetSize(); nPos++)
            if (m_aPropName.GetData(nPos).equalsIgnoreCase(Pname))
                return m_aPropData.GetData(nPos).toString();
        return "";
    }

    /**
     * Stays in state 1 while the line is incomplete or blank, so blank lines before a command are
     * skipped. Splitting on single spaces and dropping empty tokens turns "MSG  a b" into params a
     * and b.
     */
    public void LoadData_Param() {
        CStrArray aTmp = new CStrArray();
        m_nState = 1;
        String strLine = LoadDataLine();
        if (strLine == null)
            return;
        if (strLine.equals(""))
            return;
        strLine = strLine.trim();
        aTmp.SplitString(strLine, ' ');
        m_strCmdName = aTmp.GetData(0);
        for (int i = 1; i < aTmp.GetSize(); i++) {
            String s = aTmp.GetData(i);
            if (!s.equals(""))
                AddParam(s);
        }
        m_nState = 2;
    }

    /**
     * Index of the next LF byte from the read position, or -1.
     */
    public int FindNextCF() {
        for (int i = m_aDoLoadData_Pos; i < m_aDoLoadData.GetLength(); i++) {
            if (m_aDoLoadData.m_Data[i] == 0x0a)
                return i;
        }
        return -1;
    }


    /**
     * With no LF yet, the rest of the buffer is stashed in m_aDoLoadData_Line and null is
     * returned. Example: "ab\r\ncd" from position 0 yields "ab" and moves to position 4; the next
     * call stashes "cd" and returns null.
     */
    public String LoadDataLine()// 0D0A为换行；
    {
        String sLine = "";
        int nPos = FindNextCF();
        if (nPos == -1) {
            m_aDoLoadData_Line.Write(m_aDoLoadData, m_aDoLoadData_Pos, -1);
            m_aDoLoadData_Pos = m_aDoLoadData.GetLength();
            return null;
        }
        if (nPos > m_aDoLoadData_Pos) {
            byte b[]=new byte[nPos-m_aDoLoadData_Pos];
            m_aDoLoadData.Read(b, m_aDoLoadData_Pos, nPos-m_aDoLoadData_Pos);
            m_aDoLoadData_Line.WriteByteArray(b);
        }
        // The CR is stripped after joining with stashed bytes, so a CR left at the end of the
        // previous chunk is still removed.
        if (m_aDoLoadData_Line.m_nDataSize>0&&m_aDoLoadData_Line.m_Data[m_aDoLoadData_Line.m_nDataSize - 1] == 0x0d)
            m_aDoLoadData_Line.m_nDataSize--;
        sLine = m_aDoLoadData_Line.ReadUTF8String();
        m_aDoLoadData_Line.Empty();
        m_aDoLoadData_Pos = nPos + 1;
        return sLine;
    }

    /**
     * Returns the parameter unchanged, so parameters travel as raw space-separated text.
     */
    public String URLEnCode(String strParam) {


        return strParam;
    }


}
