/*
 * Builds protocol commands for an instant-messaging client and sends them, either over the shared
 * connection in m_Client or over short-lived sockets of its own for attachment and avatar
 * transfers. Most methods fill an IMCmd with a command name and properties, often adding the
 * account and session through AddCommonProp, then serialize it with GetSendData and pass the
 * buffer to m_Client.SendData. SendMessageNew may first call UploadFile to push a local attachment
 * and attach the returned UFL, and the audio and video helpers at the end route XML payloads
 * through SendMessageNew. The two DownloadFile variants request a file by UFL and write the reply
 * content to disk. Every instance method reads login and session state from m_Client, so that
 * field must be assigned before any call.
 */
package com.garrevo.base;

import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garrevo.core.IMCmd;
import com.garrevo.core.IMCmd1;
import com.garrevo.core.IMMsg;
import com.garrevo.util.EncryptUtil;
import com.garrevo.util.XCAtXMLItem;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.util.TLog;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CCmdMgr
{	
	/**
	 * Shared client that supplies login info, session id, server addresses and the main handler,
	 * and carries every non-file command; nothing in this class assigns it, so it must be set from
	 * outside before use.
	 */
	public CBaseClient m_Client;
	public static final String TAG = CCmdMgr.class.getSimpleName();
	
	//给服务器发送我还活着
	public void SendCheckLift()
	{
		// Sends CCL with only fixed IsMast and UserState values; unlike most commands here it
		// carries no AddCommonProp fields.
		TLog.d("CCMD","心跳包");
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "CCL";
		Cmd.AddProp("IsMast", "1");
		Cmd.AddProp("UserState", "5");
		
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );
	}

	public void ModifyPwd(String strOldPWD,String strNewPWD)
	{
		// The old and new passwords go out as the OP and NP property values exactly as passed;
		// this method applies no hashing or encoding to them.
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "PSW";
		AddCommonProp(Cmd);
		Cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		Cmd.AddProp("OP", strOldPWD);
		Cmd.AddProp("NP", strNewPWD);
		
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );
	}

	// 用户查找	
	public void SearchUser( String strFindString )
	{
		// Sends the search text as given, together with the common account properties and the
		// login name.
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "SHU";
		AddCommonProp( Cmd );
		Cmd.AddProp("FindString", strFindString);
		Cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );
	}
	//设置消息已读
	public void setMessageRead( String strMsgId, String strSender, String strTalkID, int nMsgType, int nMsgFlag )
	{
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "SMR";
		AddCommonProp( Cmd );
		// The message id is sent twice, once as a positional parameter and once as the MsgId
		// property; the type and flag are converted to decimal strings.
		Cmd.AddParam( strMsgId );
		Cmd.AddProp("MsgId", strMsgId);
		Cmd.AddProp("Sender", strSender);
		Cmd.AddProp("TalkID", strTalkID);
		Cmd.AddProp("MsgType", String.valueOf(nMsgType));
		Cmd.AddProp("MsgFlag", String.valueOf(nMsgFlag));
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );
	}
	
	public void UOT()
	{
		// Carries only the login name, with none of the common account properties.
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "UOT";
		Cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData(Data);
	}
	//通知服务器添加好友(老消息)
	public void NotifyAddFriend( String strFriendId,String strFriendName )
	{
		TLog.d(TAG, "NotifyAddFriend");
		
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "AMF";
		AddCommonProp( Cmd );
		// The id and name are joined with a comma, so ids "a1" and "b2" produce "a1,b2"; a comma
		// inside either part is sent as is.
		Cmd.AddProp("Friend", String.format("%s,%s", strFriendId ,strFriendName) );
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );
	}
	//登录
	public void Login_R(String mobileToken, int nCheckLift)
	{
		TLog.d(TAG, "Login_R");
		
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "USR";
		Cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		// The stored password is sent as the P property, and CryptType is given as NON.
		Cmd.AddProp("P", m_Client.m_LoginInfo.m_strPassWord);		
		Cmd.AddProp("CryptType", "NON");
		
		// LoginFlag is 2048 plus 4 only when nCheckLift is exactly 1, so nCheckLift 1 sends 2052
		// and any other value sends 2048.
		int nLoginFlag = nCheckLift == 1?4:0;
		Cmd.AddProp("LoginFlag", 2048 + nLoginFlag);
		Cmd.AddProp("Status", "5");
		Cmd.AddProp("LoginAddress", m_Client.m_strLoginAddress);

		Cmd.AddProp("UserName", m_Client.m_LoginInfo.m_strUserName);
		Cmd.AddProp("IsMast", "1");
		Cmd.AddProp("SessionID", m_Client.m_strSessionID);
		Cmd.AddProp("ClientVer", m_Client.m_strClientVer);
		// MobileToken is added only when non-empty, so a null or empty token leaves the property
		// out rather than sending a blank value.
		if (!TextUtils.isEmpty(mobileToken)) {
			Cmd.AddProp("MobileToken", mobileToken);
		}
		// Unlike Login, this USR variant also sends SessionID, IsMast and the device OS info.
		Cmd.AddProp("OSInfo", getOSInfo());
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );		
	}
	
	public static String getOSInfo() {
		// Compares Build.MANUFACTURER, ignoring case, against three fixed vendor names and returns
		// the matching name in lowercase; any other manufacturer returns an empty string, which
		// Login_R still sends as OSInfo.
		String manufacturer = Build.MANUFACTURER;
		if ("xiaomi".equalsIgnoreCase(manufacturer)) {
			return "xiaomi";
		}
		if ("huawei".equalsIgnoreCase(manufacturer)) {
			return "huawei";
		}
		if ("oppo".equalsIgnoreCase(manufacturer)) {
			return "oppo";
		}
		return "";
	}
	
	//读新消息
	public void ReadOfflineMsgNew()
	{
		// Uses the same RNTE command name as LoadOfflineData, but sends the full common properties
		// instead of only Account.
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "RNTE";
		AddCommonProp( Cmd );
		
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );
	}
	//读旧消息(分页读)
	public void ReadOfflineMsgPagination( String strUmItemType, String strUmItemId, int nReadCount, int nUnReadCount, String strLastIndex )
	{
		// Pages through older messages for one item: the counts are sent as decimal strings, and
		// LastIndex is passed through unchanged as the paging cursor.
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "RNM";
		AddCommonProp( Cmd );
		Cmd.AddProp("UmItemType", strUmItemType);
		Cmd.AddProp("UmItemID", strUmItemId);
		Cmd.AddProp("ReadCount", String.valueOf(nReadCount));
		Cmd.AddProp("UnReadCount", String.valueOf(nUnReadCount));
		Cmd.AddProp("LastIndex", strLastIndex);
		
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );
	}
	
	public void SetUserOfflineMsgRead(String strType,String Sender)
	{
		// Marks a user item read with RUM and identifies it only by type and sender id;
		// SetTeamOfflineMsgRead uses ULMI and also sends a message id.
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "RUM";
		AddCommonProp( Cmd );
		Cmd.AddProp("UmItemType", strType);
		Cmd.AddProp("UmItemID", Sender);
		
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );		
	}
	
	public void SetTeamOfflineMsgRead( String strType, String TalkID, String strMsgID )
	{
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "ULMI";
		AddCommonProp( Cmd );
		Cmd.AddProp("UmItemType", strType);
		Cmd.AddProp("UmItemID", TalkID);
		Cmd.AddProp("MsgID", strMsgID);
		
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );
	}

	//向命令中加入通用头
	public void AddCommonProp( IMCmd Cmd )
	{
		// Adds the account, session id and avatar picture that most commands include; these values
		// come from m_Client at call time, so calling before login info is filled sends whatever
		// is stored then.
		Cmd.AddProp("Account", m_Client.m_LoginInfo.m_strLoginName);
		Cmd.AddProp("SessionID", m_Client.m_strSessionID);
		Cmd.AddProp("Pic", m_Client.m_LoginInfo.m_strPic);
	}

	
	/**
	 * 发送新消息
	 * @param msg
	 * @return
	 */
	public String SendMessageNew(IMMsg msg)
	{	
	    // Always returns msg.msgid, whether the send succeeds, the upload fails or an exception is
	    // caught, so callers cannot tell from the result whether anything was sent.
	    String MsgID = msg.msgid;
		String TalkID = msg.talkid;
		String TalkName = msg.talkname;
		String Content = msg.content;
		String m_strAttachLocal = msg.m_strAttachLocal;
		long TimeLength = msg.timeLength;
		final int nMsgType = msg.msgtype;
		
		try
		{
			String strAttachName = msg.attachname;
			String strAttachDate = msg.attachdate;
			String strAttachSize = msg.attachsize;
			String strAttachUFL = msg.attachufl;
			// An upload happens only when the message has a local file but no UFL yet. The
			// returned UFL and size are written back into msg, so a later resend of the same
			// object skips the upload.
			if( TextUtils.isEmpty(strAttachUFL) && !TextUtils.isEmpty(m_strAttachLocal) )
			{
				Map<String, String> map = UploadFile(MsgID, strAttachName, strAttachDate, msg);
				// A missing size falls back to "0"; for example, when the file server cannot be
				// reached, UploadFile returns an empty map and this yields size "0" with an empty
				// UFL.
				strAttachSize = !TextUtils.isEmpty(map.get("size")) ? map.get("size") : "0";
				strAttachUFL = map.get("ufl");
				msg.attachufl = strAttachUFL;
				msg.attachsize = strAttachSize;
				// 上传失败（没有 UFL）：不发没有附件的消息，消息池 30 秒后报发送失败，可重发
				if (TextUtils.isEmpty(strAttachUFL))
					return MsgID;
			}
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "MSG";

			AddCommonProp( Cmd );
			Cmd.AddProp("Sender", msg.sender);
			Cmd.AddProp("SenderName", msg.sendername);
			Cmd.AddProp("MsgID", MsgID);
			Cmd.AddProp("MsgType", String.valueOf(nMsgType));
			Cmd.AddProp("Charset", "UTF-8");
			Cmd.AddProp("AttachSended", String.valueOf(1));
			Cmd.AddProp("attachment-count", String.valueOf(1));
			Cmd.AddProp("TimeLength", String.valueOf(TimeLength));
			Cmd.AddProp("ClearId", msg.clearId);
			Cmd.AddProp("pic", msg.m_strSenderAvatar);
			
			// Recipients depend on the type: types 0 and 1 send Receivers, type 7 sends TalkID and
			// TalkName, and any other type sends neither.
			if(nMsgType == 0 || nMsgType == 1)
				Cmd.AddProp("Receivers", msg.getReceivers() );
			else if(nMsgType == 7)
			{
				Cmd.AddProp("TalkID", TalkID);
				Cmd.AddProp("TalkName", TalkName);
			}

			// The attachment properties are added only when a UFL exists, so a message without an
			// attachment carries none of them.
			if (!TextUtils.isEmpty(strAttachUFL)) {
				Cmd.AddProp("AttachName", strAttachName);
				Cmd.AddProp("AttachDate", strAttachDate);
				Cmd.AddProp("AttachSize", strAttachSize);
				Cmd.AddProp("AttachUFL", strAttachUFL);
			}

			if( !TextUtils.isEmpty(msg.content_type) )
				Cmd.AddProp("Content-Type", msg.content_type);
			
			if( !TextUtils.isEmpty(msg.extype) )
				Cmd.AddProp("ExType", msg.extype);
			
			if( !TextUtils.isEmpty(msg.exname) )
				Cmd.AddProp("ExName", msg.exname);
			
			if (!TextUtils.isEmpty(msg.source_MsgID)) {
				Cmd.AddProp("source_MsgID", msg.source_MsgID);
			}

			// The key is derived from the receiver's encryption password and the message id. Only
			// non-empty content is encrypted, but the key is sent as ensign in either case.
			if( msg.isEncryptMode() )
			{
				//加密内容
				String strEncryptKey = EncryptUtil.getEncryptKey( ConfigManager.getInstance().getUserEncryptPwd(msg.getReceiverId()) ,msg.msgid);
				if( !TextUtils.isEmpty(Content) )
					Content = EncryptUtil.encryptContent(Content, strEncryptKey);
				Cmd.AddProp("ensign",strEncryptKey);
			}
			
			Cmd.AddProp("MsgFlag", String.valueOf(msg.msgflag));
			
			if (!TextUtils.isEmpty(msg.m_sendFriendName)) {
				Cmd.AddProp("m_sendFriendId", msg.m_sendFriendId);
				Cmd.AddProp("m_sendFriendName", msg.m_sendFriendName);
				Cmd.AddProp("m_sendFriendPic", msg.m_sendFriendPic);
			}
			
			if (!TextUtils.isEmpty(msg.m_hongBaoTitle)) {
				Cmd.AddProp("m_hongBaoTitle", msg.m_hongBaoTitle);
			}
			
			// Null content is sent as an empty body rather than being passed on as null.
			Cmd.SetContent( (Content == null ? "" : Content) );
			
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData(Data);
		}
		catch(Exception e)
		{
			// Any failure while building or sending is only logged; the message id is still
			// returned below.
			TLog.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		
		return MsgID;
	}
	
	//上传文件
	public Map<String, String> UploadFile(String MsgID, String strFileName, String strModified, IMMsg msg)
	{
		// Opens a separate socket to the file server, sends an MUPF header, streams the local file
		// in 1024-byte reads and waits for a reply carrying UFL. The map gets "size" once the file
		// has been streamed and "ufl" only if a complete reply arrives, so callers must treat a
		// missing "ufl" as a failed upload.
		CAdSocket FileSocket = new CAdSocket();
		Map<String, String> map = new HashMap<String, String>();
		// Uses the message document server when one is configured and otherwise the main server,
		// both on port 5513; DownloadFile makes the same choice.
		FileSocket.SetServer(TextUtils.isEmpty(m_Client.m_strMsgDocServer)?m_Client.m_strServer:m_Client.m_strMsgDocServer, 5513);
		
		if (!FileSocket.Connect()) {
			TLog.e(TAG, "Connect File Server Failed!");
			return map;
		}
		
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "MUPF";
		AddCommonProp( Cmd );
		Cmd.AddProp("MsgID", MsgID);
		Cmd.AddProp("Modified", strModified);
		Cmd.AddProp("FileName", strFileName);

		File fFile = new File(msg.m_strAttachLocal);
		// The header declares a file transfer and its total length, taken from File.length()
		// before streaming, and the raw file bytes follow on the same socket.
		Cmd.m_bWhetherFile = true;
		Cmd.m_lFileSize = fFile.length();
		FileSocket.SendData(Cmd.GetSendData().m_Data, Cmd.GetSendData().m_nDataSize);
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(msg.m_strAttachLocal);
			File attachFile = new File(msg.m_strAttachLocal);
			// Each read fills at most 1024 bytes, and fileLength counts the bytes actually read,
			// which drives the progress values set below.
			byte[] byteFile = new byte[1024];
			int fileLength = 0;
			int readSize;
			while ((readSize = fis.read(byteFile)) != -1) {
				fileLength += readSize;
				// When encryption is on, each chunk is XORed with a key built from the receiver's
				// password and the message id, the same inputs SendMessageNew uses for the
				// content.
				if( msg.isEncryptMode() ){
					String strEncryptKey = EncryptUtil.getEncryptKey( ConfigManager.getInstance().getUserEncryptPwd(msg.getReceiverId() ),msg.msgid);
					EncryptUtil.xor(byteFile,strEncryptKey);
				}
				
				// 按实际读取到的长度 readSize 发送
				FileSocket.SendData(byteFile, readSize);
				// Progress is stored on msg (Max is the file length, Now is bytes sent so far) and
				// then announced through RxBus, so listeners read the numbers from the message
				// object.
				msg.Max = attachFile.length();
				msg.Now = fileLength;
				RxBus.getDefault().post(new Event<>(114));
			}
			fis.close();
			// The recorded size is the length declared in the header, not the count of bytes read.
			map.put("size", String.valueOf(Cmd.m_lFileSize));
			
			// Reply bytes build up in buf across reads until IMCmd reports a complete command;
			// only then is UFL taken from it, and a closed connection ends the loop without a UFL.
			CDataBuffer buf = new CDataBuffer();
			while( true )
			{
				// 阻塞读（10 秒没有回复抛异常）；连接被关闭时为 null
				byte []recv = FileSocket.ReadData();
				if (recv == null)
					break;
				buf.WriteByteArray( recv );
				
				Cmd = new IMCmd();
				Cmd.LoadData( buf, false );
				if( Cmd.LoadDataIsOK() )
				{
					String strAttachUFL = Cmd.getPropData("UFL");
					map.put("ufl", strAttachUFL);
					 TLog.d(TAG, strAttachUFL);
					break;
				}
				
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (IOException e) { }
			}
			// The socket is closed on every path, including failures while reading the file or the
			// reply.
			FileSocket.Close();
		}
		
		return map;
	}
	
//********************************************************************************************************************
	
	//****************************Download File
	/**
	 * 
	 * @param savePath
	 *            文件保存路径
	 * @return filePath 文件存放位置
	 */
	public String DownloadFile(IMMsg msg, String savePath) {

		// Downloads an attachment in streaming form: after the first reply yields the content
		// length, later reads are written straight to the file until exactly that many bytes are
		// stored. Returns the saved path on success, or null on a path check failure, connect
		// failure, server error or exception.
		String msgid = msg.msgid;
		String sender = msg.sender;
		String FileName = msg.attachname;
		String UFL = msg.attachufl;

		MsgHelper.execMsgFlag(msg);
		// 拼接文件存放位置
		String filePath = savePath + FileName;
		// 连接socket
		CAdSocket FileSocket = new CAdSocket();
		DataOutputStream out = null;
		try {
			// The file name is appended directly to savePath, so a name that resolves outside the
			// folder (for example "../x") is rejected before anything is created.
			if (!isInsideFolder(savePath, filePath)) {
				return null;
			}
			// 判断文件夹是否存在，不存在则创建文件夹
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// 判断文件是否存在，不存在则创建文件
			File saveFile = new File(filePath);
			// The target file is created before the server is contacted, so an empty file can
			// remain on disk when the connection fails.
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}
			String strServer = TextUtils.isEmpty(m_Client.m_strMsgDocServer)?m_Client.m_strServer:m_Client.m_strMsgDocServer;
			// A connect failure is reported to the main handler with arg1 2 and a text naming the
			// server, and the method returns null.
			FileSocket.SetServer(strServer, 5513);
			if (!FileSocket.Connect()) {
				Message msg2 = m_Client.m_MainHandler.obtainMessage();
				msg2.arg1 = 2;
				msg2.obj = "连接附件服务器出错: "+strServer;
				m_Client.m_MainHandler.sendMessage(msg2);
				return null;
			}

			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "DNF";
			AddCommonProp(Cmd);
			Cmd.AddProp("FileName", FileName);
			Cmd.AddProp("UFL", UFL);
			// This variant sends Flag "1"; the UFL-only overload sends Flag "0" and also
			// AttachType "2".
			Cmd.AddProp("Flag", "1");
			TLog.d("FileSend",
					new String(Cmd.GetSendData().m_Data) + " size:"
							+ Cmd.GetSendData().m_nDataSize);
			FileSocket.SendData(Cmd.GetSendData().m_Data,Cmd.GetSendData().m_nDataSize);

			// A content length of -1 means the reply header has not been parsed yet, which selects
			// the header-parsing branch below.
			int nContentLen = -1;

			// Decryption uses the sender's password, while upload encryption uses the receiver's,
			// so both sides derive the same key for a message.
			String strConnectPwd = ConfigManager.getInstance().getUserEncryptPwd( sender );
			CDataBuffer buf = new CDataBuffer();
			IMCmd1 Cmd1 = new IMCmd1();
			int nWriteToFileSize = 0;
			
			File f1 = new File(filePath);
			// Opening the FileOutputStream truncates any existing file, so earlier contents are
			// replaced.
			FileOutputStream fios = new FileOutputStream(f1);
			out = new DataOutputStream(new BufferedOutputStream(fios));
			while (true) {
				byte[] recv = FileSocket.ReadData();

				// 连接被关闭：下载失败
				if (recv == null)
					throw new IOException("附件服务器关闭了连接");
				else if( recv.length >10 ) {
					// 检查数据末尾是否全为0
					boolean useContinue = false;
					// Scans up to the last 99 bytes of a large read for trailing zeros and only
					// logs the result; it never changes what is written.
					for (int m = recv.length - 1 ; m > recv.length - 100 && m >= 0 ; m--) {
						if (recv[m] == 0){
							useContinue = true;
							continue;
						}
						else {
							Log.d("aaaaa","0");
							useContinue = false;
							break;
						}
					}
					if (useContinue) {
						Log.d("aaaaaa", "find 0 data     " + "nContentLen:" + nContentLen + "     nWriteToFileSize:" + nWriteToFileSize + "    readSize:" + recv.length);
					}
				}
				
				// Each read is parsed by the same Cmd1 object, and buf is cleared right after
				// every LoadData, so the data carried between reads stays in Cmd1.
				if (nContentLen == -1) {
					buf.WriteByteArray(recv);
					Cmd1.LoadData(buf, false);

					buf.Empty();
					if (Cmd1.IsLoadBody() || Cmd1.LoadDataIsOK()) {
						// 服务器答 ERR（如文件不存在）：不是附件，不能当作下载好的空文件
						if ("ERR".equalsIgnoreCase(Cmd1.GetCmdName()))
							throw new IOException("下载附件出错: " + Cmd1.getPropData("ErrorCode"));
						// Once the header is parsed, its content length becomes the number of
						// bytes to write, and the body bytes that came with the header are written
						// first, from file offset 0.
						nContentLen = Cmd1.GetContentLen();
						
						// 加密的附件解密后写入文件；后面各块按在文件中的位置接着解密
						if(msg.isEncryptMode()==true && !TextUtils.isEmpty(strConnectPwd))
							xorAt(Cmd1.m_aContent.m_Data, Cmd1.m_aContent.GetLength(), EncryptUtil.getEncryptKey(strConnectPwd, msgid), 0);
						// 第一次读到的只有命令头时还没有内容（m_Data 为 null），这时不写
						if (Cmd1.m_aContent.GetLength() > 0)
							out.write(Cmd1.m_aContent.m_Data, 0, Cmd1.m_aContent.GetLength());
						
						// Counts how many body bytes have gone to the file; later decryption and
						// the length check both depend on this offset.
						nWriteToFileSize += Cmd1.m_aContent.GetLength();
					}
				} 
				else 
				{
					// Writing stops at the declared length: with 5000 expected, 4500 already
					// written and a 1024-byte read, only 500 bytes are used.
					int nShouldRead = recv.length;
					if (recv.length + nWriteToFileSize > nContentLen) {
						nShouldRead = nContentLen - nWriteToFileSize;
					}

					// Decryption continues at the file offset already written, so the key position
					// lines up across chunk boundaries.
					if(msg.isEncryptMode()==true && !TextUtils.isEmpty(strConnectPwd))
						xorAt(recv, nShouldRead, EncryptUtil.getEncryptKey(strConnectPwd, msgid), nWriteToFileSize);
					out.write(recv, 0, nShouldRead);
						
					nWriteToFileSize += nShouldRead;
					buf.Empty();
				}
				// Equality with the declared length is the only normal exit; a zero-length reply
				// exits right after the header, because 0 equals 0.
				if (nWriteToFileSize == nContentLen) {
					out.close();
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("printStackTrace", String.valueOf(e.getMessage()));
			// On any failure the stream and socket are closed and null is returned; whatever was
			// written so far stays in the file.
			if (out != null) {
				try { out.close(); } catch (IOException e2) { }
			}
			FileSocket.Close();
			return null;
		}
		FileSocket.Close();
		
		return filePath;
	}

	/**
	 * 
	 * @param ufl
	 * @param fileName
	 *            带后缀
	 * @param savePath
	 * @return
	 */
	public String DownloadFile(String ufl, String fileName, String savePath) {

		// Downloads by UFL alone and writes nothing until the whole reply is parsed, then stores
		// the full content in one write. Returns the path, or null on rejection or failure.
		String filePath = savePath + fileName;
		CAdSocket FileSocket = new CAdSocket();
		try {
			if (!isInsideFolder(savePath, filePath)) {
				return null;
			}
			// 判断文件夹是否存在，不存在则创建
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// 判断文件是否存在，不存在则创建
			File saveFile = new File(filePath);
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}

			String strServer = TextUtils.isEmpty(m_Client.m_strMsgDocServer) ? m_Client.m_strServer
					: m_Client.m_strMsgDocServer;

			FileSocket.SetServer(strServer, 5513);
			if (!FileSocket.Connect()) {
				Message msg2 = m_Client.m_MainHandler.obtainMessage();
				msg2.arg1 = 2;
				msg2.obj = "连接附件服务器出错: " + strServer;
				m_Client.m_MainHandler.sendMessage(msg2);
				return null;
			}

			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "DNF";
			AddCommonProp(Cmd);
			Cmd.AddProp("FileName", fileName);
			Cmd.AddProp("UFL", ufl);
			Cmd.AddProp("AttachType", "2");
			Cmd.AddProp("Flag", "0");
			TLog.d("Send", new String(Cmd.GetSendData().m_Data));
			FileSocket.SendData(Cmd.GetSendData().m_Data,Cmd.GetSendData().m_nDataSize);

			// 接收文件：每次读到的数据接着交给同一个命令解析，命令头和全部内容都收到后再写文件
			IMCmd Cmd1 = new IMCmd();
			while (true) {
				// A fresh buffer holds each read, while Cmd1 is reused across iterations and
				// accumulates the reply until LoadDataIsOK.
				CDataBuffer buf = new CDataBuffer();
				byte[] recv = FileSocket.ReadData();
				// 连接被关闭：下载失败
				if (recv == null)
					throw new IOException("附件服务器关闭了连接");
				buf.WriteByteArray(recv);
				Cmd1.LoadData(buf, false);
				// Progress is logged as received content over declared length, so 500 of 2000
				// bytes logs "25.00"; a zero length logs "0" and avoids dividing by zero.
				int nContentLen = Cmd1.GetContentLen();
				// 记录下载进度
				TLog.d("Downloading", nContentLen == 0 ? "0"
						: String.format("%.2f",
								Cmd1.m_aContent.GetLength() * 100.0 / nContentLen));
				if (Cmd1.LoadDataIsOK()) {
					// 服务器答 ERR（如文件不存在）：不是附件
					if ("ERR".equalsIgnoreCase(Cmd1.m_strCmdName))
						throw new IOException("下载附件出错: " + Cmd1.getPropData("ErrorCode"));
					// The file is truncated to zero before writing, so a longer earlier file
					// leaves no trailing bytes behind the new content.
					RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
					try {
						raf.setLength(0);
						raf.write(Cmd1.m_aContent.m_Data, 0, Cmd1.m_aContent.GetLength());
					} finally {
						raf.close();
					}
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			FileSocket.Close();
			return null;
		}
		FileSocket.Close();
		return filePath;
	}

	/**
	 * 与 EncryptUtil.xor 相同的异或，只是从文件中的 nOffset 处接着算（上传时每 1024 字节一块，是密钥长度的整数倍）
	 */
	static void xorAt(byte[] data, int nLen, String strKey, long nOffset) {
		// Key bytes come from the platform default charset. Each data byte uses the key byte at
		// (nOffset + i) modulo the key length; with a 16-byte key and offset 1024, the first byte
		// uses key index 0.
		byte[] key = strKey.getBytes();
		for (int i = 0; i < nLen; i++)
			data[i] ^= key[(int) ((nOffset + i) % key.length)];
	}

	private static boolean isInsideFolder(String folder, String filePath) throws IOException {
		// Canonical paths resolve "..", and the trailing separator stops a sibling such as
		// "/data/dl2/f" from matching the folder "/data/dl".
		String base = new File(folder).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(filePath).getCanonicalPath().startsWith(base);
	}

//***********************************************************************************************************************

	//登录
	public void Login(String mobileToken, int nCheckLift)
	{
		// USL login: LoginFlag is 10256, plus 4 when nCheckLift is 1 (giving 10260). Unlike
		// Login_R it sends no SessionID, IsMast or OSInfo.
		TLog.d(TAG, "Login");
		
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "USL";
		Cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		Cmd.AddProp("P", m_Client.m_LoginInfo.m_strPassWord);		
		Cmd.AddProp("CryptType", "NON");
		
		int nLoginFlag = nCheckLift == 1?4:0;
		Cmd.AddProp("LoginFlag", 10256 + nLoginFlag);
		Cmd.AddProp("Status", "5");
		Cmd.AddProp("ClientVer", m_Client.m_strClientVer);
		Cmd.AddProp("LoginAddress", m_Client.m_strLoginAddress);

		Cmd.AddProp("UserName", m_Client.m_LoginInfo.m_strUserName);
		
		if (!TextUtils.isEmpty(mobileToken)) {
			Cmd.AddProp("MobileToken", mobileToken);
		}
		
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );		
	}
	
	//加载离线数据
	public void LoadOfflineData()
	{
		// Requests offline data with only the Account property; ReadOfflineMsgNew sends the same
		// command with all the common properties.
		TLog.d(TAG, "RNTE");
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "RNTE";
		Cmd.AddProp("Account", m_Client.m_LoginInfo.m_strLoginName); 
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData(Data);
		
	}
	
	public void SetPushToken(String mobileToken)
	{
		TLog.d(TAG, "SetPushToken");
		
		// Registers the push token with the login name alone; an empty token is sent as is, unlike
		// in the login methods.
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "STK";
		Cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		Cmd.AddProp("MobileToken", mobileToken);
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );		
	}
	
	//修改状态
	public void ChangeStatus(int Status)
	{
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "CHG";
		// The status is sent as a decimal string parameter with no account or session properties.
		Cmd.AddParam( "" + Status );

		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );
	}		
	
	public void GetClientAddin()
	{
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "LCA";
		// Sends the stored roles and login name with a fixed ClientType of "2".
		Cmd.AddProp("Roles",m_Client.m_LoginInfo.m_strRoles);
		Cmd.AddProp("LoginName",m_Client.m_LoginInfo.m_strLoginName);
		Cmd.AddProp("ClientType","2");
		TLog.d("GetClientAddin", "loginName="+ m_Client.m_LoginInfo.m_strLoginName);
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );		
	}		
	
	
	//查列表成员	
	public void XListItemMember(int strItemType, String strItemID)
	{
		TLog.d("XListItemMember", "strItemType:" + strItemType + ", strItemID:" + strItemID);
		IMCmd Cmd = new IMCmd();
		Cmd.m_strCmdName = "LIMM";
		// The item type and id are sent both as positional parameters and as PItemType and PItemID
		// properties; the int parameter is named str but holds a number.
		Cmd.AddParam(String.valueOf(strItemType));
		Cmd.AddParam(strItemID);
		Cmd.AddProp("PItemType", String.valueOf(strItemType));
		Cmd.AddProp("PItemID", strItemID);
		
		CDataBuffer Data = Cmd.GetSendData();
		m_Client.SendData( Data );
	}	
	
	//添加群用户
		public void AddTeam(String TeamID, String TeamName, String Worker, String LoginName, String UserName)
		{
			// This and the following team commands take every identity as an argument instead of
			// reading m_Client, so the caller decides whose names are sent.
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "ATMU";
			Cmd.AddProp("TeamID", TeamID);
			Cmd.AddProp("TeamName", TeamName);
			Cmd.AddProp("Worker", Worker);
			Cmd.AddProp("LoginName", LoginName);
			Cmd.AddProp("UserName", UserName);
			
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData( Data );
		}

		//删除一个群用户
		public void DelTeamUser(String TeamID, String TeamName, String Account, String LoginName, String UserName)
		{
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "RTMU";
			Cmd.AddProp("TeamID", TeamID);
			Cmd.AddProp("TeamName", TeamName);
			Cmd.AddProp("Account", Account);
			Cmd.AddProp("LoginName", LoginName);
			Cmd.AddProp("UserName", UserName);
			
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData( Data );
		}
		
		public void NewTeam(String TeamName, String LoginName, String UserName)
		{
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "NTM";
			Cmd.AddProp("TeamName", TeamName);
			Cmd.AddProp("LoginName", LoginName);
			Cmd.AddProp("UserName", UserName);
			// AppID is always sent, as an empty value.
			Cmd.AddProp("AppID", "");
			
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData( Data );			
		}

		public void DelTeam(String TeamName, String LoginName, String Account)
		{
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "TDEL";
			Cmd.AddProp("TeamName", TeamName);
			Cmd.AddProp("LoginName", LoginName);
			Cmd.AddProp("Account", Account);
			
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData( Data );			
		}
		
		public void LoadData(String strBeginDate,String strEndDate)
		{
			// The begin and end dates are passed through unchanged, so their format is set by the
			// caller.
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "SYNCM";
			Cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
			Cmd.AddProp("BeginDate", strBeginDate);
			Cmd.AddProp("EndDate", strEndDate);
			
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData(Data);
		}
		
		//查用户所有列表
		public void XListItemAll()
		{
			// Sets Account and SessionID directly instead of through AddCommonProp, so Pic is not
			// sent.
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "LAF";
			Cmd.AddProp("Account", m_Client.m_LoginInfo.m_strLoginName);
			Cmd.AddProp("SessionID", m_Client.m_strSessionID);
			Cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);

			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData( Data );
		}
		
		//Send Cmd  NEG(就是分组)
		public void NewMyGroup(String strGroupName)
		{
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "NEG"; //分组
			// Creates a group with two fixed leading parameters, "10" and "-1", followed by the
			// name.
			Cmd.AddParam( "10" );
			Cmd.AddParam( "-1" );
			Cmd.AddParam( strGroupName );
			TLog.d("CCmdMgr", "Send Cmd NEG" );
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData( Data );
		}
		
		//删除列表（GroupID）
		public void DelMyGroup( String strGroupID )
		{
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "DMG";
			Cmd.AddProp("GroupID", strGroupID);
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData( Data );
		}
		
		//重命名列表（GroupID）
		public void RenameGroup(String strGroupID,String strNewName)
		{
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "RMG";
			Cmd.AddProp("NewGroupName", strNewName);
			Cmd.AddProp("GroupID", strGroupID);
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData( Data );
		}
		
		//添加新好友
		public void AddFriend(String GroupID,String PeopleId)
		{
			TLog.d("AddFriend", "GroupID:"+ GroupID + ", ids:" + PeopleId);
			
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "AUI";
			// This overload sends positional parameters "0", "31" and the group id; the
			// three-argument overload sends the same values as PItemID and PItemType properties
			// and adds UserName.
			Cmd.AddParam("0");
			Cmd.AddParam("31");
			Cmd.AddParam(GroupID);
			Cmd.AddProp("LoginName", PeopleId);
			
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData( Data );
		}
		
		//添加新好友
			public void AddFriend(String GroupID,String PeopleId,String strUserName)
			{
				TLog.d("AddFriend", "GroupID:"+ GroupID + ", ids:" + PeopleId);
				
				IMCmd Cmd = new IMCmd();
				Cmd.m_strCmdName = "AUI";
				Cmd.AddProp("PItemID", GroupID);
				Cmd.AddProp("PItemType", "31");
				Cmd.AddProp("LoginName", PeopleId);
				Cmd.AddProp("UserName", strUserName);
				
				CDataBuffer Data = Cmd.GetSendData();
				m_Client.SendData( Data );
			}
		

		//删除好友
		public void DelFriend( String GroupID,String LoginName )
		{
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "DMF";
			Cmd.AddProp("FLoginName", LoginName);
			Cmd.AddProp("GroupID", GroupID);
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData( Data );
		}
		
		//获取公告类别
		public void GetNotice( int nPage, String strBDtype, String strTeamIDs)
		{
			// The page size is fixed at 10, and TeamID is sent only when non-empty.
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "LBD";
			Cmd.AddProp("BDType", strBDtype);
			if (!TextUtils.isEmpty(strTeamIDs))
					Cmd.AddProp("TeamID", strTeamIDs);
			Cmd.AddProp("Page", String.valueOf(nPage));
			Cmd.AddProp("PageSize", "10");
			Cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
			Cmd.AddProp("Roles", m_Client.m_LoginInfo.m_strRoles);
			
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData( Data );			
		}
		
		// 获取BDID公告详细内容
		public void GetNoticeDetail(String strBDID)
		{
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "RBD";
			Cmd.AddProp("BDID", strBDID);
			Cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
			
			CDataBuffer Data = Cmd.GetSendData();
			m_Client.SendData(Data);
		}		
		
		
		//获取用户信息
		public boolean GetUser(String strLoginName)
		{
			// Returns the result of m_Client.SendData, so false means the send failed, not that
			// the user is unknown.
			Log.e("获取用户信息",""+strLoginName);
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "USIM";
			Cmd.AddProp("LoginName", strLoginName);
			Cmd.AddProp("Infos", "SEX,BIRTHDAY,MOBILE,EMAIL,DEPTINFO,NOTE,JOBTITLE,NAME,PIC,PHONE");
			CDataBuffer Data = Cmd.GetSendData();
			return m_Client.SendData( Data );
		}
		
	//上传头像
		public boolean UploadAvatar(String strLoginName,String strFileName)
		{
			TLog.d("CCmdMgr", "UploadAvatar Send Cmd UPF");

			// Uploads an avatar over a CConnect socket on port 5510: the header goes out together
			// with the first chunk, the rest follows in raw chunks of up to 1024 bytes, and then
			// one reply is read. Returns true once everything is sent, and false on a missing
			// file, a failed connect or an I/O error.
			RandomAccessFile m_ulRaf = null;
			CConnect m_ulSocket = null;
			try 
			{
				m_ulRaf = new RandomAccessFile(new File(strFileName), "r");

				IMCmd Cmd = new IMCmd();
				Cmd.m_strCmdName = "UPUF";
				Cmd.AddProp("LoginName", strLoginName );
				// The stored name is a random UUID with a ".png" suffix, whatever the source file
				// type; the session id is sent as CmdID.
				Cmd.AddProp("FileName", UUID.randomUUID().toString() + ".png");
				Cmd.AddProp("Content-Length", String.valueOf(m_ulRaf.length()));
				Cmd.AddProp("Modified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				Cmd.AddProp("CmdID", m_Client.m_strSessionID);
				m_ulSocket = new CConnect();
				m_ulSocket.SetServer(m_Client.m_strServer, 5510);

				if( !m_ulSocket.Connect() )
				{
					return false;
				}
				int nFileBufferSize = 1024;
				Cmd.m_bWhetherFile = true;
				Cmd.m_lSendSize = 0;
				// The first chunk is capped at the file size, so a 300-byte file sends all 300
				// bytes with the header and the loop below never runs.
				Cmd.m_lFileSize = m_ulRaf.length();
				long FileBufferSize = nFileBufferSize;
				if(FileBufferSize > Cmd.m_lFileSize - Cmd.m_lSendSize)
					FileBufferSize = Cmd.m_lFileSize - Cmd.m_lSendSize;
				byte[] buf0 = new byte[(int)FileBufferSize];
				m_ulRaf.read(buf0);
				Cmd.m_aContent.WriteByteArray(buf0);
				CDataBuffer dataBuffer = Cmd.GetSendData();
				// The header and the first chunk go out together in one buffer, and later chunks
				// are sent as bare content bytes.
				m_ulSocket.m_Socket.SendData(dataBuffer.m_Data, dataBuffer.m_nDataSize);
				Cmd.m_lSendSize += Cmd.m_aContent.GetLength();
				m_ulRaf.seek(Cmd.m_lSendSize);
				// For a 2500-byte file, 1024 bytes go with the header, then the loop sends 1024
				// and finally 452, sizing a new buffer for the shorter last read. Seeking to
				// m_lSendSize keeps the file position in step with the bytes counted as sent.
				while( Cmd.m_lSendSize != Cmd.m_lFileSize )
				{
					if(FileBufferSize > Cmd.m_lFileSize - Cmd.m_lSendSize)
					{
						FileBufferSize = Cmd.m_lFileSize - Cmd.m_lSendSize;
						buf0 = new byte[(int)FileBufferSize];
					}
					Cmd.m_aContent.Empty();
					m_ulRaf.read(buf0);
					Cmd.m_aContent.WriteByteArray(buf0);
					m_ulSocket.m_Socket.SendData(Cmd.m_aContent.m_Data, Cmd.m_aContent.m_nDataSize);
					Cmd.m_lSendSize += Cmd.m_aContent.GetLength();
					m_ulRaf.seek(Cmd.m_lSendSize);
					if(Cmd.m_lSendSize == Cmd.m_lFileSize )
					{
						break;
					}
				}
				m_ulRaf.close();
				
				// The reply is read only to wait for the server and is then discarded, so a
				// server-side rejection still leads to a true result.
				m_ulSocket.ReadCmd();  
                m_ulSocket.Close();
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
				return false;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				// The socket exists only after the file opens, so it is closed here on I/O errors;
				// a missing file fails before any socket is made.
				if (m_ulSocket != null) {
					try { m_ulSocket.Close(); } catch (Exception e2) { }
				}
				return false;
			}
			finally
			{
				if (m_ulRaf != null) {
					try { m_ulRaf.close(); } catch (IOException e2) { }
				}
			}
			return true;
		}

		//设置用户信息
		public boolean SetUserProp(String strData)
		{
			IMCmd Cmd = new IMCmd();
			Cmd.m_strCmdName = "CHI";
			// The login name goes as a parameter and the whole info string as Infos; the result of
			// SendData is returned.
			Cmd.AddParam( m_Client.m_LoginInfo.m_strLoginName );
			Cmd.AddProp("Infos", strData);
			TLog.d("CCmdMgr", "Send Cmd CHI{"+m_Client.m_LoginInfo.m_strLoginName+","+strData+"}");

			CDataBuffer Data = Cmd.GetSendData();
			
			return m_Client.SendData( Data );
		}
		
		//********************************XML FUNCTIONS******************************/
		public String AVReq(String strCmdID, String strAVTalkID, String strLoginName, String strUserName, String strReceivers)
		{
			// Builds an AV-typed XML request with the call ids and identity and sends it as a text
			// message with type 1 and flag 28 through SendMessageNew. No attachment fields are set
			// here.
			XCAtXMLItem XMLItem = new XCAtXMLItem();
			XMLItem.m_strName = "AVReq";
			XMLItem.m_strType = "AV";
			XMLItem.SetParam("CmdID", strCmdID);
			XMLItem.SetParam("AvTalkID", strAVTalkID);
			XMLItem.SetParam("LoginName", strLoginName);
			XMLItem.SetParam("UserName", strUserName);
			IMMsg Msg = new IMMsg();
			Msg.msgtype = 1;
			Msg.msgflag = 28;
			Msg.receivers = strReceivers;
			Msg.content_type = "Text/Text";
			Msg.content = XMLItem.GetXML();
			
			// Returns the id that SendMessageNew reports, which is the msgid of this newly created
			// message.
			return SendMessageNew(Msg);
		}
		
		public String AVReq_Ret(String strLoginName, String strUserName, int nRet, String strReceivers)
		{
			// Sends the answer to a video request, with the result code converted to a decimal
			// string, in the same message form as AVReq.
			XCAtXMLItem XMLItem = new XCAtXMLItem();
			XMLItem.m_strName = "AVReq_Ret";
			XMLItem.m_strType = "AV";
			XMLItem.SetParam("LoginName", strLoginName);
			XMLItem.SetParam("UserName", strUserName);
			XMLItem.SetParam("Ret", String.valueOf(nRet));
			IMMsg Msg = new IMMsg();
			Msg.msgtype = 1;
			Msg.msgflag = 28;
			Msg.receivers = strReceivers;
			Msg.content_type = "Text/Text";
			Msg.content = XMLItem.GetXML();
			
			return SendMessageNew(Msg);
		}
		
		public String AVEnd(String strLoginName, String strUserName, String strReceivers)
		{
			// Signals the end of a video call with only the login name and user name.
			XCAtXMLItem XMLItem = new XCAtXMLItem();
			XMLItem.m_strName = "AVEnd";
			XMLItem.m_strType = "AV";
			XMLItem.SetParam("LoginName", strLoginName);
			XMLItem.SetParam("UserName", strUserName);
			IMMsg Msg = new IMMsg();
			Msg.msgtype = 1;
			Msg.msgflag = 28;
			Msg.receivers = strReceivers;
			Msg.content_type = "Text/Text";
			Msg.content = XMLItem.GetXML();
			
			return SendMessageNew(Msg);
		}
		
		public String AudioReq(String strCmdID, String strAVTalkID, String strLoginName, String strUserName, String strReceivers)
		{
			// The audio counterpart of AVReq, built the same way but with the item name AudioReq.
			XCAtXMLItem XMLItem = new XCAtXMLItem();
			XMLItem.m_strName = "AudioReq";
			XMLItem.m_strType = "AV";
			XMLItem.SetParam("CmdID", strCmdID);
			XMLItem.SetParam("AvTalkID", strAVTalkID);
			XMLItem.SetParam("LoginName", strLoginName);
			XMLItem.SetParam("UserName", strUserName);
			IMMsg Msg = new IMMsg();
			Msg.msgtype = 1;
			Msg.msgflag = 28;
			Msg.receivers = strReceivers;
			Msg.content_type = "Text/Text";
			Msg.content = XMLItem.GetXML();
			
			return SendMessageNew(Msg);
		}
		
		public String AudioReq_Ret(String strLoginName, String strUserName, int nRet, String strReceivers)
		{
			// The audio counterpart of AVReq_Ret, carrying the answer code as a string.
			XCAtXMLItem XMLItem = new XCAtXMLItem();
			XMLItem.m_strName = "AudioReq_Ret";
			XMLItem.m_strType = "AV";
			XMLItem.SetParam("LoginName", strLoginName);
			XMLItem.SetParam("UserName", strUserName);
			XMLItem.SetParam("Ret", String.valueOf(nRet));
			IMMsg Msg = new IMMsg();
			Msg.msgtype = 1;
			Msg.msgflag = 28;
			Msg.receivers = strReceivers;
			Msg.content_type = "Text/Text";
			Msg.content = XMLItem.GetXML();
			
			return SendMessageNew(Msg);
		}
		
		public String AudioEnd(String strLoginName, String strUserName, String strReceivers)
		{
			// The audio counterpart of AVEnd, sent through SendMessageNew with the same type, flag
			// and content type.
			XCAtXMLItem XMLItem = new XCAtXMLItem();
			XMLItem.m_strName = "AudioEnd";
			XMLItem.m_strType = "AV";
			XMLItem.SetParam("LoginName", strLoginName);
			XMLItem.SetParam("UserName", strUserName);
			IMMsg Msg = new IMMsg();
			Msg.msgtype = 1;
			Msg.msgflag = 28;
			Msg.receivers = strReceivers;
			Msg.content_type = "Text/Text";
			Msg.content = XMLItem.GetXML();
			
			return SendMessageNew(Msg);
		}
		
		//********************************XML FUNCTIONS******************************/
}
