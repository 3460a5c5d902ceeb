/*
 * Keeps one client connection to a message server and turns its byte stream into commands that
 * reach the app through a handler. Connect(), Rconnected() and the reconnect methods create or
 * reuse the CAdSocket, start a CReadThread and have m_CmdMgr send the login, while
 * m_NastLink-style status field m_nMastLinkConnectStatus moves between 5, 6, 12 and 14. Received
 * bytes collect in m_DoLoadBuf, ProcessDataStream() cuts them into IMCmd objects, and
 * ProcessCommand() routes each by name to a handler or straight to PostCmd(). Handlers update
 * shared state such as m_LoginInfo, m_listAddin, m_userMgr and mOfflineMsgMgr, then post results
 * to m_MainHandler with PostMsg(), PostCmd() or their own Message.
 */
package com.garrevo.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garrevo.consant.SdkConst;
import com.garrevo.core.IMCmd;
import com.garrevo.core.IMLoginInfo;
import com.garrevo.core.IMMsg;
import com.garrevo.core.IQDCallback;
import com.garrevo.core.org.AddinItem;
import com.garrevo.core.org.IMUmItem;
import com.garrevo.core.org.MemberItemMgr;
import com.garrevo.core.org.ViewItem;
import com.garrevo.entity.OfflineMsg;
import com.garrevo.util.CNtelMgr;
import com.garrevo.util.CommonUtil;
import com.garrevo.util.FileUtilLog;
import com.garrevo.util.XCAdXMLMgr;
import com.garrevo.util.XCAtXMLItem;
import com.selrivex.devkit.tool.ToolNumber;
import com.selrivex.devkit.util.TLog;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 基本客户端
 */
public class CBaseClient {

    public static final String TAG = CBaseClient.class.getSimpleName();

    /**
     * Application entries built by ParserAddinXML() from the LCA body; the list is cleared and
     * rebuilt on each parse and searched by name in GetAddin().
     */
    public List<AddinItem> m_listAddin;
    /**
     * Organisation cache shared by the OnLoad handlers: views, groups, teams and users are looked
     * up here first and added only when absent, so repeated loads reuse existing entries.
     */
    public MemberItemMgr m_userMgr;
    /**
     * Receives the close event directly in Close(); the same callback is handed to MainHandler in
     * the constructor.
     */
    public  IQDCallback m_QDCallback;
    /**
     * 消息接收 handler
     */
    public MainHandler m_MainHandler;
    /**
     * Set by ConnectSocket() or Rconnected() and set to null by CloseSocket(), which is why
     * SendData() and ReadDate() check it before use.
     */
    public CAdSocket m_Socket;  // 连接管理socket
    /**
     * Filled from the properties of a USL reply whose first parameter is OK, in OnUSL().
     */
    public IMLoginInfo m_LoginInfo;
    /**
     * Used with m_nServerPort by ConnectSocket() and Rconnected(), and as the host in rewritten
     * addin image URLs.
     */
    public String m_strServer;// 服务器地址
    public String m_strSessionID;
    public String m_strMsgDocServer;
    public String m_strClientVer;
    public int m_nServerPort;
    public String m_strOsInfo;
    /**
     * Set while a reconnect is under way so ReConnect() and ReConnectOnPause() return early;
     * cleared by the thread started in Rconnected() and by connected().
     */
    public boolean m_bIsReConnect;
    public boolean m_bCanReConnect;
    /**
     * Link state read by IsConnect(), Connect(), ReConnect() and connected(); set to 5 when a
     * login starts, 6 after the socket connects, 12 after a USL reply of OK, and 14 after a close
     * or an OUT command.
     */
    public int m_nMastLinkConnectStatus;
    public String m_strLoginAddress;

    /**
     * 离线消息管理器
     */
    public OfflineMsgMgr mOfflineMsgMgr;

    /**
     * Background reader; every start path creates one only when this is null, and every close path
     * sets m_bClose, interrupts it and clears the field.
     */
    CReadThread m_ReadThread;

    /**
     * Holds received bytes that have not yet been consumed into a command, across calls to
     * ProcessDataStream().
     */
    CDataBuffer m_DoLoadBuf;    // 用于后台解析服务器数据
    public CCmdMgr m_CmdMgr;
    /**
     * Command being assembled; it is kept between calls while it is incomplete and set back to
     * null once it has been dispatched.
     */
    IMCmd m_RecCmd;

    String m_strSetErrorInfo;
    public int mType;
    /**
     * Login token used by connected() and ReConnect(); empty until setToken() is called.
     */
    private String mToken;

    /**
     * Sets the defaults, links m_CmdMgr back to this client and builds the MainHandler that is the
     * target of every message posted by PostMsg(), PostCmd(), OnLIMM(), OnLIMMNew(), OnNTEL() and
     * OnRCM().
     */
    public CBaseClient(IQDCallback callback, int type) {
        mOfflineMsgMgr = new OfflineMsgMgr();
        m_strServer = "";
        m_strSessionID = "";
        m_strMsgDocServer = "";
        m_nServerPort = 5510;
        m_LoginInfo = new IMLoginInfo();
        m_strClientVer = "2_1.1";
        m_strOsInfo = "";
        m_bIsReConnect = false;
        m_bCanReConnect = true;
        m_strLoginAddress = "";

        m_DoLoadBuf = new CDataBuffer();
        m_ReadThread = null;
        m_RecCmd = null;
        m_nMastLinkConnectStatus = 0;
        m_strSetErrorInfo = "";
        m_listAddin = new ArrayList<>();
        m_userMgr = new MemberItemMgr();
        m_CmdMgr = new CCmdMgr();
        mToken = "";
        m_CmdMgr.m_Client = this;
        m_QDCallback = callback;
        mType = type;
        m_MainHandler = new MainHandler(callback);
        Handler MainLooperHandler = new Handler(Looper.getMainLooper());
        // Hands this client to the shared CMessagePool; MSG replies later remove entries from that
        // pool by message id.
        CMessagePool.getInstance().initialize(this);
    }

    public void SetErrorInfo(String strInfo) {
        m_strSetErrorInfo = strInfo;
    }

    public void setToken(String token) {
        mToken = token;
    }

    /**
     * True only for status 6 (socket connected) or 12 (logged in); status 5 during login and 14
     * after a close both count as not connected.
     */
    public boolean IsConnect() {
        if (m_nMastLinkConnectStatus == 6)
            return true;
        if (m_nMastLinkConnectStatus == 12)
            return true;

        return false;
    }

    /**
     * Afterwards both the reader and the socket fields are null, so any later connect path has to
     * create new ones.
     */
    private void CloseSocket() {
        // 断开读线程
        if (m_ReadThread != null) {
            m_ReadThread.m_bClose = true;
            m_ReadThread.interrupt();
            m_ReadThread = null;
        }

        // The socket is closed and released whenever one is held, whatever the status.
        if (m_Socket != null) {
            m_Socket.Close();
            m_Socket = null;
        }

        m_nMastLinkConnectStatus = 14; // 连接已经关闭
        m_nMastLinkConnectStatus = 14; // 连接已经关闭
    }

    /**
     * Precondition: a socket must be held, since unlike SendData() this does not check m_Socket
     * for null.
     */
    public boolean SocketIsConnected() {
        return m_Socket.m_socket.isConnected();
    }

    /**
     * Closes the link and then reports event 7 to the callback directly on the calling thread, not
     * through m_MainHandler.
     */
    public void Close() {
        CloseSocket();
        m_QDCallback.OnQDConnect(7, 0, "");
    }

    //发送数据

    public boolean SendData(CDataBuffer buffer) {
        TLog.d("SendData", new String(buffer.m_Data));
        if (m_Socket == null) {
            FileUtilLog.getInstance().writeTxtToFile("数据发送失败");
            PostMsg(13, 1001, "", "");
            return false;
        }
        // The first m_nDataSize bytes go out in a single socket call, unlike the overload below
        // that sends 1024-byte pieces.
        boolean result = m_Socket.SendData(buffer.m_Data, buffer.m_nDataSize);
        if (!result)
            TLog.e("SendData1 出错","字节:"+buffer.m_Data.length);
        if (result==false){
            FileUtilLog.getInstance().writeTxtToFile("数据发送失败");
            PostMsg(13, 1001, "", "");
        }
        return result;
    }

    /**
     * The parameter shadows the field, so data goes to the socket passed in. The first
     * m_nDataSize bytes of m_Data are sent in 1024-byte pieces: for example, 2500 bytes go out as
     * 1024, 1024 and 452. The return value is true only if every piece was sent; sending stops at
     * the first failure.
     */
    public boolean SendData(CDataBuffer buffer, CAdSocket m_Socket) {
        boolean result = true;
        try {
            TLog.d("Testttt", new String(buffer.m_Data));
            InputStream is = new ByteArrayInputStream(buffer.m_Data, 0, buffer.m_nDataSize);
            int len = 0;
            byte data[] = new byte[1024];

            // read() returns at most 1024 bytes and -1 once the m_nDataSize bytes are used up;
            // result is tested before reading, so no further piece is read after a failed send.
            while (result && (len = is.read(data)) != -1) {
                result = m_Socket.SendData(data, len);
            }
            is.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
            result = false;
        }
        return result;
    }

    // 接收从网络中接收到的数据流（并将读取出来的命令）

    public void ProcessDataStream(byte[] data, int nDataSize) {
        if (nDataSize <= 0)
            return;

        CDataBuffer IOBuf = new CDataBuffer();
        IOBuf.WriteByteArray(data, 0, nDataSize);

        ProcessDataStream(IOBuf); // 处理接收来的数据，并将剩余命令数据保留
    }


    /**
     * Appends the new bytes to m_DoLoadBuf and keeps taking commands from its front while bytes
     * remain. A complete command is dispatched and m_RecCmd cleared, so the next pass starts a new
     * IMCmd; an incomplete one stays in m_RecCmd for the next call. For example, if one read holds
     * a full command and half of a second, the first is dispatched at once and the second waits in
     * m_RecCmd, not yet dispatched.
     */
    public void ProcessDataStream(CDataBuffer m_IOBuffer) {
        m_DoLoadBuf.Write(m_IOBuffer);
        while (m_DoLoadBuf.GetLength() > 0) {
            if (m_RecCmd == null) {
                m_RecCmd = new IMCmd();
            }

            // The buffer LoadData() returns replaces m_DoLoadBuf, so whatever it leaves there is
            // what the next pass and the next call see.
            m_DoLoadBuf = m_RecCmd.LoadData(m_DoLoadBuf, false);
            if (m_RecCmd == null)
                break;

            if (m_RecCmd.LoadDataIsOK()) {
                // 成功读到命令
                this.ProcessCommand(m_RecCmd); // 执行命令

                m_RecCmd = null;
            }

        }

        return;
    }

    /**
     * Dispatches on the command name, ignoring case. Named commands go to their handlers and any
     * name not listed is forwarded unchanged with PostCmd(). The result is the handler's where one
     * is returned and true otherwise, so false can come only from OnERR() when the command has no
     * ErrorCode.
     */
    public boolean ProcessCommand(IMCmd RecCmd) {
        TLog.d("ProcessCommand", RecCmd.m_strCmdName + ", in thread:" + Thread.currentThread().getName());
        FileUtilLog.getInstance().writeTxtToFile("收到数据指令：" + RecCmd.m_strCmdName);
        if (RecCmd.m_strCmdName.equalsIgnoreCase("USL")) {
            return OnUSL(RecCmd);
        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("ERR")) {
            return OnERR(RecCmd);
        }  else if (RecCmd.m_strCmdName.equalsIgnoreCase("N_NTEL")) {
            return OnNTEL(RecCmd);
        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("N_RCM")) {
            return OnRCM(RecCmd);
        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("OUT")) {
            // OUT sets status 14 first, so the posted code is 14; the first parameter plus
            // ':error' is the reason and the body is the data.
            m_nMastLinkConnectStatus = 14;
            String sReason = RecCmd.m_aParam.GetData(0);
            String strCmdContent = RecCmd.GetContent();

            PostMsg(5, m_nMastLinkConnectStatus, sReason + ":error", strCmdContent);
        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("MSG")) {
            // A MSG reply confirms a sent message: its id is dropped from CMessagePool and the app
            // gets a new MsgSuc command carrying the id, send date and type.
            String MsgId = RecCmd.getPropData("msgid");
            String SendDate = RecCmd.getPropData("senddate");
            int msgType = RecCmd.getPropDataToInt("msgtype");
            //消息发送成功,移除
            CMessagePool.getInstance().removeMessage(MsgId);

            IMCmd SendSucCmd = new IMCmd();
            SendSucCmd.m_strCmdName = "MsgSuc";
            SendSucCmd.AddProp("MsgId", MsgId);
            SendSucCmd.AddProp("SendDate", SendDate);
            SendSucCmd.AddProp("msgType", msgType);

            PostCmd(SendSucCmd);
        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("CCL")) { //心跳命令
            TLog.d("msg", "收到心跳响应");
            // A CCL reply only resets the heartbeat state and is not forwarded to the app.
            CHeartbeatSupport.getInstance().resetHeartBeat();


        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("LCA")) {
            onLCA(RecCmd);

        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("LIMM")) {
            OnLIMM(RecCmd);
        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("RNM")) {
            // RNM content is parsed for offline counts like N_NTEL, and the raw command is also
            // forwarded.
            OnNTEL(RecCmd);
            PostCmd(RecCmd);
        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("LBD")) {
            PostCmd(RecCmd);
        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("USIM")) {
            onUSIM(RecCmd);
        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("RNTE")) {
            return OnNTEL(RecCmd);
        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("USR")) {
            FileUtilLog.getInstance().writeTxtToFile("USR返回");
            // USR goes through OnERR(), which checks for that name before it looks at any error
            // code.
            return OnERR(RecCmd);
        } else if (RecCmd.m_strCmdName.equalsIgnoreCase("LAF")) {
            // LAF uses the variant of the list parser that also keeps PID and Pic and posts with
            // what 1444.
            OnLIMMNew(RecCmd);
        }else if (RecCmd.m_strCmdName.equalsIgnoreCase("SYNCM")) {
            OnNTEL(RecCmd);
        }else if (RecCmd.m_strCmdName.equalsIgnoreCase("NTM")) {
            // NTM, ATMU, TDEL and RTMU all go to OnTeam(), which chooses the message type by the
            // command name.
            return OnTeam(RecCmd);
        }else if (RecCmd.m_strCmdName.equalsIgnoreCase("ATMU")) {
            return OnTeam(RecCmd);
        }else if (RecCmd.m_strCmdName.equalsIgnoreCase("TDEL")) {
            return OnTeam(RecCmd);
        }else if (RecCmd.m_strCmdName.equalsIgnoreCase("RTMU")) {
            return OnTeam(RecCmd);
        }else {

            PostCmd(RecCmd);
        }
        return true;
    }

    public void RConnect(String token, int type) {

        Rconnected(token, type);
    }

    /**
     * When a login is in progress or the link is up (status 5, 6 or 12), the present socket is
     * reused through connected() and no new connect is started. Otherwise a CConnectThread is
     * started with this client and status is set to 5.
     */
    public void Connect(int type) {
        // 直接执行登陆
        if (m_nMastLinkConnectStatus == 5 || m_nMastLinkConnectStatus == 6 || m_nMastLinkConnectStatus == 12) {
            // 正在验证用户，不许启动另一个验证动作
            connected(type);
            return;
        }
        CConnectThread connectThread = new CConnectThread(this);
        connectThread.start();
        m_nMastLinkConnectStatus = 5; // 登录中
    }

    // 连接服务器
    public boolean ConnectSocket() {
        m_Socket = new CAdSocket();
        TLog.d(TAG, "<<" + toString() + ", ConnectSocket:" + m_Socket);

        m_Socket.m_ClientMgr = this;
        m_Socket.SetServer(m_strServer, m_nServerPort);

        return m_Socket.Connect();
    }

    /**
     * Reports a failed connect as type 5, with the current status as the code and '1001:Error' as
     * the reason.
     */
    public void OnConnectError() {
        PostMsg(5, m_nMastLinkConnectStatus, "1001:Error", "");
    }

    /**
     * Reconnects with the given token. Status is set to 5 at once, and the socket is reused if
     * held or created, then pointed at the current server. The connect runs on a new thread: on
     * success status becomes 6, a reader is started if none exists and Login_R() is sent; on
     * failure type 12 with code 16 is posted.
     */
    public void Rconnected(final String token, final int type) {
        FileUtilLog.getInstance().writeTxtToFile("开始重连");
        m_nMastLinkConnectStatus = 6;  // 连接服务器成功
        m_nMastLinkConnectStatus = 5; // 登录命令已经发送

        TLog.d(TAG, "<<" + toString() + ", ConnectSocket:" + m_Socket);
        if (m_Socket == null)
            m_Socket = new CAdSocket();

        // 进行指定服务器的连接
        m_Socket.m_ClientMgr = this;
        m_Socket.SetServer(m_strServer, m_nServerPort);

        new Thread(new Runnable() {
            @Override
            public void run() {
                m_bIsReConnect = false;

                if (m_Socket.Connect()) {
                    FileUtilLog.getInstance().writeTxtToFile("Socket连接成功");
                    m_nMastLinkConnectStatus = 6;  // 连接服务器成功

                    if (m_ReadThread == null) {
                        // The reader gets the socket's m_ClientMgr, which was set to this client
                        // just above.
                        m_ReadThread = new CReadThread(m_Socket.m_ClientMgr, type);
                        m_ReadThread.start();
                    }
                    FileUtilLog.getInstance().writeTxtToFile("USR发送");
                    m_CmdMgr.Login_R(token, type);
                } else {
                    FileUtilLog.getInstance().writeTxtToFile("Socket连接失败");
                    PostMsg(12, 16, "", ""); //发送重连失败消息
                }
            }
        }).start();
    }

    /**
     * Used when the socket is already connected: records the type, sets status 6, starts a reader
     * if none exists and sends the login on a new thread. That thread sends Login() unless status
     * is 12, in which case it sends Login_R(). Because status is set to 6 before the thread
     * starts, Login() is taken unless another thread has set status 12 by the time it runs.
     */
    public void connected(final int type) {
        mType = type;
        m_bIsReConnect = false;
        m_nMastLinkConnectStatus = 6;  // 连接服务器成功
        if (m_ReadThread == null) {
            m_ReadThread = new CReadThread(this, type);
            m_ReadThread.start();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (m_nMastLinkConnectStatus != 12) /*没有登录成功*/ {
                    m_CmdMgr.Login(mToken, type);
                } else {
                    m_CmdMgr.Login_R(mToken, type);
                }
            }
        }).start();
    }

    /**
     * Returns null when no socket is held; otherwise returns what ReadDataX() gives and lets its
     * IOException reach the caller.
     */
    public byte[] ReadDate() throws IOException{
        //读取服务器数据
        if (m_Socket == null){
            return null;
        }
        return m_Socket.ReadDataX();
    }

    /**
     * Unlike ReConnect(), this needs no prior login (status 12) and uses the token passed in
     * rather than mToken. m_bIsReConnect blocks a second call until the thread in Rconnected()
     * clears it. The reader is stopped and the socket closed but kept, so Rconnected() reconnects
     * the same CAdSocket object.
     */
    public void ReConnectOnPause(final String token, final int type) {
        if (m_bIsReConnect == true) /*正在重连*/
            return;
        {
            m_bIsReConnect = true;
            //关闭原始读线程（以后将真实连接服务器）
            if (m_ReadThread != null) {
                m_ReadThread.m_bClose = true;
                m_ReadThread.interrupt();
                m_ReadThread = null;
            }
            //客户端的连接状态强制设置为连接未成功
            if (m_Socket != null) {
                m_Socket.Close();
            }

            m_nMastLinkConnectStatus = 14; // 连接已经关闭

            RConnect(token, type);
        }

    }

    /**
     * This acts only after a successful login (status 12) and when no reconnect is in progress. It
     * then calls RConnect(), which reconnects the socket, starts a read thread and resends login.
     */
    public void ReConnect(final int type) {
        if (m_bIsReConnect == true) /*正在重连*/
            return;
        if (m_nMastLinkConnectStatus != 12) /*未登录成功*/
            return;
        {
            m_bIsReConnect = true;
            //关闭原始读线程（以后将真实连接服务器）
            if (m_ReadThread != null) {
                m_ReadThread.m_bClose = true;
                m_ReadThread.interrupt();
                m_ReadThread = null;
            }
            //客户端的连接状态强制设置为连接未成功
            if (m_Socket != null) {
                m_Socket.Close();
            }

            m_nMastLinkConnectStatus = 14; // 连接已经关闭

            // mToken is the token last set through setToken().
            RConnect(mToken, type);
        }

    }

    /**
     * 用户自定义的应用ID列表上线
     */
    public void onLCA(IMCmd cmd) {
        //更新Addin
        String strContent = cmd.GetContent();
        ParserAddinXML(strContent);
        PostCmd(cmd);
    }

    /**
     * 通过应用ID获取应用对象
     *
     */
    public AddinItem GetAddin(String ID) {
        int nCount = m_listAddin.size();
        for (int i = 0; i < nCount; i++) {
            if (m_listAddin.get(i).m_strName.equals(ID)) {
                return m_listAddin.get(i);
            }
        }
        return null;
    }

    /**
     * The list is cleared first, so empty input or a document with no AddIn elements leaves it
     * empty, and an exception during parsing is logged and keeps the items added before it.
     */
    public void ParserAddinXML(String sXML) {
        TLog.d("ParserAddinXML", "ParserAddinXML :" + sXML);
        m_listAddin.clear();

        if (TextUtils.isEmpty(sXML)) {
            return;
        }
        try {
            InputStream xmlInput = new ByteArrayInputStream(sXML.getBytes("utf-8"));
            //建立dom解析器
            DocumentBuilderFactory         dbf = DocumentBuilderFactory.newInstance();
            try {
                // Refusing DOCTYPE declarations stops the parser from reading DTDs and entity
                // definitions in server XML; a parser without this feature goes on with its
                // defaults.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // 解析器不支持该特性时使用默认设置
            }
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document        doc = builder.parse(xmlInput);
            //获得元素
            Element root = doc.getDocumentElement();
            // getElementsByTagName searches all descendants, so AddIn elements at any depth are
            // collected, in document order.
            NodeList addinList = root.getElementsByTagName("AddIn");

            //获得元素节点的个数
            if (addinList.getLength() == 0) {
                return;
            }

            for (int i = 0; i < addinList.getLength(); i++) {
                Node            itemNode = addinList.item(i);
                AddinItem item = new AddinItem();

                //获得元素节点上的属性节点
                NamedNodeMap    attribute = itemNode.getAttributes();
                int length = attribute.getLength();
                for (int j = 0; j < length; j++) {
                    String propName = attribute.item(j).getNodeName();
                    String propVal = itemNode.getAttributes()
                            .getNamedItem(propName).getNodeValue();
                    item.SetAttrib(propName, propVal);
                }

                //获得元素节点的孩子
                NodeList nodeList = itemNode.getChildNodes();
                //获得孩子节点的个数
                int cNodes = nodeList.getLength();

                // Child elements are applied after the attributes, through the same SetAttrib()
                // call, using the child's name as the key.
                for (int iNode = 0; iNode < cNodes; iNode++) {
                    //获得名称
                    Node    node = nodeList.item(iNode);
                    String  childName = node.getNodeName();
                    //获得值，如果值为null的话，就将字符串置为空字符串
                    Node            childNode = node.getFirstChild();
                    // Only the first child node's value is used. Whitespace between elements shows
                    // up as '#text' nodes with no children, so those are passed on as '#text' with
                    // an empty value.
                    String          childVal = (childNode == null) ? "" : childNode.getNodeValue();
                    //设置属性
                    item.SetAttrib(childName, childVal);
                }

                if (item.m_strImage.indexOf("QDWeb://") == 0) {
                    String qdChat="QDWeb://";

                    if (item.m_strImage.startsWith(qdChat)){
                        item.m_strImage = item.m_strImage.replace(qdChat, "http://"+m_strServer+":5590/qd/");
                    }
                }

                m_listAddin.add(item);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each UmInfo entry of the XML body into an IMUmItem and sends the list with what 10,
     * with the parent type and id in the bundle as pItemType and pItemID. Unlike PostMsg() and
     * PostCmd(), it sets what rather than arg1. An empty or missing RelType becomes 0; other
     * values go through ToolNumber.toInt().
     */
    public void OnLIMM(IMCmd cmd) {
        TLog.d("CBaseClient", "XML :" + cmd.GetContent());

        String str30 = cmd.getPropData("PItemType");
        int nPItemType = ToolNumber.toInt(str30);
        String nPItemID = cmd.getPropData("PItemID");

        XCAtXMLItem  adXmlParser = XCAdXMLMgr.XParseXmlString( cmd.GetContent() );
        List<XCAtXMLItem> UmInfoItem = adXmlParser.GetPropList( "UmInfo" );

        List<IMUmItem> infoItemList = new ArrayList<>();

        for( XCAtXMLItem xmlItem:UmInfoItem){
            String strXML_Type = xmlItem.GetProp("Type");
            String strXML_Name = xmlItem.GetProp("Name");
            String strXML_ID = xmlItem.GetProp("ID");
            String strXML_Index = xmlItem.GetProp("Index");
            String strXML_Style = xmlItem.GetProp("Style");
            String strXML_ViewType = xmlItem.GetProp("ViewType");
            String RelType =xmlItem.GetProp("RelType");
            int nTypeID = ToolNumber.toInt(strXML_Type);
            int nSortLevel = ToolNumber.toInt(strXML_Index);
            int nViewType = ToolNumber.toInt(strXML_ViewType);

            IMUmItem infoItem = new IMUmItem();
            infoItem.m_nType = nTypeID;
            infoItem.m_strName = strXML_Name;
            infoItem.m_strID = strXML_ID;
            infoItem.m_nSortLevel = nSortLevel;
            infoItem.m_nViewType = nViewType;
            if(TextUtils.isEmpty(RelType))
                infoItem.RelType = 0 ;
            else
                infoItem.RelType = ToolNumber.toInt(RelType);
            infoItemList.add(infoItem);


        }
        Message message = m_MainHandler.obtainMessage();
        message.what = 10;
        message.obj = infoItemList;
        Bundle bundle = new Bundle();
        bundle.putInt("pItemType", nPItemType);
        bundle.putString("pItemID", nPItemID);
        message.setData(bundle);
        m_MainHandler.sendMessage( message );


    }
    /**
     * Same parse as OnLIMM(), but it also copies PID and Pic, does not read RelType, and posts
     * with what 1444.
     */
    public void OnLIMMNew(IMCmd cmd) {
        TLog.d("CBaseClient", "XML :" + cmd.GetContent());

        String str30 = cmd.getPropData("PItemType");
        int nPItemType = ToolNumber.toInt(str30);
        String nPItemID = cmd.getPropData("PItemID");

        XCAtXMLItem  adXmlParser = XCAdXMLMgr.XParseXmlString( cmd.GetContent() );
        List<XCAtXMLItem> UmInfoItem = adXmlParser.GetPropList( "UmInfo" );

        List<IMUmItem> infoItemList = new ArrayList<>();

        for( XCAtXMLItem xmlItem:UmInfoItem){
            String strXML_Type = xmlItem.GetProp("Type");
            String strXML_Name = xmlItem.GetProp("Name");
            String strXML_ID = xmlItem.GetProp("ID");
            String strXML_Index = xmlItem.GetProp("Index");
            String strXML_Style = xmlItem.GetProp("Style");
            String strXML_ViewType = xmlItem.GetProp("ViewType");
            String PID =xmlItem.GetProp("PID");
            String Pic =xmlItem.GetProp("Pic");

            int nTypeID = ToolNumber.toInt(strXML_Type);
            int nSortLevel = ToolNumber.toInt(strXML_Index);
            int nViewType = ToolNumber.toInt(strXML_ViewType);

            IMUmItem infoItem = new IMUmItem();
            infoItem.m_nType = nTypeID;
            infoItem.m_strName = strXML_Name;
            infoItem.m_strID = strXML_ID;
            infoItem.m_nSortLevel = nSortLevel;
            infoItem.m_nViewType = nViewType;
            infoItem.m_pid = PID;
            infoItem.m_strPic = Pic;
            infoItemList.add(infoItem);


        }
        Message message = m_MainHandler.obtainMessage();
        message.what = 1444 ;
        message.obj = infoItemList;
        Bundle bundle = new Bundle();
        bundle.putInt("pItemType", nPItemType);
        bundle.putString("pItemID", nPItemID);
        message.setData(bundle);
        m_MainHandler.sendMessage( message );


    }

    /**
     * Needs the user's team view; if m_userMgr has none, the command is dropped without posting.
     * Each UmInfo entry with both ID and Name is added as a team item and attached to that view.
     * Then type 6 is posted with code HS_ITEMTYPE_MYTEAM and the second parameter as the reason.
     */
    public void OnLoadTeam(IMCmd RecCmd) {
        RecCmd.GetParam(0);
        String strParentId = RecCmd.GetParam(1);


        ViewItem myTeamView = m_userMgr.GetMyTeamView();
        if (myTeamView==null){
            return;
        }
        String m_szXML = RecCmd.GetContent();
        XCAtXMLItem adXmlParser = XCAdXMLMgr.XParseXmlString(m_szXML);
        List<XCAtXMLItem> UmInfoItem = adXmlParser.GetPropList("UmInfo");

        for (XCAtXMLItem xmlItem : UmInfoItem) {
            String strXML_Type      = xmlItem.GetProp("Type");
            String strXML_Name 		= xmlItem.GetProp("Name");
            String strXML_ID 		= xmlItem.GetProp("ID");
            String strXML_Index 	= xmlItem.GetProp("Index");
            String strXML_ViewType = xmlItem.GetProp("ViewType");

            if(TextUtils.isEmpty(strXML_ID) || TextUtils.isEmpty(strXML_Name)){
                continue;
            }

            int nTypeID = ToolNumber.toInt(strXML_Type);
            int nSortLevel = ToolNumber.toInt(strXML_Index);
            m_userMgr.addTeamItem(strXML_ID,strXML_Name,0);

            myTeamView.AddTeam(strXML_ID);
        }

        PostMsg(6,SdkConst.HS_ITEMTYPE_MYTEAM, strParentId, RecCmd.GetContent());
    }
    /**
     * Adds each listed view to m_userMgr only when no view with that ID exists, so existing views
     * keep their name and sort level. Posts type 6 with the parent type and id read from PItemType
     * and PItemID.
     */
    public void OnLoadSystemView(IMCmd RecCmd) {
        String m_szXML = RecCmd.GetContent();
        XCAtXMLItem adXmlParser = XCAdXMLMgr.XParseXmlString( m_szXML );
        List<XCAtXMLItem> UmInfoItem = adXmlParser.GetPropList( "UmInfo" );

        String str30 = RecCmd.getPropData("PItemType");
        int nPItemType = ToolNumber.toInt(str30);

        String nPItemID = RecCmd.getPropData("PItemID");
        for (XCAtXMLItem xmlItem : UmInfoItem) {
            String strXML_Type      = xmlItem.GetProp("Type");
            String strXML_Name 		= xmlItem.GetProp("Name");
            String strXML_ID 		= xmlItem.GetProp("ID");
            String strXML_Index 	= xmlItem.GetProp("Index");
            String strXML_Style 	= xmlItem.GetProp("Style");
            String strXML_ViewType = xmlItem.GetProp("ViewType");

            int nTypeID = ToolNumber.toInt(strXML_Type);
            int nSortLevel = ToolNumber.toInt(strXML_Index);
            int nViewType = ToolNumber.toInt(strXML_ViewType);

            ViewItem view=m_userMgr.getViewByID(strXML_ID);
            if (view==null){
                m_userMgr.addViewItem(strXML_ID, strXML_Name, nViewType, nSortLevel);
            }
        }

        PostMsg(6, nPItemType, nPItemID, RecCmd.GetContent());

    }
    /**
     * Fills the view named by the second parameter; an unknown view drops the command, and entries
     * lacking ID or Name are skipped. Groups of either type are created in m_userMgr when missing
     * and attached to the view; users are created or updated and attached if not already members.
     * Other types are ignored, and the method ends by posting type 6 with code HS_ITEMTYPE_VIEW
     * and the view id.
     */
    public void OnLoadViewMember(IMCmd RecCmd) {
        String str30 = RecCmd.GetParam(0);

        String strViewID = RecCmd.GetParam(1);
        ViewItem ItemView = m_userMgr.getViewByID(strViewID);
        if (ItemView==null){
            return;
        }

        String m_szXML = RecCmd.GetContent();
        XCAtXMLItem adXmlParser = XCAdXMLMgr.XParseXmlString( m_szXML );
        List<XCAtXMLItem> UmInfoItem = adXmlParser.GetPropList( "UmInfo" );
        for (XCAtXMLItem xmlItem : UmInfoItem) {
            String strXML_Type      = xmlItem.GetProp("Type");
            String strXML_Name 		= xmlItem.GetProp("Name");
            String strXML_ID 		= xmlItem.GetProp("ID");
            String strXML_Index 	= xmlItem.GetProp("Index");
            String strXML_ViewType = xmlItem.GetProp("ViewType");

            if(TextUtils.isEmpty(strXML_ID) || TextUtils.isEmpty(strXML_Name)){
                continue;
            }

            int nTypeID = ToolNumber.toInt(strXML_Type);
            int nSortLevel = ToolNumber.toInt(strXML_Index);

            // 单位
            if(nTypeID == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM)
            {
                int nGroupIndex = m_userMgr.findGroupItem(strXML_ID);
                if(nGroupIndex == -1)
                {
                    // For custom groups, the view gets the new member only if addGroupItem()
                    // returns an index other than -1.
                    int nIndex = m_userMgr.addGroupItem(strXML_ID, strXML_Name, nSortLevel);
                    if (nIndex!=-1){
                        ItemView.addSubMember(SdkConst.HS_ITEMTYPE_GROUP_CUSTOM,strXML_ID);
                    }
                }
                else
                {
                    int nSubUserIndex = ItemView.findMember(SdkConst.HS_ITEMTYPE_GROUP_CUSTOM, strXML_ID);
                    if(nSubUserIndex==-1){
                        ItemView.addSubMember(SdkConst.HS_ITEMTYPE_GROUP_CUSTOM, strXML_ID);
                    }
                }
            }
            // 部门
            else if(nTypeID == SdkConst.HS_ITEMTYPE_GROUP)
            {
                int nGroupIndex = m_userMgr.findGroupItem(strXML_ID);
                if(nGroupIndex == -1)
                {
                    m_userMgr.addGroupItem(strXML_ID, strXML_Name, nSortLevel);

                    ItemView.addSubMember(SdkConst.HS_ITEMTYPE_GROUP, strXML_ID);
                }
                else
                {
                    int nSubUserIndex = ItemView.findMember(SdkConst.HS_ITEMTYPE_GROUP, strXML_ID);
                    if(nSubUserIndex==-1){
                        ItemView.addSubMember(SdkConst.HS_ITEMTYPE_GROUP, strXML_ID);
                    }
                }
            }
            // 用户
            else if(nTypeID == SdkConst.HS_ITEMTYPE_USER)
            {
                // An OnlineState of -1 leaves the stored status unchanged and an empty Note keeps
                // the old note, while Pic is copied whatever its value.
                int nOnLineState = xmlItem.GetPropInt("OnlineState");
                String strNote=xmlItem.GetProp("Note");
                String strPic=xmlItem.GetProp("Pic");


                // 获取用户实例
                IMUmItem user = m_userMgr.getUser(strXML_ID, false);

                // 用户未存在
                if(user == null)
                {
                    user=m_userMgr.addUserItem(strXML_ID,strXML_Name);
                    user.m_strPic=strPic;

                    if(nOnLineState!=-1)
                        user.m_nStatus = nOnLineState;
                    if (!strNote.equals(""))
                        user.m_strNote = strNote;

                    ItemView.addSubMember(SdkConst.HS_ITEMTYPE_USER, strXML_ID);
                }
                else
                {
                    user.m_strName = strXML_Name;
                    user.m_strPic=strPic;
                    if (!strNote.equals(""))
                        user.m_strNote = strNote;

                    if(nOnLineState!=-1)
                        user.m_nStatus = nOnLineState;
                    int nIndex=ItemView.findMember(SdkConst.HS_ITEMTYPE_USER,strXML_ID);
                    if(nIndex==-1)
                        ItemView.addSubMember(SdkConst.HS_ITEMTYPE_USER, strXML_ID);
                }
            }
        }
        PostMsg(6, SdkConst.HS_ITEMTYPE_VIEW, strViewID, RecCmd.GetContent());

    }
    /**
     * Loads users into the team named by the second parameter; an unknown team drops the command.
     * Only HS_ITEMTYPE_USER entries are used: each is created or renamed in m_userMgr, gets its
     * Pic and is added with AddSubUser(). The team is then marked loaded, and type 6 is posted
     * with code HS_ITEMTYPE_TEAM.
     */
    public void OnLoadTeamMember(IMCmd RecCmd) {
        String str30 = RecCmd.GetParam(0);

        String strTeamID = RecCmd.GetParam(1);
        IMUmItem ItemGroup = m_userMgr.getTeamItem(strTeamID);
        if (ItemGroup==null){
            return;
        }
        String m_szXML = RecCmd.GetContent();
        XCAtXMLItem adXmlParser = XCAdXMLMgr.XParseXmlString(m_szXML);
        List<XCAtXMLItem> UmInfoItem = adXmlParser.GetPropList("UmInfo");


        for( XCAtXMLItem xmlItem:UmInfoItem){
            String strXML_Type = xmlItem.GetProp("Type");
            String strXML_Name = xmlItem.GetProp("Name");
            String strXML_ID = xmlItem.GetProp("ID");
            String strXML_Index = xmlItem.GetProp("Index");
            String strXML_ViewType = xmlItem.GetProp("ViewType");

            if(TextUtils.isEmpty(strXML_ID) || TextUtils.isEmpty(strXML_Name)){
                continue;
            }

            int nTypeID = ToolNumber.toInt(strXML_Type);
            int nSortLevel = ToolNumber.toInt(strXML_Index);


            if(strXML_ID.equals("") || strXML_Name.equals("")) continue;
            // 用户
            if(nTypeID == SdkConst.HS_ITEMTYPE_USER)
            {
                IMUmItem subUser = m_userMgr.getUser(strXML_ID, false);
                if(subUser==null){
                    subUser=m_userMgr.addUserItem(strXML_ID,strXML_Name);

                }else{
                    subUser.m_strName = strXML_Name;
                }
                subUser.m_strPic=xmlItem.GetProp("Pic");

                ItemGroup.AddSubUser(strXML_ID);
            }

        }
        ItemGroup.m_bLoaded = true;

        PostMsg(6,SdkConst.HS_ITEMTYPE_TEAM,strTeamID,RecCmd.GetContent());

    }

    /**
     * Works like OnLoadTeamMember() but on a group from getGroupByID(). HS_ITEMTYPE_GROUP entries
     * are created in m_userMgr if missing and added as subgroups, and users are created or renamed
     * and added as subusers. The group is marked loaded before type 6 is posted with code
     * HS_ITEMTYPE_GROUP.
     */
    public void OnLoadGroupMember(IMCmd RecCmd) {
        String str30 = RecCmd.GetParam(0);

        String strGroupID = RecCmd.GetParam(1);
        IMUmItem ItemGroup = m_userMgr.getGroupByID(strGroupID);
        if (ItemGroup==null){
            return;
        }
        String m_szXML = RecCmd.GetContent();
        XCAtXMLItem adXmlParser = XCAdXMLMgr.XParseXmlString(m_szXML);
        List<XCAtXMLItem> UmInfoItem = adXmlParser.GetPropList("UmInfo");


        for( XCAtXMLItem xmlItem:UmInfoItem){
            String strXML_Type = xmlItem.GetProp("Type");
            String strXML_Name = xmlItem.GetProp("Name");
            String strXML_ID = xmlItem.GetProp("ID");
            String strXML_Index = xmlItem.GetProp("Index");
            String strXML_ViewType = xmlItem.GetProp("ViewType");

            if(TextUtils.isEmpty(strXML_ID) || TextUtils.isEmpty(strXML_Name)){
                continue;
            }

            int nTypeID = ToolNumber.toInt(strXML_Type);
            int nSortLevel = ToolNumber.toInt(strXML_Index);

            // 单位
            if(nTypeID == SdkConst.HS_ITEMTYPE_GROUP)
            {
                IMUmItem subGroup = m_userMgr.getGroupByID(strXML_ID);
                if(subGroup==null){
                    m_userMgr.addGroupItem(strXML_ID, strXML_Name, nSortLevel);
                }

                ItemGroup.AddSubGroup(strXML_ID);
            }
            else if(nTypeID == SdkConst.HS_ITEMTYPE_USER)
            {
                IMUmItem subUser = m_userMgr.getUser(strXML_ID, false);
                if(subUser==null){

                    subUser=m_userMgr.addUserItem(strXML_ID,strXML_Name);

                }else if (subUser.m_strName.equals(strXML_Name)!=true){
                    subUser.m_strName = strXML_Name;
                }
                subUser.m_strPic=xmlItem.GetProp("Pic");

                ItemGroup.AddSubUser(strXML_ID);
            }

        }
        ItemGroup.m_bLoaded = true;

        PostMsg(6,SdkConst.HS_ITEMTYPE_GROUP,strGroupID,RecCmd.GetContent());

    }
    /**
     * Works like OnLoadGroupMember(), except that it takes HS_ITEMTYPE_GROUP_CUSTOM entries as
     * subgroups and adds a user only when FindSubUser() returns -1; it still posts with code
     * HS_ITEMTYPE_GROUP.
     */
    public void OnLoadCGroupMember(IMCmd RecCmd) {

        String str30 = RecCmd.GetParam(0);

        String strGroupID = RecCmd.GetParam(1);
        IMUmItem ItemGroup = m_userMgr.getGroupByID(strGroupID);
        if (ItemGroup==null){
            return;
        }
        String m_szXML = RecCmd.GetContent();
        XCAtXMLItem adXmlParser = XCAdXMLMgr.XParseXmlString(m_szXML);
        List<XCAtXMLItem> UmInfoItem = adXmlParser.GetPropList("UmInfo");


        for( XCAtXMLItem xmlItem:UmInfoItem){
            String strXML_Type = xmlItem.GetProp("Type");
            String strXML_Name = xmlItem.GetProp("Name");
            String strXML_ID = xmlItem.GetProp("ID");
            String strXML_Index = xmlItem.GetProp("Index");
            String strXML_ViewType = xmlItem.GetProp("ViewType");

            if(TextUtils.isEmpty(strXML_ID) || TextUtils.isEmpty(strXML_Name)){
                continue;
            }

            int nTypeID = ToolNumber.toInt(strXML_Type);
            int nSortLevel = ToolNumber.toInt(strXML_Index);

            // 单位
            if(nTypeID == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM)
            {
                IMUmItem subGroup = m_userMgr.getGroupByID(strXML_ID);
                if(subGroup==null){
                    m_userMgr.addGroupItem(strXML_ID, strXML_Name, nSortLevel);
                }

                ItemGroup.AddSubGroup(strXML_ID);
            }
            else if(nTypeID == SdkConst.HS_ITEMTYPE_USER)
            {
                IMUmItem subUser = m_userMgr.getUser(strXML_ID, false);
                if(subUser==null){

                    subUser=m_userMgr.addUserItem(strXML_ID,strXML_Name);

                }else if (subUser.m_strName.equals(strXML_Name)!=true){
                    subUser.m_strName = strXML_Name;
                }
                subUser.m_strPic=xmlItem.GetProp("Pic");
                int nIndex = ItemGroup.FindSubUser(strXML_ID);
                if(nIndex==-1){
                    ItemGroup.AddSubUser(strXML_ID);
                }
            }

        }
        ItemGroup.m_bLoaded = true;
        PostMsg(6,SdkConst.HS_ITEMTYPE_GROUP,strGroupID,RecCmd.GetContent());


        }
    /**
     * Only a first parameter of OK, in any case, changes state. Status becomes 12; m_LoginInfo,
     * the session id and the message document server are filled from the reply's properties; and
     * type 4 with code 12 is posted with the body. Any other reason is ignored here, and the
     * method returns true either way.
     */
    public boolean OnUSL(IMCmd cmd) {

        String sReason  = cmd.m_aParam.GetData(0);
        if (sReason.equalsIgnoreCase("OK") )
        {
            m_nMastLinkConnectStatus = 12; // 登录成功

            m_nMastLinkConnectStatus = 12;

            m_LoginInfo.m_strUserID       = cmd.getPropData("UserID");
            m_LoginInfo.m_strLoginName    = cmd.getPropData("loginname");
            m_LoginInfo.m_strUserName     = cmd.getPropData("username");
            m_LoginInfo.m_serverID        = cmd.getPropData("ServerID");
            m_LoginInfo.m_strRoles          = cmd.getPropData("Roles");
            m_LoginInfo.m_nClientFlag     = cmd.getPropDataToInt("clientflag");
            m_LoginInfo.m_strAVServer     = cmd.getPropData("AVServer");
            m_LoginInfo.m_strUserToken    = cmd.getPropData("UserToken");
            m_strSessionID    = cmd.getPropData("SessionID");
            m_strMsgDocServer = cmd.getPropData("MsgDocSvr");
            m_LoginInfo.m_nServerFlag     = ToolNumber.toInt(cmd.getPropData("ServerFlag"));
            m_LoginInfo.m_nIMPower = cmd.getPropDataToInt("IMPower");

            // ItemIndex is applied only when non-empty, so an empty value keeps the previous sort
            // level.
            String strVal = cmd.getPropData("ItemIndex");
            if (!strVal.equals("")){
                m_LoginInfo.m_nSortLevel = ToolNumber.toInt(strVal);
            }
            m_LoginInfo.m_companyName = cmd.getPropData("companyname");

            m_LoginInfo.m_strNote = cmd.getPropData("Note");
            // Note is stored only after CommonUtil.replaceURLCode() has been applied to it.
            m_LoginInfo.m_strNote = CommonUtil.replaceURLCode(m_LoginInfo.m_strNote);
            m_LoginInfo.m_strPic = cmd.getPropData("Pic");
            // Local clock time of the login reply, stored next to the server's own servertime
            // string.
            m_LoginInfo.m_serverMillis = System.currentTimeMillis();

            m_LoginInfo.m_strServerTime = cmd.getPropData("servertime");

            PostMsg(4,12,"",cmd.GetContent());

        }
        return true;
    }

    /**
     * Sends a command to the main handler with arg1 7 and the IMCmd itself as obj, so the receiver
     * works on this same instance.
     */
    public void PostCmd(IMCmd msg) {
        Message message = m_MainHandler.obtainMessage();
        message.arg1 = 7;
        message.obj = msg;
        m_MainHandler.sendMessage( message );
    }

    /**
     * Packs an event as arg1 type, arg2 code, obj reason, with the content under the bundle key
     * 'data'.
     */
    public void PostMsg(int type, int Code, String sReason, String sContent) {
        Message message = m_MainHandler.obtainMessage();
        message.arg1 = type;
        message.arg2 = Code;
        message.obj = sReason;
        Bundle bundle = new Bundle();
        bundle.putString("data", sContent);
        message.setData( bundle );
        m_MainHandler.sendMessage( message );
    }


    /**
     * Maps the team reply name to a message type, all with code 0: NTM posts 16 with the new
     * TeamId as the reason, ATMU posts 14, TDEL posts 18 and RTMU posts 20.
     */
    public boolean OnTeam(IMCmd cmd){
        String strError = cmd.getPropData("ErrorCode");
        String strMethod =cmd.getPropData("Method");
        if (cmd.m_strCmdName.equalsIgnoreCase("NTM")){//新建返回
            String TeamId =cmd.getPropData("TeamId");
            PostMsg(16,0, TeamId,"");
        }else if (cmd.m_strCmdName.equals("ATMU")){//添加返回
            PostMsg(14,0,"","");
        }else if (cmd.m_strCmdName.equals("TDEL")){//删除返回
            PostMsg(18,0,"","");
        }else if (cmd.m_strCmdName.equals("RTMU")){//删除成员返回
            PostMsg(20,0,"","");
        }
        return true;
    }
    /**
     * A command named exactly USR posts type 11 with code 15 at once. Otherwise a missing
     * ErrorCode returns false; with one, the Method property picks the action: USL posts 5 with
     * code 13, USR posts 12 with code 16, PSW forwards the command, and CCL or any other method
     * posts nothing. The reason is the error code followed by ':', for example 'E1:'.
     */
    public boolean OnERR(IMCmd cmd) {
        String strError = cmd.getPropData("ErrorCode");
        String strMethod =cmd.getPropData("Method");



        if (cmd.m_strCmdName.equals("USR")) {
            FileUtilLog.getInstance().writeTxtToFile("USR发送成功");
            PostMsg(11,15,strError+":",cmd.GetContent());

            return true;
        }

        if (strError.equals("")) return false;

        if (strMethod.equalsIgnoreCase("USL"))
        {
            PostMsg(5,13,strError+":",cmd.GetContent());
        }else if (strMethod.equalsIgnoreCase("CCL"))
        {
            // 心跳错误不做处理
        }else if (strMethod.equalsIgnoreCase("USR"))
        {
            FileUtilLog.getInstance().writeTxtToFile("USR连接失败,error_code:"+strError);
            PostMsg(12,16,strError+":",cmd.GetContent());

        }else if (strMethod.equalsIgnoreCase("PSW"))
        {
            // 修改密码被拒绝（如原密码错误）：交给界面结束等待并提示
            PostCmd(cmd);
        }
        return true;
    }

    public void onUSIM(IMCmd RecCmd) {
        PostCmd(RecCmd);
    }

    /**
     * Parses the body into items in two passes. The first pass clears mOfflineMsgMgr and records
     * type and count per UmItemID for RMMSG and URMSG items; a SYNCM item zeroes the count of an
     * id already recorded in this pass. The second pass uses only items with an empty Name and a
     * UmItemID, turns their content into IMMsg objects and widens that id's MsgIndex range. The
     * list is posted with arg1 8 even when empty, but an empty body returns before anything is
     * cleared or posted.
     */
    public boolean OnNTEL(IMCmd cmd) {
        String content = cmd.GetContent();
        if (TextUtils.isEmpty(content)) {
            return true;
        }

        List<CNtelMgr.CNtelItem> items = CNtelMgr.parse(content);
        mOfflineMsgMgr.clear();
        for (CNtelMgr.CNtelItem item : items) {
            String name = item.getAttr("Name");
            String umItemID = item.getAttr("UmItemID");
            int umItemType = item.getAttrInt("UmItemType");
            int count = item.getAttrInt("Count");
            OfflineMsg offlineMsg = mOfflineMsgMgr.get(umItemID);
            if ("SYNCM".equals(name) && offlineMsg != null) {
                offlineMsg.count = 0;
            }
            if ("RMMSG".equals(name) || "URMSG".equals(name)) {
                if (offlineMsg == null) {
                    offlineMsg = new OfflineMsg();
                    offlineMsg.umItemType = umItemType;
                    offlineMsg.count = count;
                    mOfflineMsgMgr.put(umItemID, offlineMsg);
                } else {
                    offlineMsg.umItemType = umItemType;
                    offlineMsg.count = count;
                }
            }
        }

        List<IMMsg> offlineMsgs = new ArrayList<IMMsg>();

        for (int i = 0; i < items.size(); i++) {
            CNtelMgr.CNtelItem item = items.get(i);
            String msgID = item.getAttr("Name");
            if (!TextUtils.isEmpty(msgID))
                continue;//过滤该类型的消息
            String umItemID = item.getAttr("UmItemID");
            long msgIndex = ToolNumber.toLong(item.getAttr("MsgIndex"));
            int umItemType = item.getAttrInt("UmItemType");
            if (TextUtils.isEmpty(umItemID)) {
                continue;
            }
            String msgs = item.getContent();
            CDataBuffer ibuf = new CDataBuffer();;
            // getBytes() uses the default charset, UTF-8 on Android, and the bytes are loaded as
            // one command from a fresh buffer.
            ibuf.SetData(msgs.getBytes());
            IMCmd msgCmd = new IMCmd();
            msgCmd.LoadData(ibuf, false);
            OfflineMsg offlineMsg = mOfflineMsgMgr.get(umItemID);
            if (offlineMsg == null) {
                offlineMsg = new OfflineMsg();
                offlineMsg.umItemType = umItemType;
                offlineMsg.maxMsgIndex = msgIndex;
                offlineMsg.minMsgIndex = msgIndex;
                mOfflineMsgMgr.put(umItemID, offlineMsg);
            } else {
                // A stored index of 0 counts as unset and takes the first index seen. For example,
                // entries with indexes 7, 3 and 9 for the same id give min 3 and max 9.
                if (offlineMsg.maxMsgIndex == 0) {
                    offlineMsg.maxMsgIndex = msgIndex;
                }
                if (offlineMsg.minMsgIndex == 0) {
                    offlineMsg.minMsgIndex = msgIndex;
                }
                if (msgIndex > offlineMsg.maxMsgIndex) {
                    offlineMsg.maxMsgIndex = msgIndex;
                }
                if (msgIndex < offlineMsg.minMsgIndex) {
                    offlineMsg.minMsgIndex = msgIndex;
                }
            }
            offlineMsgs.add(convert2IMMsg(msgCmd));
        }

        Message message = m_MainHandler.obtainMessage();
        message.arg1 = 8;
        message.obj = offlineMsgs;
        m_MainHandler.sendMessage( message );
        return true;
    }


    /**
     * Copies the command's properties into a new IMMsg by name and normalizes content_type. For
     * message types 0 and 1, receivers is split on commas: 'u1,Ann,x' gives receiver id 'u1' and
     * name 'Ann', and any further parts are ignored.
     */
    private IMMsg convert2IMMsg(IMCmd cmd) {
        IMMsg imMsg = new IMMsg();

        imMsg.account = cmd.getPropData("account");
        imMsg.attachdate = cmd.getPropData("attachdate");
        imMsg.attachment_count = cmd.getPropDataToInt("attachment-count");
        imMsg.attachname = cmd.getPropData("attachname");
        imMsg.attachsize = cmd.getPropData("attachsize");
        imMsg.attachufl = cmd.getPropData("attachufl");
        imMsg.cmdid = cmd.getPropData("cmdid");
        imMsg.content_length = cmd.getPropDataToInt("content-length");
        imMsg.extype = cmd.getPropData("extype");
        imMsg.exname = cmd.getPropData("exname");
        imMsg.content_type = cmd.getPropData("content-type");
        imMsg.datapath = cmd.getPropData("datapath");
        imMsg.fromserverid = cmd.getPropData("fromserverid");
        imMsg.msgflag = cmd.getPropDataToInt("msgflag");

        imMsg.msgid = cmd.getPropData("msgid");
        imMsg.msgtype = cmd.getPropDataToInt("msgtype");
        imMsg.pic = cmd.getPropData("pic");
        imMsg.receivers = cmd.getPropData("receivers");
        imMsg.senddate = cmd.getPropData("senddate");
        imMsg.sender = cmd.getPropData("sender");
        imMsg.senderip = cmd.getPropData("senderip");
        imMsg.sendermac = cmd.getPropData("sendermac");
        imMsg.sendername = cmd.getPropData("sendername");
        imMsg.sessionid = cmd.getPropData("sessionid");
        imMsg.subject = cmd.getPropData("subject");
        imMsg.talkid = cmd.getPropData("talkid");
        imMsg.talkname = cmd.getPropData("talkname");
        imMsg.timeLength = ToolNumber.toInt(cmd.getPropData("TimeLength"));
        imMsg.ensign = cmd.getPropData("ensign");
        imMsg.clearId = cmd.getPropData("ClearId");
        imMsg.content = cmd.GetContent();

        imMsg.source_MsgID = cmd.getPropData("source_MsgID");
        imMsg.m_sendFriendName = cmd.getPropData("m_sendFriendName");
        imMsg.m_sendFriendId = cmd.getPropData("m_sendFriendId");
        imMsg.m_sendFriendPic = cmd.getPropData("m_sendFriendPic");
        imMsg.m_hongBaoTitle = cmd.getPropData("m_hongBaoTitle");

        checkContentType(imMsg);
        if (imMsg.msgtype == 0 || imMsg.msgtype == 1) {
            if (!TextUtils.isEmpty(imMsg.receivers)) {
                String []temp = imMsg.receivers.split(",");
                if (temp.length>0){
                    imMsg.m_strReceiverId = temp[0];
                }
                if (temp.length>1){
                    imMsg.m_strReceiverName = temp[1];
                }
            }
        }
        return imMsg;
    }


    /**
     * Messages of type 1, or with extype AV, are forwarded as the raw command with arg1 7; all
     * others go to the handler as a converted IMMsg with arg1 1.
     */
    public boolean OnRCM(IMCmd cmd) {
        IMMsg IMMsg = convert2IMMsg(cmd);
        Log.d("OnRCM", IMMsg.extype+"   type   name:"+IMMsg.exname+"   "+ IMMsg.toString());
        if (IMMsg.msgtype == 1 || IMMsg.extype.equals("AV")) {
            PostCmd(cmd);
        } else {
            Message message = m_MainHandler.obtainMessage();
            message.arg1 = 1;
            message.obj = IMMsg;
            m_MainHandler.sendMessage( message );
        }
        return true;
    }

    /**
     * Keeps content_type when it matches one of ten known values, ignoring case; anything else,
     * including null, becomes text/text. For example, 'IMAGE' is kept as written, while 'audio' is
     * replaced.
     */
    private void checkContentType(IMMsg IMMsg) {
        if ("exmsg".equalsIgnoreCase(IMMsg.content_type)) {
            return;
        }
        if ("file".equalsIgnoreCase(IMMsg.content_type)) {
            return;
        }
        if ("text/html".equalsIgnoreCase(IMMsg.content_type)) {
            return;
        }
        if ("image".equalsIgnoreCase(IMMsg.content_type)) {
            return;
        }
        if ("map".equalsIgnoreCase(IMMsg.content_type)) {
            return;
        }
        if ("text/text".equalsIgnoreCase(IMMsg.content_type)) {
            return;
        }
        if ("text/stf".equalsIgnoreCase(IMMsg.content_type)) {
            return;
        }
        if ("text/url".equalsIgnoreCase(IMMsg.content_type)) {
            return;
        }
        if ("video".equalsIgnoreCase(IMMsg.content_type)) {
            return;
        }
        if ("voice".equalsIgnoreCase(IMMsg.content_type)) {
            return;
        }
        IMMsg.content_type = "text/text";
    }

}
