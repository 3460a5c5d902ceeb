/*
 * Builds commands for an instant-messaging server and sends them through the client held in
 * m_Client. Most methods create an IMCmd, give it a command name plus key/value props, often
 * adding account, session and avatar through AddCommonProp, and hand the serialized buffer to
 * m_Client.SendData. File transfers use a separate socket to the document server: SendMessageNew
 * uploads a local attachment through UploadFile before it sends the message, and the DownloadFile
 * overloads stream a reply back to disk, XOR-ing it with a derived key when the message is in
 * encrypt mode. The audio and video call methods wrap an XML payload in an IMMsg and send it
 * through SendMessageNew. m_Client must be assigned before any instance method is called, because
 * each one reads its login info, session or server fields or sends through it.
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
import java.io.Closeable;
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

public class CCmdMgr1 {
	/**
	 * Log tag used by the methods that log under TAG; its value is the simple name of the class
	 * CCmdMgr.
	 */
	public static final String TAG = CCmdMgr.class.getSimpleName();
    /**
     * The shared protocol client: it supplies login name, password, session ID, server addresses
     * and the main handler, and it performs every non-file send.
     */
    public CBaseClient  m_Client ;   ////协议类


	/**
	 * Sends the CCL heartbeat with two fixed props; it skips AddCommonProp, so no account or
	 * session fields travel with it.
	 */
	public void SendCheckLift() {
		
		TLog.d("CCMD", "心跳包");

		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "CCL";  ///发送心跳包
		aCmd.AddProp("IsMast", "1");
		aCmd.AddProp("UserState", "5");
		m_Client.SendData(aCmd.GetSendData());
	}

	/**
	 * The old and new passwords are sent unchanged as OP and NP, next to the common props and the
	 * current login name.
	 */
	public void ModifyPwd(String strPwd, String strNewPwd) {
		IMCmd aCmd = new IMCmd();

		aCmd.m_strCmdName = "PSW";

		AddCommonProp(aCmd);

		aCmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		aCmd.AddProp("OP", strPwd);
		aCmd.AddProp("NP", strNewPwd);
		m_Client.SendData(aCmd.GetSendData());
	}

	/**
	 * The search text goes out as FindString exactly as given; results come back through the
	 * client's receive path, not as a return value.
	 */
	public void SearchUser(String strUserName) {  ///搜索用户

		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "SHU";
		AddCommonProp(aCmd);
		aCmd.AddProp("FindString", strUserName);
		aCmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		m_Client.SendData(aCmd.GetSendData());

	}

	/**
	 * The message ID is sent twice, once as a positional param and once as the MsgId prop; the int
	 * type and flag become decimal strings.
	 */
	public void setMessageRead(String strMsgID, String strSender,
			String strTalkID, int nMsgType, int nMsgFlag) {
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "SMR";

		AddCommonProp(aCmd);
		aCmd.AddParam(strMsgID);

		aCmd.AddProp("MsgId", strMsgID);
		aCmd.AddProp("Sender", strSender);
		aCmd.AddProp("TalkID", strTalkID);
		aCmd.AddProp("MsgType", String.valueOf(nMsgType));
		aCmd.AddProp("MsgFlag", String.valueOf(nMsgFlag));

		m_Client.SendData(aCmd.GetSendData());

	}
	/**
	 * Sends UOT with only the login name, without session or account props.
	 */
	public void UOT() {   ///注销

		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "UOT";
		aCmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		m_Client.SendData(aCmd.GetSendData());

	}

	/**
	 * 发送是否同意好友申请
	 */
	public void NotifyAddFriend(String loginName,String friendName) {

		// The Friend prop joins the two names with a comma, so "u1" and "u2" give "u1,u2".
		TLog.d(TAG,"NotifyAddFriend");
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "AMF";
		AddCommonProp(aCmd);
		aCmd.AddProp("Friend", String.format("%s,%s", loginName,friendName));

		m_Client.SendData(aCmd.GetSendData());
	}
	/**
	 * Login request that carries the session ID, IsMast, the client version and the OSInfo value
	 * from getOSInfo, unlike Login, which sends none of the last three except the version and no
	 * session.
	 */
	public void Login_R(String pushToken, int connectMode) {
		TLog.d(TAG,"Login_R");
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "USR";
		aCmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		aCmd.AddProp("P", m_Client.m_LoginInfo.m_strPassWord);
		aCmd.AddProp("CryptType", "NON");
		// LoginFlag starts at 0, becomes 4 only when connectMode is 1, then gains 16*128 = 2048,
		// so mode 1 yields 2052 and any other mode yields 2048.
		int nLoginFlag = 0;
		if (connectMode == 1)
			nLoginFlag = 4;
		nLoginFlag += 16 * 128;
		aCmd.AddProp("LoginFlag", nLoginFlag);
		aCmd.AddProp("Status", "5");
		aCmd.AddProp("LoginAddress", m_Client.m_strLoginAddress);
		aCmd.AddProp("UserName", m_Client.m_LoginInfo.m_strUserName);
		aCmd.AddProp("IsMast", "1");
		aCmd.AddProp("SessionID", m_Client.m_strSessionID);
		aCmd.AddProp("ClientVer", m_Client.m_strClientVer);
		// MobileToken is added only for a non-empty push token, so a null or empty token leaves
		// the prop out entirely.
		if(!TextUtils.isEmpty(pushToken))
			aCmd.AddProp("MobileToken", pushToken);

		aCmd.AddProp("OSInfo", getOSInfo());

		m_Client.SendData(aCmd.GetSendData());
	}

    /**
     * Compares Build.MANUFACTURER case-insensitively against three maker names and returns the
     * matched name in lowercase; any other maker returns an empty string, which Login_R still
     * sends as OSInfo.
     */
    public static String getOSInfo(){
    	// 获取手机的厂商
		String manufacturer = Build.MANUFACTURER;
		//判断小米手机
		if("xiaomi".equalsIgnoreCase(manufacturer))
			return "xiaomi";
		else if("huawei".equalsIgnoreCase(manufacturer))
			return "huawei";
		else if ("oppo".equalsIgnoreCase(manufacturer))
			return "oppo";
		return "";
	}

	/**
	 * Requests offline messages with the common props; LoadOfflineData sends the same RNTE name
	 * but with only the Account prop.
	 */
	public void ReadOfflineMsgNew() {    //读取离线消息
		 
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "RNTE";
		AddCommonProp(aCmd);
		m_Client.SendData(aCmd.GetSendData());

	}

	/**
	 * Pages through offline messages for one item; the two counts become decimal strings and
	 * LastIndex is passed through as the caller's cursor.
	 */
	public void ReadOfflineMsgPagination(String strUmItemType,
			String strUmItemID, int nReadCount, int nUnReadCount,
			String strLastIndex) {
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "RNM";
		AddCommonProp(aCmd);
		aCmd.AddProp("UmItemType", strUmItemType);
		aCmd.AddProp("UmItemID", strUmItemID);
		aCmd.AddProp("ReadCount", String.valueOf(nReadCount));
		aCmd.AddProp("UnReadCount", String.valueOf(nUnReadCount));
		aCmd.AddProp("LastIndex", strLastIndex);

		m_Client.SendData(aCmd.GetSendData());
	}

	/**
	 * Marks a user's offline messages read by item type and ID; SetTeamOfflineMsgRead also sends a
	 * message ID.
	 */
	public void SetUserOfflineMsgRead(String strUmItemType, String strUmItemID) {

		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "RUM";
		AddCommonProp(aCmd);
		aCmd.AddProp("UmItemType", strUmItemType);
		aCmd.AddProp("UmItemID", strUmItemID);

		m_Client.SendData(aCmd.GetSendData());

	}

	public void SetTeamOfflineMsgRead(String strUmItemType,
			String strUmItemID, String strMsgID) {
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "ULMI";
		AddCommonProp(aCmd);
		aCmd.AddProp("UmItemType", strUmItemType);
		aCmd.AddProp("UmItemID", strUmItemID);
		aCmd.AddProp("MsgID", strMsgID);

		m_Client.SendData(aCmd.GetSendData());
	}

	
	/**
	 * Adds Account, SessionID and Pic taken from m_Client, so login info and session must already
	 * be filled in or these props carry whatever the client holds at that moment.
	 */
	public void AddCommonProp(IMCmd aCmd) {
		aCmd.AddProp("Account", m_Client.m_LoginInfo.m_strLoginName);
		aCmd.AddProp("SessionID", m_Client.m_strSessionID);
		aCmd.AddProp("Pic", m_Client.m_LoginInfo.m_strPic);
	}


	/**
	 * 发送消息，需要时先上传附件
	 */
	public String SendMessageNew(IMMsg aMsg) {//重要
		// Returns aMsg.msgid both after a send and after any caught exception, so failures show
		// only in the log, never in the return value.
		String messageID = aMsg.msgid;

		String strTalkId = aMsg.talkid;
		String strTalkName = aMsg.talkname;
		String strMsg = aMsg.content;
		String strFileName = aMsg.m_strAttachLocal;
		long strTimeLength = aMsg.timeLength;
		int strMsgType = aMsg.msgtype;

		try {
			String strAttachName = aMsg.attachname;
			String strAttachDate = aMsg.attachdate;
			String strAttachSize = aMsg.attachsize;
			String strAttachUFL = aMsg.attachufl;
			// Uploads only when the message has no server locator yet but does have a local file,
			// so re-sending a message whose attachufl is already set skips the upload.
			if (TextUtils.isEmpty(strAttachUFL) && !TextUtils.isEmpty(strFileName)) {
				Map<String, String> map = UploadFile(messageID, strAttachName,
						strAttachDate, aMsg);

				// A missing or empty size from UploadFile becomes "0"; the locator and size are
				// written back into aMsg so a retry can reuse them.
				strAttachSize = TextUtils.isEmpty(map.get("size")) ? "0" : map.get("size");
				strAttachUFL = map.get("ufl");
				// An empty locator, as from a failed connection in UploadFile, throws here and
				// lands in the catch, so no MSG command is sent.
				if (TextUtils.isEmpty(strAttachUFL))
					throw new IOException("Upload attachment failed");
				aMsg.attachufl = strAttachUFL;
				aMsg.attachsize = strAttachSize;
			}

			IMCmd aCmd = new IMCmd();
			aCmd.m_strCmdName = "MSG";// 发送消息   消息类
			AddCommonProp(aCmd);
			aCmd.AddProp("Sender", aMsg.sender);
			aCmd.AddProp("SenderName", aMsg.sendername);

			aCmd.AddProp("MsgID", messageID);
			aCmd.AddProp("MsgType", String.valueOf(strMsgType));
			aCmd.AddProp("Charset", "UTF-8");
			aCmd.AddProp("AttachSended", "1");
			aCmd.AddProp("attachment-count", "1");
			aCmd.AddProp("TimeLength", String.valueOf(strTimeLength));
			aCmd.AddProp("ClearId", aMsg.clearId); 
			aCmd.AddProp("pic",aMsg.m_strSenderAvatar);

			// Types 0 and 1 carry a Receivers list and type 7 carries TalkID and TalkName; any
			// other type sends neither.
			switch (strMsgType) {
			case 0:     ///消息类型   个人单聊
			case 1:    ///消息类型   群聊
				aCmd.AddProp("Receivers", aMsg.getReceivers());
				break;
			case 7:		//消息类型   讨论组 
				aCmd.AddProp("TalkID", strTalkId);
				aCmd.AddProp("TalkName", strTalkName);
				break;
			}

			// Attachment props are added only when a locator exists, so plain text messages omit
			// all four.
			if(!TextUtils.isEmpty(strAttachUFL)){
				aCmd.AddProp("AttachName", strAttachName);

				aCmd.AddProp("AttachDate", strAttachDate);

				aCmd.AddProp("AttachSize", strAttachSize);

				aCmd.AddProp("AttachUFL", strAttachUFL);
			}

			if (!TextUtils.isEmpty(aMsg.content_type)) {
				aCmd.AddProp("Content-Type", aMsg.content_type);
			}

			if (!TextUtils.isEmpty(aMsg.extype)) {
				aCmd.AddProp("ExType", aMsg.extype);
			}

			if (!TextUtils.isEmpty(aMsg.exname)) {
				aCmd.AddProp("ExName", aMsg.exname);
			}

			if (!TextUtils.isEmpty(aMsg.source_MsgID)) {
				aCmd.AddProp("source_MsgID", aMsg.source_MsgID);
			}

			// In encrypt mode the key comes from the receiver's stored encryption password plus
			// the message ID; content is encrypted only when non-empty, and the key is sent as the
			// ensign prop.
			if (aMsg.isEncryptMode()) {
				String key = EncryptUtil.getEncryptKey(ConfigManager.getInstance().getUserEncryptPwd(aMsg.getReceiverId()),
					aMsg.msgid);
				if (!TextUtils.isEmpty(strMsg)) {
					strMsg = EncryptUtil.encryptContent(strMsg, key);
				}
				aCmd.AddProp("ensign", key);
			}

			aCmd.AddProp("MsgFlag", String.valueOf(aMsg.msgflag));

			if (!TextUtils.isEmpty(aMsg.m_sendFriendName)) {  ///名片
				aCmd.AddProp("m_sendFriendId", aMsg.m_sendFriendId);
				aCmd.AddProp("m_sendFriendName", aMsg.m_sendFriendName);
				aCmd.AddProp("m_sendFriendPic", aMsg.m_sendFriendPic);
			}

			if (!TextUtils.isEmpty(aMsg.m_hongBaoTitle)) {    ///红包
				aCmd.AddProp("m_hongBaoTitle", aMsg.m_hongBaoTitle);
			}

			// Null content is sent as an empty string so SetContent always receives a value.
			aCmd.SetContent(strMsg == null ? "" : strMsg);

			m_Client.SendData(aCmd.GetSendData());

			return messageID;
		} catch (Exception e) {
			TLog.e(TAG, e.getMessage());
			e.printStackTrace();
			return messageID;
		}
	}


	// 上传文件
	public Map<String, String> UploadFile(String MessageID, String FileName,   ///上传文件
			String Modified, IMMsg aMsg) {
		// Uses the document server when one is set, otherwise the main server, on port 5513; the
		// returned map holds "size" and "ufl", and a connect failure returns it empty, which
		// SendMessageNew treats as an upload failure.
		CAdSocket aMsgSocket = new CAdSocket();
		Map<String, String> map = new HashMap<>();
		aMsgSocket.SetServer(TextUtils.isEmpty(m_Client.m_strMsgDocServer)?m_Client.m_strServer:m_Client.m_strMsgDocServer, 5513);

		if (!aMsgSocket.Connect()) {
			TLog.e(TAG, "Connect File Server Failed!");
			return map;
		}

		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "MUPF";
		AddCommonProp(aCmd);
		aCmd.AddProp("MsgID", MessageID);
		aCmd.AddProp("Modified", Modified);

		aCmd.AddProp("FileName", FileName);   ///文件名
		aCmd.m_bWhetherFile = true;

		// The header goes out first with the file-mode flag and the file length, then the raw file
		// bytes follow on the same socket.
		aCmd.m_lFileSize = (new File(aMsg.m_strAttachLocal)).length();  ///文件大小
		aMsgSocket.SendData(aCmd.GetSendData().m_Data, aCmd.GetSendData().m_nDataSize);
		FileInputStream is = null;
		try {
			is = new FileInputStream(aMsg.m_strAttachLocal);
			File file = new File(aMsg.m_strAttachLocal);
			int size = 1024;
			int count = 0;
			byte[] b = new byte[size];
			int read = 0;
			// Reads up to 1024 bytes per pass and sends exactly the count read; after each chunk
			// aMsg.Max and aMsg.Now are updated and event 114 is posted, so a 3000-byte file
			// reports 1024, 2048, then 3000.
			while ((read = is.read(b)) != -1) {
				count += read;
				if (aMsg.isEncryptMode()) {
					EncryptUtil.xor(b,EncryptUtil.getEncryptKey(ConfigManager.getInstance().getUserEncryptPwd(aMsg.getReceiverId()),aMsg.msgid));
				}
				aMsgSocket.SendData(b, read);
				aMsg.Max = file.length();
				aMsg.Now = count;
				// 上传进度事件
				RxBus.getDefault().post(new Event<>(114));
			}
			is.close();
			// The reported size is the file length measured before streaming, not the byte count
			// sent.
			map.put("size", String.valueOf(aCmd.m_lFileSize));
			CDataBuffer aBuffer = new CDataBuffer();
			// Appends each reply chunk to a buffer and reparses it from the start until a complete
			// command parses; null reads are retried, and the UFL prop of that reply becomes
			// "ufl".
			while (true) {
				byte[] byRcvData = aMsgSocket.ReadDataX();
				if (byRcvData == null)
					continue;
				aBuffer.WriteByteArray(byRcvData);
				IMCmd aNewCmd = new IMCmd();
				aNewCmd.LoadData(aBuffer, false);
				if (aNewCmd.LoadDataIsOK()) {
					String ufl = aNewCmd.getPropData("UFL");
					map.put("ufl", ufl);
					TLog.d(TAG, ufl);
					break;
				}
			}
			aMsgSocket.Close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			aMsgSocket.Close();
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(is);
			aMsgSocket.Close();
		}
		return map;
	}

	/**
	 * Saves the attachment as path + attachname with nothing in between, so path needs its
	 * trailing separator, as in "dl/" + "a.png". Returns that path on success and null when the
	 * name escapes the folder, the connection fails or any exception occurs.
	 */
	public String DownloadFile(IMMsg aMsg, String path) {
		String strMsgID = aMsg.msgid;
		String sendId = aMsg.sender;
		String strFileName = aMsg.attachname;
		String strUFL = aMsg.attachufl;
		MsgHelper.execMsgFlag(aMsg);

		String strFilePath = path + strFileName;

		String strLocalPath = strFilePath;

		String strHostAddr;
		CAdSocket aMsgSocket = new CAdSocket();
		DataOutputStream DataOutStream = null;

		try {
			File aFolder = new File(path);
			if (!aFolder.exists()) {
				aFolder.mkdirs();
			}

			File leaf = new File(strLocalPath);
			// Rejects names that resolve outside the folder, such as "../x.png", before any file
			// is created.
			if (!isInsideFolder(aFolder, leaf)) {
				return null;
			}
			if (!leaf.exists()) {
				leaf.createNewFile();
			}

			if (TextUtils.isEmpty(m_Client.m_strMsgDocServer))
				strHostAddr = m_Client.m_strServer;
			else
				strHostAddr = m_Client.m_strMsgDocServer;

			aMsgSocket.SetServer(strHostAddr, 5513);

			// On connect failure the main handler gets a message with arg1 = 2 and the server
			// address in obj, and the method returns null.
			if (!aMsgSocket.Connect()) {
				Message msg = m_Client.m_MainHandler.obtainMessage();
				msg.arg1 = 2;
				msg.obj = "连接附件服务器出错: " + strHostAddr;
				m_Client.m_MainHandler.sendMessage(msg);
				return null;
			}

			IMCmd aCmd = new IMCmd();
			aCmd.m_strCmdName = "DNF";
			AddCommonProp(aCmd);
			aCmd.AddProp("FileName", strFileName);
			aCmd.AddProp("UFL", strUFL);
			// Flag "1" here, against "0" and an AttachType in the other overload, chooses the
			// reply form this loop parses with IMCmd1.
			aCmd.AddProp("Flag", "1");


			TLog.d("FileSend", new String(aCmd.GetSendData().m_Data) + " size:" +  aCmd.GetSendData().m_nDataSize);

			aMsgSocket.SendData(aCmd.GetSendData().m_Data,
					aCmd.GetSendData().m_nDataSize);


			// The key is looked up by the sender's ID, whereas the upload side uses the
			// receiver's, so both ends use the password kept for the other party.
			String encryptKey = ConfigManager.getInstance().getUserEncryptPwd(sendId);  ///加密用的密码
			CDataBuffer aBuffer = new CDataBuffer();
			IMCmd1 aNewCmd = new IMCmd1();
			int nWriteToFileSize = 0;
			// -1 marks "header not yet parsed"; once IMCmd1 has read the header, nContentLen holds
			// the total content length to write.
			int nContentLen = -1;
			
			File file = new File(strLocalPath);
			FileOutputStream FileOutStream = new FileOutputStream(file);
			BufferedOutputStream BufferOutStream = new BufferedOutputStream(
					FileOutStream);
			DataOutStream = new DataOutputStream(
					BufferOutStream);
			int nWriteToImgBufSize;
			while ((true)) {
				byte[] byRcvData = aMsgSocket.ReadData();
				if (byRcvData == null)
					continue;
				aBuffer.WriteByteArray(byRcvData);

				String strProgress = nContentLen == 0 ? "0"
						: String.format("%.2f", aBuffer.GetLength() * 100.0
								/ nContentLen);
				TLog.d("Downloading", strProgress);

				// Before the length is known, each chunk is parsed and the buffer cleared; the
				// content bytes already inside the parsed command are written first and counted.
				if (nContentLen == -1) {
					aNewCmd.LoadData(aBuffer, false);
					aBuffer.Empty();
					if (aNewCmd.IsLoadBody() || aNewCmd.LoadDataIsOK()) {
						nContentLen = aNewCmd.GetContentLen();
						if (aMsg.isEncryptMode()) {
							if (!TextUtils.isEmpty(encryptKey))
								EncryptUtil.xor(aNewCmd.m_aContent.m_Data,EncryptUtil.getEncryptKey(encryptKey,strMsgID));
						}
						DataOutStream.write(aNewCmd.m_aContent.m_Data, 0,
								aNewCmd.m_aContent.GetLength());

						nWriteToFileSize += aNewCmd.m_aContent.GetLength();
					}
				} else {
					// Later chunks are written raw and capped to the bytes still owed: with 5000
					// expected, 4500 written and 800 buffered, only 500 are written.
					if (aBuffer.GetLength() + nWriteToFileSize > nContentLen) {
						nWriteToImgBufSize = nContentLen - nWriteToFileSize;
					} else {
						nWriteToImgBufSize = aBuffer.GetLength();
					}

					if (aMsg.isEncryptMode()) {
						if (!TextUtils.isEmpty(encryptKey)) {
							// Passes the bytes already written as the starting offset, so the key
							// position continues across chunks instead of restarting at each one.
							CCmdMgr.xorAt(aBuffer.m_Data, nWriteToImgBufSize,
									EncryptUtil.getEncryptKey(encryptKey,strMsgID), nWriteToFileSize);
						}
					}
					DataOutStream.write(aBuffer.m_Data, 0,
							nWriteToImgBufSize);

					nWriteToFileSize += nWriteToImgBufSize;

					aBuffer.Empty();

				}
				 Log.d("dwdadada", "nContentLen:"+nContentLen+"     nWriteToFileSize:"+nWriteToFileSize);
				// The loop ends only when the written count equals the content length exactly, and
				// the output stream is closed before the break.
				if (nWriteToFileSize == nContentLen) {
					DataOutStream.close();
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(DataOutStream);
			aMsgSocket.Close();
			Log.d("printStackTrace", e.getMessage());
			return null;
		}

		aMsgSocket.Close();

		return strFilePath;
	}

	// 下载文件
	public String DownloadFile(String strUFL, String strFileName, String strServer) {

		// strServer is used here as the local folder, and the file path is strServer + strFileName
		// joined directly.
		String strLocalPath = strServer + strFileName;

		String strHostAddr;
		CAdSocket aMsgSocket = new CAdSocket();

		try {
			File aFolder = new File(strServer);
			if (!aFolder.exists()) {
				aFolder.mkdirs();
			}

			File leaf = new File(strLocalPath);
			if (!isInsideFolder(aFolder, leaf)) {
				return null;
			}
			if (!leaf.exists()) {
				leaf.createNewFile();
			}

			if (TextUtils.isEmpty(m_Client.m_strMsgDocServer))
				strHostAddr = m_Client.m_strServer;
			else
				strHostAddr = m_Client.m_strMsgDocServer;

			aMsgSocket.SetServer(strHostAddr, 5513);

			if (!aMsgSocket.Connect()) {
				Message msg = m_Client.m_MainHandler.obtainMessage();
				msg.arg1 = 2;
				msg.obj = "连接附件服务器出错: " + strHostAddr;
				m_Client.m_MainHandler.sendMessage(msg);
				return null;
			}
			IMCmd aCmd = new IMCmd();
			aCmd.m_strCmdName = "DNF";
			AddCommonProp(aCmd);
			aCmd.AddProp("FileName", strFileName);

			aCmd.AddProp("UFL", strUFL);
			aCmd.AddProp("AttachType", "2");
			aCmd.AddProp("Flag", "0");

			TLog.d("Send", new String(aCmd.GetSendData().m_Data));
			CDataBuffer aBuffer;
			aMsgSocket.SendData(aCmd.GetSendData().m_Data,
					aCmd.GetSendData().m_nDataSize);
			aBuffer = new CDataBuffer();
			int nContentLen = 0;
			while ((true)) {
				// The whole reply builds up in memory; each pass reparses the entire buffer, takes
				// the content length from the first parse that yields it, and stops once a
				// complete command parses.
				aBuffer.WriteByteArray(aMsgSocket.ReadData());
				String strProgress = nContentLen == 0 ? "0"
						: String.format("%.2f", aBuffer.GetLength() * 100.0
								/ nContentLen);
				TLog.d("Downloading", strProgress);
				IMCmd aNewCmd = new IMCmd();
				aNewCmd.LoadData(aBuffer, false);
				if (nContentLen == 0) {
					nContentLen = aNewCmd.GetContentLen();
				}
				if (aNewCmd.LoadDataIsOK())
					break;
			}
			// The finished buffer is parsed once more so its content bytes can be written in one
			// piece.
			IMCmd aCmd1 = new IMCmd();
			aCmd1.LoadData(aBuffer, false);
			RandomAccessFile raf = new RandomAccessFile(strLocalPath, "rw");
			// Truncates the file before writing, so leftover bytes from an earlier, longer file
			// are removed.
			raf.setLength(0);
			raf.write(aCmd1.m_aContent.m_Data, 0, aCmd1.m_aContent.GetLength());
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		aMsgSocket.Close();

		return strLocalPath;
	}


	/**
	 * Compares canonical paths with a separator appended to the folder, so "/a/b" admits
	 * "/a/b/c.png" but not "/a/bc.png", and "../" segments are resolved before the check.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Ignores null and prints, rather than throws, any close failure, so it can run inside catch
	 * blocks.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用TCP连接转换连接方式，不需要带会话号码
	 */
	public void Login(String pushToken, int connectMode) {
		// Per its own doc, this login switches the connection mode and sends no session ID.
		TLog.d(TAG,"Login");
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "USL";
		aCmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		aCmd.AddProp("P", m_Client.m_LoginInfo.m_strPassWord);
		aCmd.AddProp("CryptType", "NON");
		// The flag is 10256, plus 4 when connectMode is 1, giving 10260 or 10256.
		int nLoginFlag = 0;
		if (connectMode == 1)
			nLoginFlag = 4;
		nLoginFlag += 10256;
		aCmd.AddProp("LoginFlag", nLoginFlag);
		aCmd.AddProp("Status", "5");
		aCmd.AddProp("ClientVer", m_Client.m_strClientVer);
		aCmd.AddProp("LoginAddress", m_Client.m_strLoginAddress);
		aCmd.AddProp("UserName", m_Client.m_LoginInfo.m_strUserName);
		if(!TextUtils.isEmpty(pushToken))
			aCmd.AddProp("MobileToken", pushToken);
		m_Client.SendData(aCmd.GetSendData());
	}

	public void LoadOfflineData() {
		TLog.d(TAG,"RNTE");
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "RNTE";
		aCmd.AddProp("Account", m_Client.m_LoginInfo.m_strLoginName);
		m_Client.SendData(aCmd.GetSendData());
	}

	/**
	 * Sends the push token even when empty; only Login and Login_R skip an empty token.
	 */
	public void SetPushToken(String pushToken) {
		TLog.d(TAG,"SetPushToken");
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "STK";
		aCmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		aCmd.AddProp("MobileToken", pushToken);
		m_Client.SendData(aCmd.GetSendData());
	}

	/**
	 * The status travels as a positional decimal param, not as a prop.
	 */
	public void ChangeStatus(int status) {
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "CHG";
		aCmd.AddParam(""+status);
		m_Client.SendData(aCmd.GetSendData());
	}

	/**
	 * Asks for client add-ins for the user's roles, with ClientType fixed at "2".
	 */
	public void GetClientAddin() {
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "LCA";
		aCmd.AddProp("Roles", m_Client.m_LoginInfo.m_strRoles);
		aCmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		aCmd.AddProp("ClientType", "2");
		TLog.d("GetClientAddin","loginName="+m_Client.m_LoginInfo.m_strLoginName);
		m_Client.SendData(aCmd.GetSendData());
	}

	/**
	 * The item type and ID are sent both as positional params and as PItemType/PItemID props.
	 */
	public void XListItemMember(int strItemType, String strItemID) {
		
		TLog.d("XListItemMember", "strItemType:" +strItemType + ", strItemID:" + strItemID);
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "LIMM";
		aCmd.AddParam(String.valueOf(strItemType));
		aCmd.AddParam(strItemID);
		aCmd.AddProp("PItemType", String.valueOf(strItemType));
		aCmd.AddProp("PItemID", strItemID);

		m_Client.SendData(aCmd.GetSendData());
	}
	//添加群里人
	public void AddTeam(String TeamID,String TeamName,String worker,String loginName,String userName){///添加群的人
		// Sends ATMU with the team and user fields exactly as given; m_Client's login info is not
		// used.
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "ATMU";
		aCmd.AddProp("TeamID",TeamID);
		aCmd.AddProp("TeamName",TeamName);
		aCmd.AddProp("Worker", worker);
		aCmd.AddProp("LoginName", loginName);
		aCmd.AddProp("UserName", userName);
		m_Client.SendData(aCmd.GetSendData());
	}
	//删除群里人
	public void DelTeamUser(String TeamID,String TeamName,String account,String loginName,String userName){
		// Sends RTMU with the account to remove and the acting login and user names.
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "RTMU";
		aCmd.AddProp("TeamID",TeamID);
		aCmd.AddProp("TeamName",TeamName);
		aCmd.AddProp("Account", account);
		aCmd.AddProp("LoginName", loginName);
		aCmd.AddProp("UserName", userName);
		m_Client.SendData(aCmd.GetSendData());
	}
	/**
	 * Sends NTM with an empty AppID; the new team's ID comes back from the server.
	 */
	public void NewTeam(String TeamName,String account,String worker) {
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "NTM";
		aCmd.AddProp("TeamName", TeamName);
		aCmd.AddProp("LoginName", account);
		aCmd.AddProp("UserName", worker);
		aCmd.AddProp("AppID", "");
		m_Client.SendData(aCmd.GetSendData());
	}
	public void DelTeam(String TeamID,String account,String worker) {
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "TDEL";
		aCmd.AddProp("TeamName", TeamID);
		aCmd.AddProp("LoginName", account);
		aCmd.AddProp("Account", worker);
		m_Client.SendData(aCmd.GetSendData());
	}
	// 同步数据   同步历史聊天记录
	public void LoadData(String BeginDate, String EndDate) {
		// The date strings are passed through unchecked, so the caller sets their format.
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "SYNCM";
		aCmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		aCmd.AddProp("BeginDate", BeginDate);
		aCmd.AddProp("EndDate", EndDate);
		m_Client.SendData(aCmd.GetSendData());
	}



	/**
	 * Requests the full friend list with account, session and login name set explicitly instead of
	 * through AddCommonProp.
	 */
	public void XListItemAll() {
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "LAF";
		aCmd.AddProp("Account", m_Client.m_LoginInfo.m_strLoginName);
		aCmd.AddProp("SessionID", m_Client.m_strSessionID);
		aCmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		m_Client.SendData(aCmd.GetSendData());
	}
	

	/**
	 * Two fixed positional params, "10" and "-1", come before the group name.
	 */
	public void NewMyGroup(String strGroupName) {
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "NEG";
		aCmd.AddParam("10");
		aCmd.AddParam("-1");
		aCmd.AddParam(strGroupName);
		TLog.d("CCmdMgr", "Send Cmd NEG");
		m_Client.SendData(aCmd.GetSendData());
	}

	public void DelMyGroup(String strItemID) {
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "DMG";
		aCmd.AddProp("GroupID", strItemID);
		m_Client.SendData(aCmd.GetSendData());
	}

	public void RenameGroup(String strItemID, String strItemName) {
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "RMG";
		aCmd.AddProp("NewGroupName", strItemName);
		aCmd.AddProp("GroupID", strItemID);
		m_Client.SendData(aCmd.GetSendData());
	}

	/**
	 * This overload sends the parent item as positional params, while the three-argument overload
	 * sends the same data as PItemID/PItemType props plus a UserName.
	 */
	public void AddFriend(String groupID, String ids){
		TLog.d("AddFriend","GroupID:"+groupID+", ids:"+ids);
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "AUI";
		aCmd.AddParam("0");
		aCmd.AddParam("31");
		aCmd.AddParam(groupID);
		aCmd.AddProp("LoginName", ids);
		m_Client.SendData(aCmd.GetSendData());
	}
	
	public void AddFriend(String groupID, String ids,String userName){
		TLog.d("AddFriend","GroupID:"+groupID+", ids:"+ids);
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "AUI";
		aCmd.AddProp("PItemID", groupID);
		aCmd.AddProp("PItemType", "31");
		aCmd.AddProp("LoginName", ids);
		aCmd.AddProp("UserName", userName);
		m_Client.SendData(aCmd.GetSendData());  ///发送添加消息
	}

	/**
	 * Removes the friend by login name from the given group.
	 */
	public void DelFriend(String groupID, String friendID) {  ///删除用户
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "DMF";
		aCmd.AddProp("FLoginName", friendID);
		aCmd.AddProp("GroupID", groupID);
		m_Client.SendData(aCmd.GetSendData());
	}

	// 获取公告，reload 为页码
	public void GetNotice(int reload, String type, String teamID) {
		// reload is the page number; the page size is fixed at 10, and TeamID is added only when
		// non-empty.
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "LBD";

		aCmd.AddProp("BDType",type); 
		if(!TextUtils.isEmpty(teamID)){
			aCmd.AddProp("TeamID", teamID);
		}
		aCmd.AddProp("Page", String.valueOf(reload));
		aCmd.AddProp("PageSize", "10");
		aCmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		aCmd.AddProp("Roles",m_Client.m_LoginInfo.m_strRoles);
		m_Client.SendData(aCmd.GetSendData());
	}

	// 公告详情
	public void GetNoticeDetail(String strBDID) {

		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "RBD";
		aCmd.AddProp("BDID", strBDID);
		aCmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
		m_Client.SendData(aCmd.GetSendData());
	}

	/**
	 * Returns the SendData result, which reports only the send and not the user data; Infos lists
	 * the fields requested.
	 */
	public boolean GetUser(String strLoginName) {
		Log.e("获取用户信息", ""+strLoginName);
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "USIM";
		aCmd.AddProp("LoginName", strLoginName);
		aCmd.AddProp("Infos", "SEX,BIRTHDAY,MOBILE,EMAIL,DEPTINFO,NOTE,JOBTITL,NAME,PIC,PHONE");
		return m_Client.SendData(aCmd.GetSendData());
	}

	/**
	 * Sends the file to the main server on port 5510 over its own connection under a random UUID
	 * ".png" name; it returns true after the server reply is read, and false on connect failure or
	 * any I/O error.
	 */
	public boolean UploadAvatar(String strLoginName, String filePath) {

		TLog.d("CCmdMgr", "UploadAvatar Send Cmd UPF");

		try {
			RandomAccessFile raf = new RandomAccessFile(new File(filePath),
					"r");

			IMCmd aCmd = new IMCmd();
			aCmd.m_strCmdName = "UPUF";
			aCmd.AddProp("LoginName", strLoginName);
			aCmd.AddProp("FileName", UUID.randomUUID().toString() + ".png");

			aCmd.AddProp("Content-Length", String.valueOf(raf.length()));

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(new Date());
			aCmd.AddProp("Modified", time);
			aCmd.AddProp("CmdID", m_Client.m_strSessionID);

			CConnect aServer = new CConnect();

			aServer.SetServer(m_Client.m_strServer, 5510);

			if (!aServer.Connect()) {
				raf.close();
				return false;
			}
			try {

			long BufLength = 1024L;
			aCmd.m_bWhetherFile = true;
			aCmd.m_lSendSize = 0L;
			aCmd.m_lFileSize = raf.length();
			// The first chunk is capped at the file length, so a 300-byte file sends 300 bytes
			// with the header and the loop exits at once.
			if (BufLength > aCmd.m_lFileSize - aCmd.m_lSendSize)
				BufLength = aCmd.m_lFileSize - aCmd.m_lSendSize;

			byte[] buffer = new byte[(int) BufLength];

			raf.read(buffer);

			// The first chunk travels inside the header's content, and the loop sends later chunks
			// as raw content bytes.
			aCmd.m_aContent.WriteByteArray(buffer);

			CDataBuffer tempBuffer = aCmd.GetSendData();
			aServer.m_Socket.SendData(tempBuffer.m_Data,
					tempBuffer.m_nDataSize);

			aCmd.m_lSendSize += (long) aCmd.m_aContent.GetLength();
			raf.seek(aCmd.m_lSendSize);
			while ((true)) {

				if (aCmd.m_lSendSize == aCmd.m_lFileSize)
					break;

				// A 2500-byte file sends 1024 with the header, then 1024, then reallocates a
				// 452-byte buffer for the last chunk, reaching 2500 and stopping.
				if (BufLength > aCmd.m_lFileSize - aCmd.m_lSendSize) {
					BufLength = aCmd.m_lFileSize - aCmd.m_lSendSize;
					buffer = new byte[(int) BufLength];
				}
				aCmd.m_aContent.Empty();
				raf.read(buffer);
				aCmd.m_aContent.WriteByteArray(buffer);

				aServer.m_Socket.SendData(aCmd.m_aContent.m_Data,
						aCmd.m_aContent.m_nDataSize);
				aCmd.m_lSendSize += (long) aCmd.m_aContent.GetLength();
				raf.seek(aCmd.m_lSendSize);

				if (aCmd.m_lSendSize == aCmd.m_lFileSize)
					break;

			}
			
			raf.close();
			aServer.ReadCmd();
			aServer.Close();		

			} catch (IOException e) {
				aServer.Close();
				raf.close();
				throw e;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * The login name goes as a positional param and strInfos is sent as given.
	 */
	public boolean SetUserProp(String strInfos) {
		IMCmd aCmd = new IMCmd();
		aCmd.m_strCmdName = "CHI";
		aCmd.AddParam(m_Client.m_LoginInfo.m_strLoginName);
		aCmd.AddProp("Infos", strInfos);
		TLog.d("CCmdMgr", "Send Cmd CHI{" + m_Client.m_LoginInfo.m_strLoginName + "," + strInfos + "}");
		return m_Client.SendData(aCmd.GetSendData());
	}

	//**************视频通话协议**************//

	public String AVReq(String ID, String aTalkID, String LoginName, String UserName, String Members) {
		// Builds an AV-type XML payload and sends it as msgtype 1, flag 28, "Text/Text" to Members
		// through SendMessageNew, taking the Receivers branch with no attachment; the result is
		// the new IMMsg's msgid.
		XCAtXMLItem aAtXML = new XCAtXMLItem();
		aAtXML.m_strName = "AVReq";
		aAtXML.m_strType = "AV";
		aAtXML.SetParam("CmdID", ID);
		aAtXML.SetParam("AvTalkID", aTalkID);
		aAtXML.SetParam("LoginName", LoginName);
		aAtXML.SetParam("UserName", UserName);

		IMMsg aMsg = new IMMsg();
		aMsg.msgtype = 1;
		aMsg.msgflag = 28;
		aMsg.receivers = Members;
		aMsg.content_type = "Text/Text";
		aMsg.content = aAtXML.GetXML();
		return SendMessageNew(aMsg);


	}

	/**
	 * Same envelope as AVReq, with the reply code sent as a decimal Ret param.
	 */
	public String AVReq_Ret(String LoginName, String UserName, int Ret, String Members){
		XCAtXMLItem aAtXML = new XCAtXMLItem();
		aAtXML.m_strName = "AVReq_Ret";
		aAtXML.m_strType = "AV";
		aAtXML.SetParam("LoginName", LoginName);
		aAtXML.SetParam("UserName", UserName);
		aAtXML.SetParam("Ret", String.valueOf(Ret));

		IMMsg aMsg = new IMMsg();
		aMsg.msgtype = 1;
		aMsg.msgflag = 28;
		aMsg.receivers = Members;
		aMsg.content_type = "Text/Text";
		aMsg.content = aAtXML.GetXML();
		return SendMessageNew(aMsg);
	}

	/**
	 * Same envelope as AVReq, carrying only the two names to end the video call.
	 */
	public String AVEnd(String LoginName, String UserName, String Members){
		XCAtXMLItem aAtXML = new XCAtXMLItem();
		aAtXML.m_strName = "AVEnd";
		aAtXML.m_strType = "AV";
		aAtXML.SetParam("LoginName", LoginName);
		aAtXML.SetParam("UserName", UserName);

		IMMsg aMsg = new IMMsg();
		aMsg.msgtype = 1;
		aMsg.msgflag = 28;
		aMsg.receivers = Members;
		aMsg.content_type = "Text/Text";
		aMsg.content = aAtXML.GetXML();
		return SendMessageNew(aMsg);
	}

	/**
	 * Audio counterpart of AVReq, identical except for the item name AudioReq.
	 */
	public String AudioReq(String ID, String aTalkID, String LoginName, String UserName, String Members){
		XCAtXMLItem aAtXML = new XCAtXMLItem();
		aAtXML.m_strName = "AudioReq";
		aAtXML.m_strType = "AV";
		aAtXML.SetParam("CmdID", ID);
		aAtXML.SetParam("AvTalkID", aTalkID);
		aAtXML.SetParam("LoginName", LoginName);
		aAtXML.SetParam("UserName", UserName);

		IMMsg aMsg = new IMMsg();
		aMsg.msgtype = 1;
		aMsg.msgflag = 28;
		aMsg.receivers = Members;
		aMsg.content_type = "Text/Text";
		aMsg.content = aAtXML.GetXML();
		return SendMessageNew(aMsg);
	}

	/**
	 * Audio counterpart of AVReq_Ret, with Ret as a decimal string.
	 */
	public String AudioReq_Ret(String LoginName, String UserName, int Ret, String Members){
		XCAtXMLItem aAtXML = new XCAtXMLItem();
		aAtXML.m_strName = "AudioReq_Ret";
		aAtXML.m_strType = "AV";
		aAtXML.SetParam("LoginName", LoginName);
		aAtXML.SetParam("UserName", UserName);
		aAtXML.SetParam("Ret", String.valueOf(Ret));

		IMMsg aMsg = new IMMsg();
		aMsg.msgtype = 1;
		aMsg.msgflag = 28;
		aMsg.receivers = Members;
		aMsg.content_type = "Text/Text";
		aMsg.content = aAtXML.GetXML();
		return SendMessageNew(aMsg);
	}

	/**
	 * Audio counterpart of AVEnd, carrying only the two names.
	 */
	public String AudioEnd(String LoginName, String UserName, String Members){
		XCAtXMLItem aAtXML = new XCAtXMLItem();
		aAtXML.m_strName = "AudioEnd";
		aAtXML.m_strType = "AV";
		aAtXML.SetParam("LoginName", LoginName);
		aAtXML.SetParam("UserName", UserName);

		IMMsg aMsg = new IMMsg();
		aMsg.msgtype = 1;
		aMsg.msgflag = 28;
		aMsg.receivers = Members;
		aMsg.content_type = "Text/Text";
		aMsg.content = aAtXML.GetXML();
		return SendMessageNew(aMsg);
	}

}
