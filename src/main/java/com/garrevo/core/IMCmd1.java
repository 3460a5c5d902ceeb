/*
 * Builds outgoing command packets and parses incoming ones, possibly split across several LoadData
 * calls. GetSendData writes the command name and its parameters on one line, a CmdID line, one
 * name:value line per property, and then either a Content-Length header with a blank line and the
 * body, or a single blank line. LoadData runs each received buffer through the m_nState machine:
 * first the name line, then property lines up to a blank line, then Content-Length body bytes. The
 * body goes to m_aContent, or for file transfers to the RandomAccessFile given to
 * setDownFileUtils.
 */
package com.garrevo.core;

import com.garrevo.base.CDataBuffer;
import com.garrevo.base.CStrArray;
import com.selrivex.devkit.util.TLog;

import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * 描述:定义交换指令的数据结构, 以及收发的文本包和文件包格式
 *      1.文本包
 *      2.文件包
 */
public class IMCmd1 {
	public boolean m_bWhetherFile=false;
	public long    m_lFileSize=0;
	public long    m_lSendSize=0;
	public String  m_strCmdName="";   	  //CmdName
	public String  m_strCmdID="";
	public CStrArray m_aParam=new CStrArray();   //参数

	String m_strSender="";
	CStrArray m_aPropName=new CStrArray();
	CStrArray m_aPropData=new CStrArray();

	int  		 m_nState=0;    //0: CmdName//1:Param //2:Prop //3:Content //4:完成
	int 	  	 m_nParamSize=0;
	long 		 m_nContentSize=0;
	public  CDataBuffer m_aContent=new CDataBuffer();

	// used in LoadData
	CDataBuffer m_aDoLoadData=new CDataBuffer();
	int 		m_aDoLoadData_Pos=0;
	/**
	 * Holds the bytes of a line cut off at the end of one buffer, so LoadDataLine can finish the
	 * line from the next buffer.
	 */
	CDataBuffer m_aDoLoadData_Line=new CDataBuffer();
	public long 		m_nContentWRSize=0;

	public IMCmd1(){

	}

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
				", m_nContentWRSize=" + m_nContentWRSize +
				"  propName:"+m_aPropName.toString()+"  PropData"+m_aPropData.toString()+
				'}';
	}

	/**
	 * Resets parsing to state 0 and empties the name, parameters and properties; the CmdID, the
	 * content buffer and m_nContentWRSize keep their values.
	 */
	public void Clear()
	{
		m_nState=0;
		m_strCmdName="";
		m_aParam.Empty();
		m_aPropName.Empty();
		m_aPropData.Empty();
	}

	public String getParam(int idx){
		if(idx >= m_aParam.GetSize()){
			return "";
		}

		try{
			return m_aParam.GetData(idx);
		}catch (Exception e){
		}
		return "";
	}

	private boolean m_IsFile=false;
	public void setDownFileUtils(RandomAccessFile randomAccessFile,boolean isFile){
		this.m_RandomAccessFile=randomAccessFile;
		this.m_bWhetherFile=isFile;
	}
	private RandomAccessFile m_RandomAccessFile=null;
	public  String GetContent()
	{
		return  m_aContent.ReadUTF8String();
	}
	public void SetContent(String str)
	{
		m_aContent.WriteUTF(str);
	}
	/**
	 * Names and values go into two parallel arrays at the same index, which getPropData relies on;
	 * an empty name is ignored, so its value is not stored either.
	 */
	public void AddProp(String strPropName, String strData)
	{
		if("".equals(strPropName)) return;

		m_aPropName.AddData(strPropName);
		m_aPropData.AddData(strData);
	}
	public void AddProp(String strPropName, int nData)
	{
		if("".equals(strPropName)) return;

		String strData = Integer.toString(nData);
		m_aPropName.AddData(strPropName);
		m_aPropData.AddData(strData);
	}

	public String GetCmdName()
	{
		return  m_strCmdName;
	}

	public String GetCmdID()
	{
		return  m_strCmdID;
	}

	public String GetParam(int n)
	{
		return m_aParam.GetData(n);
	}

	public int GetParamToInt(int n)
	{
		String str = GetParam(n);
		return Integer.parseInt(str,10);
	}
	public void AddParam(String str)
	{
		m_aParam.AddData(str);

	}

	public  String URLEnCode(String Encodestr)
	{
		return Encodestr;
	}

	public CDataBuffer GetSendData()
	{
		CDataBuffer  buf=new CDataBuffer();
		buf.WriteUTF(m_strCmdName);
		for (int i=0; i<m_aParam.GetSize(); i++)
		{
			buf.WriteUTF(" "+URLEnCode(m_aParam.GetData(i)));
		}

		// An empty CmdID is replaced by "1" in the field itself, so GetCmdID also returns "1"
		// after sending.
		if ( m_strCmdID.equals(""))
		{
			m_strCmdID="1";
		}
		buf.WriteUTF("\n");
		buf.WriteUTF("CmdID:"+m_strCmdID);
		buf.WriteUTF("\n");
		for (int i=0; i<m_aPropName.GetSize(); i++)
		{
			buf.WriteUTF(m_aPropName.GetData(i)+":"+m_aPropData.GetData(i));
			buf.WriteUTF("\n");
		}

		if(m_bWhetherFile==true){
			buf.WriteUTF("Content-Length:"+m_lFileSize);
			buf.WriteUTF("\n");
			buf.WriteUTF("\n");
			if ( m_aContent.m_nDataSize > 0 )	buf.Write(m_aContent);
		}else{
			if ( m_aContent.GetLength() > 0 )
			{
				buf.WriteUTF("Content-Length:"+Integer.toString(m_aContent.GetLength()));
				buf.WriteUTF("\n");
				buf.WriteUTF("\n");

				buf.Write(m_aContent);

			}else{
				buf.WriteUTF("\n");
			}
		}

		// Example: name MSG, parameters a and b, no properties and no content give MSG a b, LF,
		// CmdID:1, LF, LF.
		return buf;
	}

	/**
	 * Each call scans buf from its start but resumes in the state the previous call left. It stops
	 * when the packet is complete (state 4) or buf is used up, and returns the bytes after the
	 * stop point, which may begin the next packet; with bSkipBody it returns null instead.
	 */
	public CDataBuffer LoadData(CDataBuffer buf, boolean bSkipBody)
	{
		CDataBuffer retbuf = new CDataBuffer();
		m_aDoLoadData = buf;
		m_aDoLoadData_Pos = 0;
		TLog.d("Receiver",new String(buf.m_Data));
		while ( m_aDoLoadData_Pos < m_aDoLoadData.GetLength() )
		{
			switch ( m_nState )
			{
				// Both states read the first line; LoadData_Param sets state 1 before reading, so
				// a blank or incomplete first line is tried again on the next pass.
				case 0:
				case 1:   LoadData_Param();  break;
				case 2:   LoadData_Prop(); break;
				case 3:   LoadData_Body(bSkipBody); break;
			}
			if ( LoadDataIsOK() )
			{
				break;
			}
		}

		if(!bSkipBody){
			retbuf.Write(m_aDoLoadData, m_aDoLoadData_Pos, -1);
		}

		if(bSkipBody) return null;

		return retbuf;
	}

	public void LoadData_Body(boolean bSkipBody)
	{
		// Example: Content-Length 100, 90 bytes already written and 30 bytes left in the buffer
		// give l = 10; after the write 100 bytes are counted, the state becomes 4 and 20 bytes
		// remain for LoadData to return.
		long totallen = GetContentLen();
		if(totallen == m_nContentWRSize)
		{
			m_nState=4;  //IsOK
			return;
		}

		int l = m_aDoLoadData.GetLength()-m_aDoLoadData_Pos;

		if ( (totallen - m_nContentWRSize) < l ) l = (int)(totallen - m_nContentWRSize);
		try
		{
			if(m_bWhetherFile){
				// When the whole buffer is body it is written at once; otherwise the slice from
				// the current position is copied into a new buffer first.
				if(m_aDoLoadData_Pos==0&&l==m_aDoLoadData.GetLength()){
					if(m_RandomAccessFile!=null){
						m_RandomAccessFile.write(m_aDoLoadData.m_Data);
					}
				}else{
					CDataBuffer dataBuffer=new CDataBuffer();
					dataBuffer.Write(m_aDoLoadData,m_aDoLoadData_Pos,l);
					if(m_RandomAccessFile!=null){
						m_RandomAccessFile.write(dataBuffer.m_Data);
					}
				}
			}else{
				m_aContent.Write(m_aDoLoadData, m_aDoLoadData_Pos, l);
			}
		}
		catch (IOException e) {
			// A failed write ends the download as failed instead of counting the chunk as written.
			throw new RuntimeException("写入文件出错", e);
		}

		m_nContentWRSize += l;
		m_aDoLoadData_Pos += l;

		if ( totallen == m_nContentWRSize )
		{
			m_nState=4;  //IsOK
		}
	}
	public void LoadData_Param()
	{
		CStrArray  a=new CStrArray();
		m_nState=1;
		String  Param=LoadDataLine();
		if ( Param == null ) return;
		Param = Param.trim();
		if ( Param.equals("") ) return;

		// Repeated spaces give empty tokens, which are dropped instead of becoming empty
		// parameters.
		a.SplitString(Param, ' ');
		m_strCmdName=a.GetData(0);

		for (int i=1; i<a.GetSize(); i++)
		{
			Param = a.GetData(i);
			if(Param.equals("")) continue;

			AddParam(Param);
		}
		m_nState=2;
	}

	public void LoadData_Prop()
	{
		// Reads property lines until a blank line ends the header. An incomplete line, or a line
		// without a colon, returns with the state still 2, so the next pass goes on reading
		// properties.
		String  l=LoadDataLine();
		if ( l == null ) return;
		for (;;)
		{
			if ( l.length() <= 0 ) break;
			int p=l.indexOf(":");
			if ( p < 0 )
			{
				return;
			}
			// The split is at the first colon, so a value may contain colons; only the value is
			// trimmed. The CmdID line from GetSendData arrives here as an ordinary property, not
			// in m_strCmdID.
			String PN=l.substring(0, p);
			String PV=l.substring(p+1).trim();
			AddProp(PN, PV);

			if ( m_aContent.GetLength() == m_aDoLoadData_Pos ) return;

			l=LoadDataLine();
			if ( l == null ) return;
		}

		// Example: Content-Length: 12 gives state 3 and twelve body bytes to read; without that
		// property the length is 0 and the packet is complete.
		if ( GetContentLen()==0 )
		{
			m_nState=4;  //IsOK
		}else {
			m_nState=3;
		}
	}

	public boolean LoadDataIsOK()
	{
		return m_nState == 4;
	}
	public boolean IsLoadBody()
	{
		return m_nState == 3;

	}

	public int getPropDataToInt(String strProp)
	{
		String strData = this.getPropData(strProp);
		if(strData.length() <= 0)return 0;
		return Integer.parseInt(strData,10);
	}

	public int GetContentLen()
	{
		return this.getPropDataToInt("content-length");
	}

	public String getPropData(String strProp)
	{
		String strPropTemp;

		for(int i = 0; i < m_aPropName.GetSize(); i++)
		{
			strPropTemp = m_aPropName.GetData(i);
			if(strPropTemp.equalsIgnoreCase(strProp))
			{
				return(m_aPropData.GetData(i).toString());
			}
		}
		return "";
	}


	public int FindNextCF()
	{
		for (int pos=m_aDoLoadData_Pos; pos<m_aDoLoadData.GetLength(); pos++)
		{
			if ( m_aDoLoadData.m_Data[pos] == 10 ) return pos;
		}
		return -1;
	}


	/**
	 * Returns the next line without its LF and any CR in front of it, or null when the buffer ends
	 * before an LF. In that case the tail is saved in m_aDoLoadData_Line and the position moves to
	 * the end. Example: CmdID:1, CR, LF yields CmdID:1, with the position just past the LF.
	 */
	public String  LoadDataLine()
	{
		String  l="";
		int  pos=FindNextCF();
		if ( pos == -1 )
		{
			m_aDoLoadData_Line.Write(m_aDoLoadData,m_aDoLoadData_Pos, -1);
			m_aDoLoadData_Pos=m_aDoLoadData.GetLength();
			return null;
		}

		if ( pos > m_aDoLoadData_Pos )
		{
			byte[]  Line=new byte[pos-m_aDoLoadData_Pos];
			m_aDoLoadData.Read(Line, m_aDoLoadData_Pos, pos-m_aDoLoadData_Pos);
			m_aDoLoadData_Line.WriteByteArray(Line);
		}
		if(( m_aDoLoadData_Line.m_nDataSize > 0 )&&
				( m_aDoLoadData_Line.m_Data[m_aDoLoadData_Line.m_nDataSize-1]==13 )){

			m_aDoLoadData_Line.m_nDataSize --;
		}

		l=m_aDoLoadData_Line.ReadUTF8String();
		m_aDoLoadData_Line.Empty();
		m_aDoLoadData_Pos=(pos+1);
		return l;
	}

}
