/*
 * Android bound service that wraps one CBaseClient and exposes its connection, login, messaging,
 * offline-message and organisation lookups to code that binds to it. Binders get the service
 * itself from QDServiceBinder and call its methods directly. InitQD must run first, because
 * m_ClientMgr stays null until then and nearly every other method dereferences it. SetServerInfo
 * and the login fields should be set before Connect, which reads them from the client. Most
 * methods only forward to the client's command manager, user manager or offline-message map, so
 * their effect and threading are decided there.
 */
package com.garrevo.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garrevo.base.CBaseClient;
import com.garrevo.base.CHeartbeatSupport;
import com.garrevo.base.CMessagePool;
import com.garrevo.base.ConfigManager;
import com.garrevo.core.org.AddinItem;
import com.garrevo.core.org.IMUmItem;
import com.garrevo.core.org.ViewItem;
import com.garrevo.entity.OfflineMsg;
import com.garrevo.util.FileUtilLog;

public class QDService extends Service {
    public static final long TIME_INTERVAL = 30000;

    // 在线状态
    // 用户不在线状态
    public static final int USER_STATE_OFFLINE = 1;
    public static final int USER_STATE_ONLINE = 5;    // 用户在线   --  离开

    public static final int QD_ERR_L_DNF_NOPATH      = 10001; //异常

    /**
     * These connection-state codes are separate values, not a dense range: the numbering has gaps
     * and the no-permission failure is 202, far from the other login codes, so match each code
     * exactly rather than comparing by order.
     */
    public static final int QD_CONNECTSTATE_NONE = 0;	// 未连接
    public static final int QD_CONNECTSTATE_SERVER_FINDING = 1;    // 搜索服务器中
    public static final int QD_CONNECTSTATE_SERVER_FINDED = 2;	// 搜索到服务，地址已找到
    public static final int QD_CONNECTSTATE_SERVER_FINDERR = 3;	// 没有找到服务器/绑定失败
    public static final int QD_CONNECTSTATE_CONNECTING = 5;	// 尝试连接中
    public static final int QD_CONNECTSTATE_CONNECTED = 6;	// 连接成功
    public static final int QD_CONNECTSTATE_CONNECT_CLOSE = 7;	// 另一端连接中断
    public static final int QD_CONNECTSTATE_LOGIN = 10;	// 登陆认证中
    public static final int QD_CONNECTSTATE_CHKPWD= 11;	// 正在验证密码
    public static final int QD_CONNECTSTATE_LOGIN_OK = 12;	// 登陆认证成功
    public static final int QD_CONNECTSTATE_LOGIN_ERR = 13;	// 认证失败
    public static final int QD_CONNECTSTATE_LOGIN_ERR_NO_PRESSION = 202;	// 认证失败	无权限
    public static final int QD_CONNECTSTATE_OUT = 14;	// 退出
    public static final int QD_CONNECTSTATE_USR = 15;	// 正在获取用户列表
    public static final int QD_CONNECTSTATE_USR_ERROR = 16;	// 获取用户列表失败
	public static final int QD_CONNECTSTATE_SEND_ERROR = 17; //网络发送错误
	public static final int QD_CONNECTSTATE_NTM = 18; //正在同步通知消息列表
	public static final int QD_CONNECTSTATE_NTM_FAIL = 19; //同步通知消息列表失败
	public static final int QD_CONNECTSTATE_TDEL = 22; //正在同步已删群组列表
	public static final int QD_CONNECTSTATE_TDEL_FAIL = 23; //同步已删群组列表失败
	public static final int QD_CONNECTSTATE_RTMU = 24; //正在同步最近联系人列表
	public static final int QD_CONNECTSTATE_RTMU_FAIL = 25; //同步最近联系人列表失败
	public static final int QD_CONNECTSTATE_ATMU = 20; //正在同步用户列表
	public static final int QD_CONNECTSTATE_ATMU_FAIL = 21; //同步用户列表失败

    /**
     * Answer codes for an audio/video request: 1 accept, 0 reject, -1 busy.
     */
    public static final int AV_RESPONSE_RET_ACCEPT = 1;
    public static final int AV_RESPONSE_RET_REJECT = 0;
    public static final int AV_RESPONSE_RET_BUSY   = -1;

    public static final int MSGTYPE_MSG = 0;
    public static final int MSGTYPE_CMD = 1;
    public static final int MSGTYPE_SYSCMD = 2;
    public static final int MSGTYPE_MSEND = 3;
    public static final int MSGTYPE_AFFICHE = 4;
    public static final int MSGTYPE_BOARD = 5;
    public static final int MSGTYPE_SEND = 6;
    public static final int MSGTYPE_TEAM = 7;
    public static final int MSGTYPE_WEB = 8;
    public static final int MSGTYPE_MTALK = 9;
    public static final int MSGTYPE_MAIL = 10;
    public static final int MSGTYPE_TALK = 11;
    public static final int MSGTYPE_SCMD = 12;			//操作通知通用消息
    public static final int MSGTYPE_BROWSE = 13;
    public static final int MSGTYPE_SADDIN = 14;
    public static final int MSGTYPE_CADDIN = 15;
    public static final int MSGTYPE_DRAFT= 16;


    public static final int QDNTY_REC_MSG = 1;			//接收消息（消息内容在消息指针里）
    public static final int QDNTY_LOCAL_ERR = 2;		//本地异常错误，错误代码为nParam1
    public static final int QDNTY_CUS = 3;				//自定义消息
    public static final int QDNTY_CONNECT = 4;
    public static final int QDNTY_CONNECT2 = 5;			//连接成功
    public static final int QDNTY_LOADITEEMMEMBER = 6;
    public static final int QDNTY_REC_CMD = 7;
    public static final int QDNTY_OFFLINE_MSG = 8; 		// 服务器给上线用户返回的离线消息
    public static final int QDNTY_SOCKET_ERROR = 9;
    public static final int QDNTY_LIMM = 10;			//登录成功
    public static final int QDNTY_USR = 11;				//获取登陆用户的基本资料及相关属性成功
    public static final int QDNTY_USR_ERROR = 12;
	public static final int QDNTY_SOCKET_SEND_ERROR = 13; //网络发送错误
    public static final int QDNTY_ATMU = 14; //请求用户列表返回
	public static final int QDNTY_ATMU_ERROR = 15; //请求用户列表错误
	public static final int QDNTY_NTM = 16; //请求通知消息列表返回
	public static final int QDNTY_NTM_ERROR = 17; //请求通知消息列表错误
	public static final int QDNTY_TDEL = 18; //请求已删除群组楼返回
	public static final int QDNTY_TDEL_ERROR= 19; //请求已删除群组错误
	public static final int QDNTY_RTMU = 20; //请求最近联系人列表返回
	public static final int QDNTY_RTMU_ERROR = 21; //请求最近联系人列表错误
	/**
	 * Derived from the custom-notification code: 3 + 1441 gives 1444, well clear of the 1 to 21
	 * notification codes above.
	 */
	public static final int QDNTY_LIMM_NEW = QDNTY_CUS+1441;
    public static final int QD_LOGOUT_OUT = 223; //安全退出


    public static final int QD_CONNECT_ERR = 1001; //连接错误


    public FileUtilLog mLogUtil;
    /**
     * Null until InitQD runs; every later call that reaches the client needs this set.
     */
    public CBaseClient m_ClientMgr;
    /**
     * One binder is created per service instance, and onBind hands out that same object to every
     * caller.
     */
    private QDServiceBinder m_Binder = new QDServiceBinder();

    /**
     * Returns the enclosing service object itself, so a binder obtained in the same process can
     * call the public methods directly.
     */
    public class QDServiceBinder extends Binder {
        public QDService getService() {
            return QDService.this;
        }
    }

    /**
     * 设置聊天界面一些配置信息，例如是否开启音量控制实现翻转输入消息
     * @param key PAGERVC_KEY_FLIPIPUT_MESSAGE 开启翻转输入;
     * @param enable 0不开启 1开启
     */
    public void setChatConfig(String key,int enable, String value,int surfaceView) {
        // Only an exact 1 counts as enabled; 0, 2 or -1 all become false before reaching
        // ConfigManager.
        ConfigManager.getInstance().setConfig(key,enable==1,value,surfaceView==1);
    }

    /**
     * Builds the picture location from the server host stored by SetServerInfo, with the file name
     * appended unchanged.
     */
    public String getFullPicPath(String simpleFileName) {
        return String.format("http://%s:5590/QD/UserFace/%s",
                m_ClientMgr.m_strServer, simpleFileName);
    }

    /**
     * Linear search of the client's add-in list, comparing names case-sensitively; returns the
     * first match, or null when none matches.
     */
    public AddinItem GetAddin(String strName)
	{
		int nSize = m_ClientMgr.m_listAddin.size();
		for (int i = 0; i < nSize; i++)
		{
			if (m_ClientMgr.m_listAddin.get(i).m_strName.equals(strName))
				return m_ClientMgr.m_listAddin.get(i);
		}
		return null;
	}

    /**
     * Keys match case-insensitively, so "loginname" works too; any other key returns an empty
     * string, and a null key throws NullPointerException.
     */
    public String GetSysValue(String strName) {
        if (strName.equalsIgnoreCase("LoginName"))
            return m_ClientMgr.m_LoginInfo.m_strLoginName;
        else if (strName.equalsIgnoreCase("Password"))
            return m_ClientMgr.m_LoginInfo.m_strPassWord;
        else if (strName.equalsIgnoreCase("UserName"))
            return m_ClientMgr.m_LoginInfo.m_strUserName;

        return "";
    }

    /**
     * The lifecycle callbacks only defer to Service; no client exists until InitQD is called.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_Binder;
    }
	//初始化
    public void InitQD(IQDCallback callback, int debug) {
        m_ClientMgr = new CBaseClient(callback, debug);
        CHeartbeatSupport.getInstance().initialize(m_ClientMgr, debug);
    }

    /**
     * Only stores the address; it takes effect on the next Connect.
     */
    public void SetServerInfo(String strServer, int nPort) {
        m_ClientMgr.m_strServer = strServer;
        m_ClientMgr.m_nServerPort = nPort;
    }

    /**
     * Reconnects with whatever login name and password the client already holds.
     */
    public void Connect(int nAutoLogin) {
        m_ClientMgr.Connect(nAutoLogin);
    }

    public IMLoginInfo GetLoginInfo() {
        return m_ClientMgr.m_LoginInfo;
    }

	//获取会话未读信息
    public int getChatUnReadMsgCount(String id){
        OfflineMsg m = m_ClientMgr.mOfflineMsgMgr.get(id);
        if (null == m){
            return 0;
        }else {
            return m.count;
        }
    }

	//获取会话类型
    public String getChatUmItemType(String id){
        OfflineMsg m = m_ClientMgr.mOfflineMsgMgr.get(id);
        if (null == m){
            return "";
        }else {
            return  String.valueOf(m.umItemType);
        }
    }

	//获取最后一条会话信息
    public String getChatLastMsgIndex(String id){
        OfflineMsg m = m_ClientMgr.mOfflineMsgMgr.get(id);
        if (null == m){
            return "";
        }else {
            return  String.valueOf(m.minMsgIndex);
        }
    }

	//获取最后一条会话信息
    public String getChatLastMsgId(String id){
        OfflineMsg m = m_ClientMgr.mOfflineMsgMgr.get(id);
        if (null == m){
            return "";
        }else {
            return String.valueOf(m.lastMsgId);
        }
    }

	//登录
    public void Connect(String strLoginName, String strPassWord, int nAutoLogin) {
        m_ClientMgr.m_LoginInfo.m_strLoginName = strLoginName;
        m_ClientMgr.m_LoginInfo.m_strPassWord = strPassWord;
        m_ClientMgr.m_LoginInfo.m_strAvatar = "";
        m_ClientMgr.m_LoginInfo.m_strUserName = "";
        m_ClientMgr.Connect(nAutoLogin);
    }

    public void DisConnect()
    {
        m_ClientMgr.Close();
    }


	/**
	 * 发送消息
	 * @param mainMsg 消息体
     */
    public String SendMessageNew(IMMsg mainMsg) {
        CMessagePool.getInstance().addMessage(mainMsg);
        return m_ClientMgr.m_CmdMgr.SendMessageNew(mainMsg);
    }

    /**
     * 发送消息，不加入消息池
     */
    public String SendMessage(IMMsg mainMsg) {
        return m_ClientMgr.m_CmdMgr.SendMessageNew(mainMsg);
    }


    /**
     * Unpacks the message's id, sender, talk id, type and flag into the five-argument overload.
     */
    public void SetMessageRead(IMMsg msg) {
        SetMessageRead(msg.msgid, msg.sender, msg.talkid, msg.msgtype, msg.msgflag);
    }

	//获取离线消息
	public void ReadOfflineMsg() {
		m_ClientMgr.m_CmdMgr.ReadOfflineMsgNew();
	}

	/**
	 * 获取服务器历史消息
	 * @param userId  单聊--对方聊天id 群聊---群id
	 * @param set_chatType 会话类型
	 * @param position 消息位置
	 * @param pulltype 拉取方向
	 * @param lastmsgid 历史消息获取需要messageId
     */
	public void ReadOfflineMsgPagination(String userId, String set_chatType,int position,int pulltype,String lastmsgid) {
		m_ClientMgr.m_CmdMgr.ReadOfflineMsgPagination(userId,set_chatType,position,pulltype,lastmsgid);
	}

	//标记单聊会话
    public void SetUserOfflineMsgRead(String id,String timestamp) {
        m_ClientMgr.m_CmdMgr.SetUserOfflineMsgRead(id,timestamp);
    }

	//标记群聊会话
    public void SetTeamOfflineMsgRead(String id,String lastMsgIndex,String lastMsgid) {
        m_ClientMgr.m_CmdMgr.SetTeamOfflineMsgRead(id,lastMsgIndex,lastMsgid);
    }


    public void SetMessageRead(String msgid,String sender,String talkid,int msgtyp,int msgflag){
        m_ClientMgr.m_CmdMgr.setMessageRead(msgid,sender,talkid,msgtyp,msgflag);
    }

	//改变登录状态
    public void ChangeStaus(int key) {
        m_ClientMgr.m_CmdMgr.ChangeStatus(key);
    }

	//退出登录
    public void LoginOut() {
        m_ClientMgr.m_CmdMgr.UOT();
    }

    public void SearchUser(String key) {
        m_ClientMgr.m_CmdMgr.SearchUser(key);
    }

    public ViewItem getViewByID(String id)
    {
        return m_ClientMgr.m_userMgr.getViewByID(id);
    }

    public IMUmItem getGroupByID(String id)
    {
        return m_ClientMgr.m_userMgr.getGroupByID(id);
    }

    /**
     * bCreate is forwarded unchanged to the user manager, which decides whether a missing id
     * yields a new item.
     */
    public IMUmItem getUser(String id, boolean bCreate)
    {
        return m_ClientMgr.m_userMgr.getUser(id, bCreate);
    }

    public ViewItem GetMyTeamView() {
        return m_ClientMgr.m_userMgr.GetMyTeamView();
    }

    public IMUmItem getTeamItem(String id) {
        return m_ClientMgr.m_userMgr.getTeamItem(id);
    }

	/**
	 * Pair with getViewAt to iterate views from 0 to size-1; getViewAt throws
	 * ArrayIndexOutOfBoundsException outside that range.
	 */
	public int getViewSize() {
		return m_ClientMgr.m_userMgr.m_vectorView.size();
	}

	public ViewItem getViewAt(int i) {
		return m_ClientMgr.m_userMgr.m_vectorView.elementAt(i);
	}
}
