/*
 * Builds and sends the client's protocol commands: each method fills an IMCmd with a command name,
 * positional parameters and named properties, then passes its serialized bytes to the shared
 * m_Client connection. Session-scoped commands first call AddCommonProp, which copies the account,
 * session id and picture from m_Client, so m_Client and its login info must be set before any
 * instance method runs. Attachments take a separate path. SendMessageNew calls UploadFile when a
 * message has a local file but no server locator, and the two DownloadFile overloads fetch files
 * back. Each of these opens its own socket to the document server on port 5513 and blocks until
 * the transfer finishes. The audio and video call methods wrap an XML payload in an IMMsg and
 * deliver it through SendMessageNew.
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

public class CCmdMgr2 {
    public static final String TAG = CCmdMgr.class.getSimpleName();
    /**
     * Connection and session state used by every instance method: outgoing commands go through its
     * SendData, and the login name, password, session id, server addresses and main handler are
     * read from it. Nothing here assigns it, so it must be set before the first call, or each
     * method fails on a null reference.
     */
    public CBaseClient m_Client;

    public void SendCheckLift() {
        TLog.d("CCMD", "心跳包");
        // Keep-alive command (the log text marks it as a heartbeat). It is sent without
        // AddCommonProp, so it carries only the two fixed properties and no session id.
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "CCL";
        cmd.AddProp("IsMast", "1");
        cmd.AddProp("UserState", "5");
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 修改密码
     *
     * @param oldPwd
     * @param newPwd
     */
    public void ModifyPwd(String oldPwd, String newPwd) {
        // Common props go first, then the login name and both passwords as given; nothing here
        // checks the passwords for empty or equal values.
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "PSW";
        AddCommonProp(cmd);
        cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
        cmd.AddProp("OP", oldPwd);
        cmd.AddProp("NP", newPwd);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 查找人
     *
     * @param findString
     */
    public void SearchUser(String findString) {
        // The search text is sent unchanged and nothing is returned here; any result has to come
        // back over the connection.
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "SHU";
        AddCommonProp(cmd);
        cmd.AddProp("FindString", findString);
        cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 发送消息回执给服务器标识消息已读
     *
     * @param msgId
     * @param sender
     * @param talkId
     * @param msgType
     * @param msgFlag
     */
    public void setMessageRead(String msgId, String sender, String talkId, int msgType, int msgFlag) {
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "SMR";
        AddCommonProp(cmd);
        // The message id is sent twice, once as the command's positional parameter and once as the
        // MsgId property. msgType and msgFlag are converted to decimal strings, so 3 becomes "3".
        cmd.AddParam(msgId);
        cmd.AddProp("MsgId", msgId);
        cmd.AddProp("Sender", sender);
        cmd.AddProp("TalkID", talkId);
        cmd.AddProp("MsgType", String.valueOf(msgType));
        cmd.AddProp("MsgFlag", String.valueOf(msgFlag));
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 超时
     */
    public void UOT() {
        // Unlike most session commands, this one skips AddCommonProp and sends only the login
        // name, so it needs m_LoginInfo but no session id.
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "UOT";
        cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 直接把要加的LoginName写在Friend里面
     */
    public void NotifyAddFriend(String groupId, String ids) {
        TLog.d(TAG, "NotifyAddFriend");
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "AMF";
        AddCommonProp(cmd);
        // The group id and the ids string are joined with a single comma, so groupId "g1" and ids
        // "u1,u2" give Friend="g1,u1,u2". ids is not split or checked, and a null value would
        // appear as the text "null" through String.format.
        cmd.AddProp("Friend", String.format("%s,%s", groupId, ids));
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 登录
     *
     * @param token
     * @param loginFlag
     */
    public void Login_R(String token, int loginFlag) {
        TLog.d(TAG, "Login_R");
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "USR";
        cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
        cmd.AddProp("P", m_Client.m_LoginInfo.m_strPassWord);
        cmd.AddProp("CryptType", "NON");

        // Login flag arithmetic: loginFlag 1 gives 4 and any other value gives 0, then 2048 is
        // added. So 1 yields 2052, and 0 or 2 yields 2048. AddProp receives an int here, unlike
        // the string values used elsewhere.
        int iFlag = loginFlag == 1 ? 4 : 0;
        iFlag += 2048;
        cmd.AddProp("LoginFlag", iFlag);
        cmd.AddProp("Status", "5");
        cmd.AddProp("LoginAddress", m_Client.m_strLoginAddress);
        cmd.AddProp("UserName", m_Client.m_LoginInfo.m_strUserName);
        cmd.AddProp("IsMast", "1");
        // Unlike Login, this variant also carries the current session id, the IsMast marker and
        // the OS info string.
        cmd.AddProp("SessionID", m_Client.m_strSessionID);
        cmd.AddProp("ClientVer", m_Client.m_strClientVer);
        // The push token property is left out entirely when the token is null or empty, rather
        // than sent blank.
        if (!TextUtils.isEmpty(token)) {
            cmd.AddProp("MobileToken", token);
        }
        cmd.AddProp("OSInfo", getOSInfo());
        m_Client.SendData(cmd.GetSendData());
    }

    public static String getOSInfo() {
        // Compares Build.MANUFACTURER with three names, ignoring case, and returns the
        // all-lower-case form, so a capitalized manufacturer string maps to its lower-case name.
        // Any other manufacturer, or a null value, returns an empty string, because
        // equalsIgnoreCase on the literal returns false for null.
        String lowerCase = Build.MANUFACTURER;
        if ("xiaomi".equalsIgnoreCase(lowerCase)) {
            return "xiaomi";
        } else if ("huawei".equalsIgnoreCase(lowerCase)) {
            return "huawei";
        }else if ("oppo".equalsIgnoreCase(lowerCase)) {
            return "oppo";
        }
        return "";
    }

    /**
     * 读取离线消息
     */
    public void ReadOfflineMsgNew() {
        // Same command name as LoadOfflineData, but this one adds the common props (Account,
        // SessionID, Pic) instead of Account alone.
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "RNTE";
        AddCommonProp(cmd);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 分页读取
     *
     * @param itemType    31-用户的好友分组，32-讨论组
     * @param itemId
     * @param readCount   请求已读消息条数
     * @param unReadCount 请求未读消息条数
     * @param lastIndex   上次聊天记录顺序值
     */
    public void ReadOfflineMsgPagination(String itemType, String itemId, int readCount, int unReadCount, String lastIndex) {
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "RNM";
        AddCommonProp(cmd);
        // itemType and itemId select the conversation, and both counts are sent as decimal
        // strings. lastIndex is passed through untouched, and nothing here rejects negative
        // counts.
        cmd.AddProp("UmItemType", itemType);
        cmd.AddProp("UmItemID", itemId);
        cmd.AddProp("ReadCount", String.valueOf(readCount));
        cmd.AddProp("UnReadCount", String.valueOf(unReadCount));
        cmd.AddProp("LastIndex", lastIndex);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 执行读取好友离线消息命令。
     *
     * @param itemType 31-用户的好友分组，32-讨论组
     * @param itemId
     */
    public void SetUserOfflineMsgRead(String itemType, String itemId) {
        // Only the conversation type and id are sent after the common props. SetTeamOfflineMsgRead
        // uses a different command name and also sends a message id.
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "RUM";
        AddCommonProp(cmd);
        cmd.AddProp("UmItemType", itemType);
        cmd.AddProp("UmItemID", itemId);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 取讨论组离线消息。
     *
     * @param itemType 31-用户的好友分组，32-讨论组
     * @param itemId
     * @param msgId    离线消息ID  取到的离线消息列表中的最小ID
     */
    public void SetTeamOfflineMsgRead(String itemType, String itemId, String msgId) {
        IMCmd cmd = new IMCmd();
        // Uses the ULMI command with an extra MsgID property, unlike the RUM command used by the
        // user variant. msgId is forwarded without checks.
        cmd.m_strCmdName = "ULMI";
        AddCommonProp(cmd);
        cmd.AddProp("UmItemType", itemType);
        cmd.AddProp("UmItemID", itemId);
        cmd.AddProp("MsgID", msgId);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 添加通用的参数
     *
     * @param cmd
     */
    public void AddCommonProp(IMCmd cmd) {
        // Reads three fields from m_Client on every call, so a changed session id or picture is
        // picked up by the next command. Callers invoke it right after setting the command name,
        // so these three properties come before the command-specific ones.
        cmd.AddProp("Account", m_Client.m_LoginInfo.m_strLoginName);
        cmd.AddProp("SessionID", m_Client.m_strSessionID);
        cmd.AddProp("Pic", m_Client.m_LoginInfo.m_strPic);
    }

    /**
     * 发送新消息
     *
     * @param msg
     */
    public String SendMessageNew(IMMsg msg) {

        // Fields are copied into locals before the try, and msgId is returned from both the
        // success path and the catch block. The return value alone therefore does not tell the
        // caller whether sending succeeded.
        final String msgId = msg.msgid;
        final String talkId = msg.talkid;
        final String talkName = msg.talkname;
        final String content = msg.content;
        final String attachmentURL = msg.m_strAttachLocal;
        final long songSeconds = msg.timeLength;
        final int msgType = msg.msgtype;
        try {
            String attachName = msg.attachname;
            String attachDate = msg.attachdate;
            String attachSize = msg.attachsize;
            String attachUFL = msg.attachufl;
            // Upload happens only when the message has a local attachment path but no server
            // locator yet. A message that already carries attachufl skips the upload.
            if (TextUtils.isEmpty(attachUFL) && !TextUtils.isEmpty(attachmentURL)) {
                Map<String, String> uflinfo = UploadFile(msgId, attachName, attachDate, msg);
                // A missing or empty size becomes "0". An empty locator means UploadFile failed;
                // for example, a connect failure returns an empty map. The IOException then jumps
                // to the catch block, so no MSG command is sent.
                attachSize = TextUtils.isEmpty(uflinfo.get("size")) ? "0" : uflinfo.get("size");
                attachUFL = uflinfo.get("ufl");
                if (TextUtils.isEmpty(attachUFL)) {
                    throw new IOException("Upload attachment failed");
                }
                // Storing the locator and size back on msg means a later resend of the same object
                // skips the upload and goes straight to building the command.
                msg.attachufl = attachUFL;
                msg.attachsize = attachSize;
            }
            IMCmd cmd = new IMCmd();
            cmd.m_strCmdName = "MSG";
            AddCommonProp(cmd);
            cmd.AddProp("Sender", msg.sender);
            cmd.AddProp("SenderName", msg.sendername);
            cmd.AddProp("MsgID", msgId);
            cmd.AddProp("MsgType", String.valueOf(msgType));
            cmd.AddProp("Charset", "UTF-8");
            cmd.AddProp("AttachSended", "1");
            cmd.AddProp("attachment-count", "1");
            cmd.AddProp("TimeLength", String.valueOf(songSeconds));
            cmd.AddProp("ClearId", msg.clearId);
            cmd.AddProp("pic", msg.m_strSenderAvatar);

            // Types 0 and 1 are addressed by receiver list, and type 7 by talk id and name. Any
            // other type gets neither property.
            if (msgType == 0 || msgType == 1) {

                cmd.AddProp("Receivers", msg.getReceivers());
            } else if (msgType == 7) {

                cmd.AddProp("TalkID", talkId);
                cmd.AddProp("TalkName", talkName);
            }

            // Attachment properties are sent only when a locator exists, whether it came with the
            // message or from the upload above.
            if (!TextUtils.isEmpty(attachUFL)) {
                cmd.AddProp("AttachName", attachName);
                cmd.AddProp("AttachDate", attachDate);
                cmd.AddProp("AttachSize", attachSize);
                cmd.AddProp("AttachUFL", attachUFL);
            }
            if (!TextUtils.isEmpty(msg.content_type)) {

                cmd.AddProp("Content-Type", msg.content_type);
            }
            if (!TextUtils.isEmpty(msg.extype)) {

                cmd.AddProp("ExType", msg.extype);
            }
            if (!TextUtils.isEmpty(msg.exname)) {

                cmd.AddProp("ExName", msg.exname);
            }
            if (!TextUtils.isEmpty(msg.source_MsgID)) {

                cmd.AddProp("source_MsgID", msg.source_MsgID);
            }

            String newContent = content;
            // In encrypt mode the key is derived from the password stored for the receiver and
            // from the message id. Non-empty content is encrypted with that key, and the key is
            // sent in the ensign property even when the content is empty.
            if (msg.isEncryptMode()) {
                String encryptPassword = ConfigManager.getInstance().getUserEncryptPwd(msg.getReceiverId());
                String encryptKey = EncryptUtil.getEncryptKey(encryptPassword, msg.msgid);
                if (!TextUtils.isEmpty(newContent)) {
                    newContent = EncryptUtil.encryptContent(newContent, encryptKey);
                }
                cmd.AddProp("ensign", encryptKey);
            }

            /**
             * 扩展的标识
             */
            cmd.AddProp("MsgFlag", String.valueOf(msg.msgflag));
            if (!TextUtils.isEmpty(msg.m_sendFriendName)) {

                cmd.AddProp("m_sendFriendId", msg.m_sendFriendId);
                cmd.AddProp("m_sendFriendName", msg.m_sendFriendName);
                cmd.AddProp("m_sendFriendPic", msg.m_sendFriendPic);
            }
            if (!TextUtils.isEmpty(msg.m_hongBaoTitle)) {

                cmd.AddProp("m_hongBaoTitle", msg.m_hongBaoTitle);
            }
            // A null content becomes an empty string, so SetContent always receives a non-null
            // value.
            cmd.SetContent(newContent != null ? newContent : "");
            m_Client.SendData(cmd.GetSendData());
            return msgId;
        } catch (Exception e) {
            TLog.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return msgId;
    }

    /**
     * 上传文件
     *
     * @param msgId
     * @param fileName
     * @param modified
     * @param message
     * @return
     */
    public Map<String, String> UploadFile(String msgId, String fileName, String modified, IMMsg message) {
        CAdSocket s = new CAdSocket();
        Map<String, String> infos = new HashMap<>();
        // The document server falls back to the main server when m_strMsgDocServer is null or
        // empty; port 5513 is used either way. A failed connect returns the empty map, which
        // SendMessageNew treats as an upload failure.
        String strMsgDocServer = TextUtils.isEmpty(m_Client.m_strMsgDocServer) ? m_Client.m_strServer : m_Client.m_strMsgDocServer;
        s.SetServer(strMsgDocServer, 5513);
        if (!s.Connect()) {
            TLog.e(TAG, "Connect File Server Failed!");
            return infos;
        }

        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "MUPF";
        AddCommonProp(cmd);
        cmd.AddProp("MsgID", msgId);
        cmd.AddProp("Modified", modified);
        cmd.AddProp("FileName", fileName);
        // The header goes out with m_bWhetherFile set and m_lFileSize taken from the file on disk.
        // The file bytes follow as raw chunks, not as command content.
        cmd.m_bWhetherFile = true;
        cmd.m_lFileSize = new File(message.m_strAttachLocal).length();
        s.SendData(cmd.GetSendData().m_Data, cmd.GetSendData().m_nDataSize);
        // fileOffset counts the bytes read so far and feeds the progress value; for a 2500-byte
        // file it goes 1024, 2048, 2500.
        int fileOffset = 0;
        FileInputStream fileInputStream = null;
        try {
            //将文件转换成二进制,然后通过socket发送。
            fileInputStream = new FileInputStream(message.m_strAttachLocal);
            File file = new File(message.m_strAttachLocal);
            byte[] b = new byte[1024];
            int n;
            // Each read fills up to 1024 bytes, and exactly n of them are sent. In encrypt mode
            // the key is derived again for every chunk from the receiver password and message id,
            // and the XOR is applied to the whole buffer before sending.
            while ((n = fileInputStream.read(b)) != -1) {
                fileOffset += n;
                if (message.isEncryptMode()) {
                    String encryptPassword = ConfigManager.getInstance().getUserEncryptPwd(message.getReceiverId());
                    String encryptKey = EncryptUtil.getEncryptKey(encryptPassword, message.msgid);
                    EncryptUtil.xor(b, encryptKey);
                }
                s.SendData(b, n);
                // Progress is stored on the message itself, and event 114 is posted after every
                // chunk, so listeners read Max and Now from the message object rather than from
                // the event.
                message.Max = file.length();
                message.Now = fileOffset;
                RxBus.getDefault().post(new Event<Integer>(114));
            }
            fileInputStream.close();
            // size is recorded only after the whole file was read without an exception. On an
            // IOException the returned map holds neither size nor ufl.
            infos.put("size", String.valueOf(cmd.m_lFileSize));

            //阻塞接收
            CDataBuffer recvdata = new CDataBuffer();
            // Waits for the server reply. Chunks accumulate in recvdata, and a fresh IMCmd
            // reparses the whole buffer on each pass; the loop ends when LoadDataIsOK reports a
            // complete command, whose UFL property becomes the returned locator. A null read is
            // simply retried.
            while (true) {
                byte bByte[] = s.ReadDataX();
                if (bByte == null) continue;
                recvdata.WriteByteArray(bByte);
                IMCmd temp = new IMCmd();
                temp.LoadData(recvdata, false);
                if (temp.LoadDataIsOK()) {
                    String ufl = temp.getPropData("UFL");
                    infos.put("ufl", ufl);
                    TLog.d(TAG, ufl);
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // On success the stream was already closed, and closing it again is harmless. The
            // socket is closed on every path through the try.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
            s.Close();
        }

        return infos;
    }

    /**
     * 下载文件
     *
     * @param message
     * @param localpath 下载到的本地文件夹
     * @return 下载后的文件路径
     */
    public String DownloadFile(IMMsg message, String localpath) {
        String msgId = message.msgid;
        String sender = message.sender;
        String attachName = message.attachname;
        String attachUfl = message.attachufl;
        MsgHelper.execMsgFlag(message);
        // The local path is plain string concatenation, so localpath must end with a separator:
        // "/data/dl/" plus "a.png" gives "/data/dl/a.png".
        String strFileName = localpath + attachName;

        CAdSocket s = new CAdSocket();
        FileOutputStream out = null;
        try {
            // Returns null when the attachment name would resolve outside localpath, for example a
            // name containing "../". A null name passes the check.
            if (!isNameInFolder(localpath, attachName)) {
                return null;
            }
            // The folder and an empty target file are created before the server connect.
            File dirS = new File(localpath);
            if (!dirS.exists())
                dirS.mkdirs();
            File fileS = new File(strFileName);
            if (!fileS.exists())
                fileS.createNewFile();
            // Uses the same server fallback and port as UploadFile. A connect failure is reported
            // to the UI through the main handler, with arg1 = 2 and a text naming the server, and
            // then null is returned.
            String strMsgDocServer = TextUtils.isEmpty(m_Client.m_strMsgDocServer) ? m_Client.m_strServer : m_Client.m_strMsgDocServer;
            s.SetServer(strMsgDocServer, 5513);
            if (!s.Connect()) {
                Message msg = m_Client.m_MainHandler.obtainMessage();
                msg.arg1 = 2;
                msg.obj = "连接附件服务器出错: " + strMsgDocServer;
                m_Client.m_MainHandler.sendMessage(msg);
                return null;
            }

            IMCmd cmd = new IMCmd();
            cmd.m_strCmdName = "DNF";
            AddCommonProp(cmd);
            cmd.AddProp("FileName", attachName);
            cmd.AddProp("UFL", attachUfl);
            // Flag is "1" here; the overload taking a UFL sends "0" plus an AttachType. The reply
            // body is the file content.
            cmd.AddProp("Flag", "1");

            TLog.d("FileSend", new String(cmd.GetSendData().m_Data) + " size:" + cmd.GetSendData().m_nDataSize);
            s.SendData(cmd.GetSendData().m_Data, cmd.GetSendData().m_nDataSize);
            //阻塞接收

            String encryptPwd = ConfigManager.getInstance().getUserEncryptPwd(sender);
            CDataBuffer recvdata = new CDataBuffer();
            IMCmd1 temp = new IMCmd1();
            // nContentLen stays -1 until the reply header has been parsed, and then holds the body
            // length the loop must write. nWriteToFileSize counts the bytes written and is also
            // passed as the key offset for decryption.
            int nContentLen = -1;
            File targetFile;
            int nWriteToFileSize = 0;//已经写入文件的字节数
            targetFile = new File(strFileName);
            out = new FileOutputStream(targetFile);
            DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(out));

            while (true) {
                byte bytes[] = s.ReadData();

                // Null and zero-length reads are skipped, and the socket is read again.
                if (bytes == null) {
                    continue;
                }

                if (bytes.length == 0) {
                    Log.d("aaaaaa", "空的read");
                    continue;
                }

                // 前10个字节全为0时记录日志
                boolean b = true;
                // Diagnostic only: for chunks longer than 10 bytes whose first 10 bytes are all
                // zero, the current lengths are logged. The chunk is still processed normally
                // afterwards.
                if (bytes.length > 10) {
                    for (int i = 0; i < 10; i++) {
                        if (bytes[i] != (byte) 0) {
                            b = false;
                            break;
                        }
                    }
                    if (b)
                        Log.d("aaaaaa", "find 0 data     nContentLen:" + nContentLen + "     nWriteToFileSize:" + nWriteToFileSize);
                }


                // First phase: each chunk is parsed as a reply header, and recvdata is emptied
                // right after LoadData, so every chunk is parsed on its own. Once the header or
                // the whole reply is recognized, the body bytes that arrived in that chunk sit in
                // temp.m_aContent.
                if (nContentLen == -1) {
                    recvdata.WriteByteArray(bytes);

                    temp.LoadData(recvdata, false);
                    recvdata.Empty();
                    if (temp.IsLoadBody() || temp.LoadDataIsOK()) {
                        nContentLen = temp.GetContentLen();
                        // Body bytes from the first chunk are decrypted from key offset 0, but
                        // only in encrypt mode with a stored password; otherwise they are written
                        // as received.
                        if (message.isEncryptMode()) {
                            if (!TextUtils.isEmpty(encryptPwd)) {
                                String decryptKey = EncryptUtil.getEncryptKey(encryptPwd, msgId);
                                CCmdMgr.xorAt(temp.m_aContent.m_Data, temp.m_aContent.GetLength(), decryptKey, 0);
                            }
                        } else {
                            Log.d("aaaaaa", "cmd.m_aContent.GetLength:" + temp.m_aContent.GetLength());
                        }
                        // The body bytes that came with the header are written first and counted;
                        // for example, 600 such bytes set nWriteToFileSize to 600.
                        dos.write(temp.m_aContent.m_Data, 0, temp.m_aContent.GetLength());
                        nWriteToFileSize += temp.m_aContent.GetLength();
                    }
                } else {

                    int nLenghthtemp;
                    // Later chunks are clipped to the remaining length. With nContentLen 3000,
                    // 2500 bytes already written and a 1024-byte chunk, only 500 bytes are
                    // decrypted and written, and the rest is dropped.
                    if (bytes.length + nWriteToFileSize > nContentLen) {//说明多接收了部分不是接收的数据
                        nLenghthtemp = nContentLen - nWriteToFileSize;
                    } else {
                        nLenghthtemp = bytes.length;
                    }
                    if (message.isEncryptMode() && !TextUtils.isEmpty(encryptPwd)) {
                        // The key offset is the number of bytes already written, so the XOR stream
                        // continues where the previous chunk stopped. With 1024 bytes written, the
                        // next chunk starts at key position 1024.
                        CCmdMgr.xorAt(bytes, nLenghthtemp, EncryptUtil.getEncryptKey(encryptPwd, msgId), nWriteToFileSize);
                    }
                    dos.write(bytes, 0, nLenghthtemp);
                    nWriteToFileSize += nLenghthtemp;
                    recvdata.Empty();
                }
                Log.d("dwdadada", "nContentLen:" + nContentLen + "     nWriteToFileSize:" + nWriteToFileSize);
                // The loop ends only when the written count equals the body length exactly, and
                // closing dos flushes its buffer to the file. If nContentLen is 0 after the
                // header, the loop ends at once.
                if (nWriteToFileSize == nContentLen) {
                    dos.close();
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure closes the underlying stream and the socket, logs, and returns null. A
            // partly written file stays on disk.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            s.Close();
            e.printStackTrace();
            Log.d("printStackTrace", e.getMessage());
            return null;
        }

        // On success the socket is closed and the full local path is returned.
        s.Close();
        return strFileName;
    }


    /**
     * 下载文件
     *
     * @param UFL          服务器绝对路径
     * @param fileName     文件名
     * @param localDosPath 下载本地文件夹位置
     * @return 返回下载后文件名 绝对路径
     */
    public String DownloadFile(String UFL, String fileName, String localDosPath) {
        // The path is localDosPath plus fileName, checked the same way as in the other overload,
        // so a name containing "../" returns null.
        String strFileName = localDosPath + fileName;
        CAdSocket s = new CAdSocket();
        try {
            if (!isNameInFolder(localDosPath, fileName)) {
                return null;
            }
            File dirS = new File(localDosPath);
            if (!dirS.exists())
                dirS.mkdirs();
            File fileS = new File(strFileName);
            if (!fileS.exists())
                fileS.createNewFile();
            String strMsgDocServer = TextUtils.isEmpty(m_Client.m_strMsgDocServer) ? m_Client.m_strServer : m_Client.m_strMsgDocServer;
            s.SetServer(strMsgDocServer, 5513);
            if (!s.Connect()) {
                Message msg = m_Client.m_MainHandler.obtainMessage();
                msg.arg1 = 2;
                msg.obj = "连接附件服务器出错: " + strMsgDocServer;
                m_Client.m_MainHandler.sendMessage(msg);
                return null;
            }

            IMCmd cmd = new IMCmd();
            cmd.m_strCmdName = "DNF";
            AddCommonProp(cmd);
            cmd.AddProp("FileName", fileName);
            cmd.AddProp("UFL", UFL);
            // AttachType "2" and Flag "0" set this request apart from the message-attachment
            // download, which sends Flag "1" and no AttachType.
            cmd.AddProp("AttachType", "2");
            cmd.AddProp("Flag", "0");

            TLog.d("Send", new String(cmd.GetSendData().m_Data));
            s.SendData(cmd.GetSendData().m_Data, cmd.GetSendData().m_nDataSize);
            //阻塞接收
            CDataBuffer recvdata = new CDataBuffer();
            int datalen = 0;
            // The whole reply is buffered in memory. Each read is appended to recvdata, and the
            // loop exits once a fresh IMCmd can parse a complete command from it. datalen is
            // re-read while it is still 0 and only drives the progress log; for example, 512 bytes
            // buffered out of 2048 logs "25.00".
            while (true) {
                recvdata.WriteByteArray(s.ReadData());
                TLog.d("Downloading", datalen == 0 ? "0" : String.format("%.2f", recvdata.GetLength() * 100.0 / datalen));
                if (datalen == 0) {
                    IMCmd temp = new IMCmd();
                    temp.LoadData(recvdata, false);
                    datalen = temp.GetContentLen();
                }
                IMCmd loaded = new IMCmd();
                loaded.LoadData(recvdata, false);
                if (loaded.LoadDataIsOK())
                    break;
            }

            // The complete buffer is parsed once more to reach the content.
            IMCmd temp = new IMCmd();
            temp.LoadData(recvdata, false);

            // setLength(0) truncates any earlier file with the same name before the body is
            // written from offset 0.
            RandomAccessFile randomFile = new RandomAccessFile(strFileName, "rw");
            randomFile.setLength(0);
            randomFile.write(temp.m_aContent.m_Data, 0, temp.m_aContent.GetLength());
            randomFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        s.Close();
        return strFileName;
    }


    /**
     * 判断文件名拼接到文件夹后是否仍位于该文件夹中
     */
    private static boolean isNameInFolder(String folder, String name) throws IOException {
        // A null name is treated as inside the folder.
        if (name == null) {
            return true;
        }
        // Resolves both the joined path and a path built from only the name's last component, then
        // compares them. With folder "/a/", the name "x.txt" gives "/a/x.txt" both times and
        // passes, while "../x.txt" gives "/x.txt" against "/a/x.txt" and fails. getCanonicalPath
        // may throw IOException, which both callers' catch blocks turn into a null result.
        String target = new File(folder + name).getCanonicalPath();
        String expected = new File(folder + new File(name).getName()).getCanonicalPath();
        return target.equals(expected);
    }

    /**
     * 登录
     *
     * @param token
     * @param loginFlag
     */
    public void Login(String token, int loginFlag) {
        TLog.d(TAG, "Login");
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "USL";
        cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
        cmd.AddProp("P", m_Client.m_LoginInfo.m_strPassWord);
        cmd.AddProp("CryptType", "NON");
        // loginFlag 1 adds 4 to the base 10256, giving 10260; any other value gives 10256. Unlike
        // Login_R, this sends USL without the session id, IsMast or OS info.
        int iFlag = loginFlag == 1 ? 4 : 0;
        iFlag += 10256;
        cmd.AddProp("LoginFlag", iFlag);
        cmd.AddProp("Status", "5");
        cmd.AddProp("ClientVer", m_Client.m_strClientVer);
        cmd.AddProp("LoginAddress", m_Client.m_strLoginAddress);
        cmd.AddProp("UserName", m_Client.m_LoginInfo.m_strUserName);
        if (!TextUtils.isEmpty(token)) {
            cmd.AddProp("MobileToken", token);
        }
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 上线后读取离线数据
     */
    public void LoadOfflineData() {
        TLog.d(TAG, "RNTE");
        // Reads no session id or picture, only the login name sent as Account.
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "RNTE";
        cmd.AddProp("Account", m_Client.m_LoginInfo.m_strLoginName);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 设置推送token
     *
     * @param pushToken
     */
    public void SetPushToken(String pushToken) {
        TLog.d(TAG, "SetPushToken");
        IMCmd cmd = new IMCmd();
        // The token is sent even when null or empty, unlike the login methods, which leave
        // MobileToken out in that case.
        cmd.m_strCmdName = "STK";
        cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
        cmd.AddProp("MobileToken", pushToken);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 改变用户状态
     *
     * @param status
     */
    public void ChangeStatus(int status) {
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "CHG";
        // The status is sent as its decimal text, as the only positional parameter, so 5 becomes
        // "5". No login name or session id is attached.
        cmd.AddParam(status + "");
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 读取客户端信息
     */
    public void GetClientAddin() {
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "LCA";
        // Roles and login name come from the login info, and ClientType is always "2".
        cmd.AddProp("Roles", m_Client.m_LoginInfo.m_strRoles);
        cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
        cmd.AddProp("ClientType", "2");
        TLog.d("GetClientAddin", "loginName=" + m_Client.m_LoginInfo.m_strLoginName);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 读取组织结构中的某一部分内容
     *
     * @param strItemType
     * @param strItemID
     */
    public void XListItemMember(int strItemType, String strItemID) {
        TLog.d("XListItemMember", "strItemType:" + strItemType + ", strItemID:" + strItemID);
        IMCmd cmd = new IMCmd();
        // The type and id are sent both as positional parameters, in that order, and as the
        // PItemType and PItemID properties.
        cmd.m_strCmdName = "LIMM";
        cmd.AddParam(String.valueOf(strItemType));
        cmd.AddParam(strItemID);
        cmd.AddProp("PItemType", String.valueOf(strItemType));
        cmd.AddProp("PItemID", strItemID);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * @function 增加讨论组用户
     */
    public void AddTeam(String TeamID, String TeamName, String Worker, String LoginName, String UserName) {
        IMCmd cmd = new IMCmd();
        // No common props are added; the caller supplies every value, including the login and
        // display names.
        cmd.m_strCmdName = "ATMU";
        cmd.AddProp("TeamID", TeamID);       //讨论组ID
        cmd.AddProp("TeamName", TeamName);     //讨论组名称
        cmd.AddProp("Worker", Worker);        //增加讨论组用户
        cmd.AddProp("LoginName", LoginName);    //登录名(Account)
        cmd.AddProp("UserName", UserName);      //显示名

        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * @function 删除讨论组用户
     */
    public void DelTeamUser(String TeamID, String TeamName, String Account, String LoginName, String UserName) {
        IMCmd cmd = new IMCmd();
        // Account is whatever the caller passes, separate from LoginName, and no common props are
        // added.
        cmd.m_strCmdName = "RTMU";
        cmd.AddProp("TeamID", TeamID);     //讨论组ID
        cmd.AddProp("TeamName", TeamName);     //讨论组名称
        cmd.AddProp("Account", Account);  //操作账号
        cmd.AddProp("LoginName", LoginName);  //登录名(Account)
        cmd.AddProp("UserName", UserName);    //显示名

        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * @function 创建讨论组
     */
    public void NewTeam(String TeamName, String LoginName, String UserName) {
        IMCmd cmd = new IMCmd();

        cmd.m_strCmdName = "NTM";
        cmd.AddProp("TeamName", TeamName);    //讨论组名称
        cmd.AddProp("LoginName", LoginName);   //登录名(Account)
        cmd.AddProp("UserName", UserName);     //显示名
        // AppID is always sent as an empty string.
        cmd.AddProp("AppID", "");

        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * @function 解散讨论组
     */
    public void DelTeam(String TeamID, String LoginName, String Account) {
        IMCmd cmd = new IMCmd();

        cmd.m_strCmdName = "TDEL";
        cmd.AddProp("TeamName", TeamID);    //讨论组名称
        cmd.AddProp("LoginName", LoginName);   //登录名(Account)
        cmd.AddProp("Account", Account);     //登录帐号

        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * @param BeginDate
     * @param EndDate
     * @function 加载离线消息的最大最小值
     */
    public void LoadData(String BeginDate, String EndDate) {
        IMCmd cmd = new IMCmd();
        // The dates are sent as given, and their format is not checked here.
        cmd.m_strCmdName = "SYNCM";
        cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
        cmd.AddProp("BeginDate", BeginDate);
        cmd.AddProp("EndDate", EndDate);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * @function 读取全部好友与组
     */
    public void XListItemAll() {
        IMCmd cmd = new IMCmd();
        // Account and SessionID are set by hand instead of through AddCommonProp, so no Pic
        // property is sent. Account and LoginName carry the same value.
        cmd.m_strCmdName = "LAF";
        cmd.AddProp("Account", m_Client.m_LoginInfo.m_strLoginName);
        cmd.AddProp("SessionID", m_Client.m_strSessionID);
        cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
        m_Client.SendData(cmd.GetSendData());
    }


    /**
     * @function 新建分组
     */
    public void NewMyGroup(String groupName) {
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "NEG";
        // Three positional parameters in fixed order: "10", "-1", then the group name. Only their
        // position identifies them, so the order must not change.
        cmd.AddParam("10");
        cmd.AddParam("-1");
        cmd.AddParam(groupName);
        TLog.d("CCmdMgr", "Send Cmd NEG");
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * @function 删除分组
     */
    public void DelMyGroup(String groupId) {
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "DMG";
        cmd.AddProp("GroupID", groupId);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * @function 重命名分组
     */
    public void RenameGroup(String groupId, String newGroupName) {
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "RMG";
        cmd.AddProp("NewGroupName", newGroupName);
        cmd.AddProp("GroupID", groupId);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * @function 分组加好友
     */
    public void AddFriend(String groupId, String ids) {

        TLog.d("AddFriend", "GroupID:" + groupId + ", ids:" + ids);
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "AUI";
        // This overload sends the group as the positional parameters "0", "31", groupId and the
        // friend ids as LoginName. The other overload sends the same group as PItemID and
        // PItemType properties, plus a user name.
        cmd.AddParam("0");
        cmd.AddParam("31");
        cmd.AddParam(groupId);
        cmd.AddProp("LoginName", ids);

        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * @function 分组加好友
     */
    public void AddFriend(String groupId, String ids, String userName) {

        TLog.d("AddFriend", "GroupID:" + groupId + ", ids:" + ids);
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "AUI";
        cmd.AddProp("PItemID", groupId);
        cmd.AddProp("PItemType", "31");
        cmd.AddProp("LoginName", ids);
        cmd.AddProp("UserName", userName);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * @function 在某分组删除好友
     */
    public void DelFriend(String groupId, String friendLoginName) {
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "DMF";
        cmd.AddProp("FLoginName", friendLoginName);
        cmd.AddProp("GroupID", groupId);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 获取公告
     *
     * @param page
     * @param bdType
     * @param teamId
     */
    public void GetNotice(int page, String bdType, String teamId) {
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "LBD";
        cmd.AddProp("BDType", bdType);
        // TeamID is added only when non-empty. PageSize is fixed at 10, and page is sent as given.
        if (!TextUtils.isEmpty(teamId)) {
            cmd.AddProp("TeamID", teamId);
        }
        cmd.AddProp("Page", String.valueOf(page));
        cmd.AddProp("PageSize", "10");
        cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
        cmd.AddProp("Roles", m_Client.m_LoginInfo.m_strRoles);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 获取公告详情
     *
     * @param BDID
     */
    public void GetNoticeDetail(String BDID) {
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "RBD";
        cmd.AddProp("BDID", BDID);
        cmd.AddProp("LoginName", m_Client.m_LoginInfo.m_strLoginName);
        m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 获取用户信息
     *
     * @param account
     */
    public boolean GetUser(String account) {
        Log.e("获取用户信息", "" + account);
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "USIM";
        cmd.AddProp("LoginName", account);
        // The requested field list is fixed. The return value only reports whether SendData
        // accepted the bytes, not whether the user exists.
        cmd.AddProp("Infos", "SEX,BIRTHDAY,MOBILE,EMAIL,DEPTINFO,NOTE,JOBTITL,NAME,PIC,PHONE");
        boolean b = m_Client.SendData(cmd.GetSendData());
        return b;
    }

    /**
     * 上传头像
     *
     * @param loginName
     * @param filePath
     * @return
     */
    public boolean UploadAvatar(String loginName, String filePath) {
        TLog.d("CCmdMgr", "UploadAvatar Send Cmd UPF");
        RandomAccessFile randomFile = null;
        CConnect c = null;
        try {
            File myFile = new File(filePath);
            randomFile = new RandomAccessFile(myFile, "r");
            IMCmd cmd = new IMCmd();
            cmd.m_strCmdName = "UPUF";
            cmd.AddProp("LoginName", loginName);
            // The stored file name is a random UUID with ".png" appended, whatever the source file
            // is, and Content-Length is the file size in bytes.
            cmd.AddProp("FileName", UUID.randomUUID().toString() + ".png");
            cmd.AddProp("Content-Length", String.valueOf(randomFile.length()));
            cmd.AddProp("Modified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            cmd.AddProp("CmdID", m_Client.m_strSessionID);
            // The avatar upload uses a separate CConnect to the main server on port 5510, not the
            // document server.
            c = new CConnect();
            c.SetServer(m_Client.m_strServer, 5510);
            if (!c.Connect()) {
                return false;
            }
            cmd.m_bWhetherFile = true;
            cmd.m_lSendSize = 0;
            cmd.m_lFileSize = randomFile.length();
            long nBufLen = 1024;
            // The first chunk is at most 1024 bytes and goes out together with the command header
            // through GetSendData: 1024 bytes for a 2500-byte file, all 300 for a 300-byte file.
            if (1024 > cmd.m_lFileSize - cmd.m_lSendSize) {
                nBufLen = cmd.m_lFileSize - cmd.m_lSendSize;
            }
            byte[] b = new byte[(int) nBufLen];
            randomFile.read(b);
            cmd.m_aContent.WriteByteArray(b);
            CDataBuffer data = cmd.GetSendData();
            c.m_Socket.SendData(data.m_Data, data.m_nDataSize);
            cmd.m_lSendSize += cmd.m_aContent.GetLength();
            randomFile.seek(cmd.m_lSendSize);
            // The remaining bytes are sent as raw content with no header, and the buffer is
            // reallocated only for the final short chunk, so 2500 bytes go out as 1024 + 1024 +
            // 452. A zero-byte file sends only the header and skips the loop, because m_lSendSize
            // already equals m_lFileSize.
            while (cmd.m_lSendSize != cmd.m_lFileSize) {
                if (nBufLen > cmd.m_lFileSize - cmd.m_lSendSize) {
                    nBufLen = (cmd.m_lFileSize - cmd.m_lSendSize);
                    b = new byte[(int) nBufLen];
                }
                cmd.m_aContent.Empty();
                randomFile.read(b);
                cmd.m_aContent.WriteByteArray(b);
                c.m_Socket.SendData(cmd.m_aContent.m_Data, cmd.m_aContent.m_nDataSize);
                cmd.m_lSendSize += cmd.m_aContent.GetLength();
                randomFile.seek(cmd.m_lSendSize);
                if (cmd.m_lSendSize == cmd.m_lFileSize)
                    break;
            }
            randomFile.close();
            // ReadCmd waits for the server's reply before closing, but its result is not examined.
            // So true means the bytes were sent, not that the server accepted them.
            c.ReadCmd();
            c.Close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            if (c != null) {
                try {
                    c.Close();
                } catch (Exception ignored) {
                }
            }
            return false;
        } finally {
            // The finally block closes the file again on every path; the second close after
            // success is harmless.
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return true;
    }

    /**
     * 设置用户属性
     *
     * @param infos
     */
    public boolean SetUserProp(String infos) {
        IMCmd cmd = new IMCmd();
        cmd.m_strCmdName = "CHI";
        // The login name is the positional parameter, and infos is sent as one string. The result
        // is whether SendData succeeded.
        cmd.AddParam(m_Client.m_LoginInfo.m_strLoginName);
        cmd.AddProp("Infos", infos);
        TLog.d("CCmdMgr", "Send Cmd CHI{" + m_Client.m_LoginInfo.m_strLoginName + "," + infos + "}");
        return m_Client.SendData(cmd.GetSendData());
    }

    /**
     * 呼叫，第一次呼叫时发起
     *
     * @param sessionid
     * @param talkid
     * @param callerid
     * @param callername
     * @param calleeid
     * @return
     */
    public String AVReq(String sessionid, String talkid, String callerid, String callername, String calleeid) {
        // Call signalling is sent as an ordinary chat message: the XML built here becomes the
        // content of a type 1 message with flag 28, so SendMessageNew addresses it through the
        // Receivers property. The returned id is whatever the new IMMsg holds in msgid, since this
        // code does not set one.
        XCAtXMLItem avreq = new XCAtXMLItem();
        avreq.m_strName = "AVReq";
        avreq.m_strType = "AV";
        avreq.SetParam("CmdID", sessionid);
        avreq.SetParam("AvTalkID", talkid);
        avreq.SetParam("LoginName", callerid);
        avreq.SetParam("UserName", callername);
        IMMsg msg = new IMMsg();
        msg.msgtype = 1;
        msg.msgflag = 28;
        msg.receivers = calleeid;
        msg.content_type = "Text/Text";
        msg.content = avreq.GetXML();
        return SendMessageNew(msg);
    }

    /**
     * 应答电话，Ret 1 表示同意，0 表示拒绝
     */
    public String AVReq_Ret(String loginName, String userName, int ret, String receivers) {
        // Uses the same envelope as AVReq. Ret is the decimal text of ret, so the values travel as
        // "1" or "0".
        XCAtXMLItem avReq_Ret = new XCAtXMLItem();
        avReq_Ret.m_strName = "AVReq_Ret";
        avReq_Ret.m_strType = "AV";
        avReq_Ret.SetParam("LoginName", loginName);
        avReq_Ret.SetParam("UserName", userName);
        avReq_Ret.SetParam("Ret", String.valueOf(ret));

        IMMsg msg = new IMMsg();
        msg.msgtype = 1;
        msg.msgflag = 28;
        msg.receivers = receivers;
        msg.content_type = "Text/Text";
        msg.content = avReq_Ret.GetXML();
        return SendMessageNew(msg);
    }

    /**
     * 挂断电话
     *
     * @param loginName
     * @param userName
     * @param receivers
     * @return
     */
    public String AVEnd(String loginName, String userName, String receivers) {
        // Only the caller's login and display names go into the XML, and the receivers string
        // decides who gets the message.
        XCAtXMLItem avEnd = new XCAtXMLItem();
        avEnd.m_strName = "AVEnd";
        avEnd.m_strType = "AV";
        avEnd.SetParam("LoginName", loginName);
        avEnd.SetParam("UserName", userName);
        IMMsg msg = new IMMsg();
        msg.msgtype = 1;
        msg.msgflag = 28;
        msg.receivers = receivers;
        msg.content_type = "Text/Text";
        msg.content = avEnd.GetXML();
        return SendMessageNew(msg);
    }

    /**
     * 语音呼叫
     *
     * @param sessionid
     * @param talkid
     * @param callerid
     * @param callername
     * @param calleeid
     * @return
     */
    public String AudioReq(String sessionid, String talkid, String callerid, String callername, String calleeid) {
        // Identical to AVReq except for the element name AudioReq.
        XCAtXMLItem avreq = new XCAtXMLItem();
        avreq.m_strName = "AudioReq";
        avreq.m_strType = "AV";
        avreq.SetParam("CmdID", sessionid);
        avreq.SetParam("AvTalkID", talkid);
        avreq.SetParam("LoginName", callerid);
        avreq.SetParam("UserName", callername);
        IMMsg msg = new IMMsg();
        msg.msgtype = 1;
        msg.msgflag = 28;
        msg.receivers = calleeid;
        msg.content_type = "Text/Text";
        msg.content = avreq.GetXML();
        return SendMessageNew(msg);
    }

    /**
     * 语音应答
     *
     * @param loginName
     * @param userName
     * @param ret
     * @param receivers
     * @return
     */
    public String AudioReq_Ret(String loginName, String userName, int ret, String receivers) {
        // Mirrors AVReq_Ret under the AudioReq_Ret element name.
        XCAtXMLItem avReq_Ret = new XCAtXMLItem();
        avReq_Ret.m_strName = "AudioReq_Ret";
        avReq_Ret.m_strType = "AV";
        avReq_Ret.SetParam("LoginName", loginName);
        avReq_Ret.SetParam("UserName", userName);
        avReq_Ret.SetParam("Ret", String.valueOf(ret));

        IMMsg msg = new IMMsg();
        msg.msgtype = 1;
        msg.msgflag = 28;
        msg.receivers = receivers;
        msg.content_type = "Text/Text";
        msg.content = avReq_Ret.GetXML();
        return SendMessageNew(msg);
    }

    /**
     * 挂断电话
     *
     * @param loginName
     * @param userName
     * @param receivers
     * @return
     */
    public String AudioEnd(String loginName, String userName, String receivers) {
        // Mirrors AVEnd under the AudioEnd element name, with the same type 1 message, flag 28 and
        // Text/Text content type.
        XCAtXMLItem avEnd = new XCAtXMLItem();
        avEnd.m_strName = "AudioEnd";
        avEnd.m_strType = "AV";
        avEnd.SetParam("LoginName", loginName);
        avEnd.SetParam("UserName", userName);
        IMMsg msg = new IMMsg();
        msg.msgtype = 1;
        msg.msgflag = 28;
        msg.receivers = receivers;
        msg.content_type = "Text/Text";
        msg.content = avEnd.GetXML();
        return SendMessageNew(msg);
    }

}
