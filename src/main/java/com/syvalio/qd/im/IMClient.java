/*
 * Bridges the app and a bound QDService, turning the service's connection results, commands and
 * messages into RxBus/EventBus events and local database writes, and exposing outgoing chat, team,
 * friend and call operations to the UI. initialize(app) must run first because it sets mContext
 * and creates the thread pool used by almost every outgoing call. login() binds the service, and
 * onServiceConnected registers this object as the callback, applies the client version and token,
 * then connects with m_strLoginName and m_strLoginPassword. Most outgoing methods gate on
 * checked(), meaning the service and its client manager both exist, then run the service call on
 * the pool. The service reference, the bind flag and the sign-out flag are shared between these
 * calls and the connection callbacks.
 */
package com.syvalio.qd.im;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.garrevo.base.CHeartbeatSupport;
import com.garrevo.core.IMCmd;
import com.garrevo.core.IMMsg;
import com.garrevo.core.IQDCallback;
import com.garrevo.core.QDService;
import com.garrevo.core.org.AddinItem;
import com.garrevo.core.org.IMUmItem;
import com.garrevo.util.CAdXMLMgr;
import com.garrevo.util.CAtXMLItem;
import com.garrevo.util.CNtelMgr;
import com.garrevo.util.CommonUtil;
import com.garrevo.util.FileUtilLog;
import com.syvalio.qd.CApplication;
import com.syvalio.qd.R;
import com.syvalio.qd.api.ApiManager;
import com.syvalio.qd.common.FileMgr;
import com.syvalio.qd.im.db.DBCollectManager;
import com.syvalio.qd.im.db.DBContactManager;
import com.syvalio.qd.im.db.DBHistoryMsgManager;
import com.syvalio.qd.im.db.DBRecentMsgManager;
import com.syvalio.qd.im.db.DBTeamFileManager;
import com.syvalio.qd.im.db.DBTeamManager;
import com.syvalio.qd.im.db.DBUserManager;
import com.syvalio.qd.im.db.DBUserTeamManager;
import com.syvalio.qd.im.entity.UserInfo;
import com.syvalio.qd.im.model.EntAvMsg;
import com.syvalio.qd.im.model.EntUserInfo;
import com.syvalio.qd.im.util.IMRingUtil;
import com.syvalio.qd.support.NotificationUtils;
import com.syvalio.qd.support.UserIconSupport;
import com.syvalio.qd.ui.activity.MainActivity;
import com.syvalio.qd.ui.pref.PrefSetting;
import com.syvalio.qd.ui.util.RomUtil;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.tool.ToolAndroid;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.BitmapUtil;
import com.selrivex.devkit.util.TLog;
import com.selrivex.devkit.util.UIUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * One process-wide instance acts as the IQDCallback that the service reports into, because
 * onServiceConnected passes this object to InitQD, so every OnQD* method below runs in response to
 * service activity.
 */
public class IMClient implements IQDCallback {
    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance()
     * always returns this same object and its fields are shared by every caller.
     */
    private static final IMClient mInstance = new IMClient();
    /**
     * Stays null until initialize(app) runs, so any method that queues work must not be called
     * before initialization.
     */
    private ExecutorService mExecutorService;
    /**
     * Set to false by login() and to true by loginOut(), and read only when OnQDConnect receives
     * result 14, where it picks event 72 over 71.
     */
    private boolean mSignOut;
    private boolean mVideoChatting;//是否视频通话中

    private IMClient() {
    }

    public static IMClient getInstance() {
        return mInstance;
    }

    /**
     * Keeps the application context rather than an activity, because the singleton outlives every
     * screen. The cached pool creates threads on demand and reuses idle ones, so queued service
     * calls can run concurrently and in no guaranteed order.
     */
    public void initialize(CApplication app) {
        mContext = app.getApplicationContext();
        mExecutorService = Executors.newCachedThreadPool();
    }

    public boolean isVideoChatting() {
        return mVideoChatting;
    }

    public void setVideoChatting(boolean videoChatting) {
        mVideoChatting = videoChatting;
    }

    public QDService getService() {
        return m_QDService;
    }

    /**
     * The OS label comes from the first RomUtil check that matches, in the order shown, and stays
     * empty when none match. The version string prefixes the app version name with "2_", so a
     * version name of 3.1 gives "2_3.1". The two-argument overload writes straight into the client
     * manager without checked(), so this is only called after m_QDService has been assigned in
     * onServiceConnected.
     */
    public void setClientVer() {
        String s = "";
        if (RomUtil.isEmui()) {
            s = "Emui";
        } else if (RomUtil.isMiui()) {
            s = "Miui";
        } else if (RomUtil.isOppo()) {
            s = "Oppo";
        }
        getInstance().setClientVer("2_" + ToolAndroid.getVersionName(mContext), s);
    }

    /**
     * shutdown() lets already queued tasks finish but rejects new ones, so any execute() after
     * this throws RejectedExecutionException. The service is unbound afterwards.
     */
    public void onDestroy() {
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
        stopService();
    }

    /**
     * The sign-out flag is cleared first, so a later drop with result 14 reports event 71. When
     * already bound, this connects directly. Otherwise BIND_AUTO_CREATE starts the service if
     * needed, and onServiceConnected performs the connect once the binder arrives.
     */
    public void login() {
        mSignOut = false;
        if (mServiceConnected) {
            connect();
        } else {
            Intent intent = new Intent(mContext, QDService.class);
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The flag is set even when the service is not bound, so a later result 14 is reported as
     * event 72. The UOT command runs on the pool, and nothing is sent when checked() fails.
     */
    public void loginOut() {
        mSignOut = true;
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.UOT();
                }
            });
        }
    }

    /**
     * The mServiceConnected guard keeps unbindService from running twice, which Android rejects
     * with IllegalArgumentException. Nulling m_QDService makes checked() fail for all later calls.
     */
    public void stopService() {
        if (mServiceConnected) {
            mServiceConnected = false;
            mContext.unbindService(mServiceConnection);
            m_QDService = null;
        }
    }

    /**
     * Applies the same null checks as checked(), so an unbound service reports false rather than
     * throwing.
     */
    public boolean isIMConnected() {
        if (m_QDService != null && m_QDService.m_ClientMgr != null) {
            return m_QDService.m_ClientMgr.IsConnect();
        } else {
            return false;
        }
    }

    /**
     * The server address and port are re-read from ApiManager on every connect, so changing them
     * takes effect on the next attempt. The credentials come from the public fields, which default
     * to empty strings and must be filled before login().
     */
    public void connect() {
        if (checked()) {
            m_QDService.SetServerInfo(ApiManager.getInstance().getIMAddress(), ApiManager.getInstance().getIMPort());
            m_QDService.Connect(m_strLoginName, m_strLoginPassword, 0);
        }
    }

    public void disconnect() {
        if (checked()) {
            m_QDService.DisConnect();
        }
    }

    /**
     * Like the other login-info getters below, this returns an empty string when the service is
     * not bound instead of reaching into it.
     */
    public String getUserLoginName() {
        if (checked()) {
            return m_QDService.m_ClientMgr.m_LoginInfo.m_strLoginName;
        }
        return "";
    }

    public String getUserName() {
        if (checked()) {
            return m_QDService.m_ClientMgr.m_LoginInfo.m_strUserName;
        }
        return "";
    }

    /**
     * This changes only the in-memory login info held by the service. When the service is not
     * bound, the value is dropped.
     */
    public void setUserName(String strUserName) {
        if (checked()) {
            m_QDService.m_ClientMgr.m_LoginInfo.m_strUserName = strUserName;
        }
    }

    /**
     * Converts the stored picture value through UserIconSupport.getRealUrl. getUserPic below
     * returns the same value unconverted.
     */
    public String getUserAvatar() {
        if (checked()) {
            return UserIconSupport.getRealUrl(m_QDService.m_ClientMgr.m_LoginInfo.m_strPic);
        }
        return "";
    }

    public void setUserAvatar(String userAvatar) {
        if (checked()) {
            m_QDService.m_ClientMgr.m_LoginInfo.m_strPic = userAvatar;
        }
    }

    public String getUserPic() {
        if (checked()) {
            return m_QDService.m_ClientMgr.m_LoginInfo.m_strPic;
        }
        return "";
    }

    /**
     * Prefers the text that IMError maps from the code. When that text is empty it falls back to
     * the generic net_err string, posts it as event 33, and then tears the connection down.
     */
    @Override
    public void OnQDError(int errCode, String strErrDesc) {
        String error = IMError.getError(errCode);
        if (TextUtils.isEmpty(error)) {
            error = UIUtil.getString(R.string.net_err);
        }
        RxBus.getDefault().post(new Event<>(33, error));
        disconnect();
    }

    /**
     * Dispatches on nResult, and each recognised value posts exactly one RxBus event. Result
     * values that are not listed post nothing and change no state.
     */
    @Override
    public void OnQDConnect(int nResult, int nErrCode, String strErrDesc) {
        TLog.i("test", "nStatus=" + nResult + ",nErrorCode=" + nErrCode + ",strErrInfo=" + strErrDesc);
        // With result 14, the sign-out flag lets subscribers tell a disconnect that follows
        // loginOut() (event 72) from any other disconnect (event 71). Both carry the mapped error
        // text.
        if (nResult == 14) {
            if (mSignOut) {
                TLog.d("OnQDConnect", "Already Sing Out!");
                RxBus.getDefault().post(new Event<>(72, IMError.getError(nErrCode)));
            } else {
                RxBus.getDefault().post(new Event<>(71, IMError.getError(nErrCode)));
            }
        } else if (nResult == 12) {
            RxBus.getDefault().post(new Event<>(8));
        } else if (nResult == 13) {
            // Result 13 with error code 202 gets its own event id 202, and every other code goes
            // out as event 9. Both paths then disconnect.
            if (nErrCode == 202) {
                RxBus.getDefault().post(new Event<>(202, IMError.getError(nErrCode)));
            } else {
                RxBus.getDefault().post(new Event<>(9, IMError.getError(nErrCode)));
            }
            disconnect();
        } else if (nResult == 9) {
            RxBus.getDefault().post(new Event<>(109, UIUtil.getString(R.string.socket_connect_err)));
        } else if (nResult == 1001) {
            RxBus.getDefault().post(new Event<>(33, UIUtil.getString(R.string.net_err)));
        } else if (nResult == 15) {
            // Result 15 posts event 119 and then loads offline data on a new raw thread rather
            // than the pool, so this load is not stopped by onDestroy's executor shutdown.
            RxBus.getDefault().post(new Event<>(119, UIUtil.getString(R.string.net_err)));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.LoadOfflineData();
                }
            }).start();
        } else if (nResult == 16) {
            RxBus.getDefault().post(new Event<>(110, UIUtil.getString(R.string.net_err)));
        } else if (nResult == 17) {
            RxBus.getDefault().post(new Event<>(111, UIUtil.getString(R.string.net_err)));
        } else if (nResult == 18) {
            // Results 18, 20, 22 and 24 forward the server's own description text unchanged
            // instead of a localized string.
            RxBus.getDefault().post(new Event<>(121, strErrDesc));
        } else if (nResult == 20) {
            RxBus.getDefault().post(new Event<>(61, strErrDesc));
        } else if (nResult == 22) {
            RxBus.getDefault().post(new Event<>(78, strErrDesc));
        } else if (nResult == 24) {
            RxBus.getDefault().post(new Event<>(69, strErrDesc));
        }
    }

    @Override
    public void OnQDItemMemberLoaded(int nItemType, String strItemID, String strData) {
        // Event 91 carries a two-element array here but a three-element array from OnLimmCallback,
        // so a subscriber must check the length before reading index 2.
        RxBus.getDefault().post(new Event<>(91, new Object[]{nItemType, strItemID}));
    }

    @Override
    public void OnLimmCallback(int nItemType, String strItemID, List<IMUmItem> listResult, String strData) {
        RxBus.getDefault().post(new Event<>(91, new Object[]{nItemType, strItemID, listResult}));
    }

    @Override
    public void OnLimmCallbackNew(int nItemType, String strItemID, List<IMUmItem> listResult, String strData) {
        // Same payload shape as OnLimmCallback, but posted under event id 92.
        RxBus.getDefault().post(new Event<>(92, new Object[]{nItemType, strItemID, listResult}));
    }

    /**
     * Command names are compared case-insensitively in the order written, and the first match
     * wins. Names that match no branch are only logged as errors.
     */
    @Override
    public void OnQDRecCmd(IMCmd cmd) {
        TLog.d("MyQD", "MyQD Rec Cmd is " + cmd.m_strCmdName);
        if (cmd.m_strCmdName.equalsIgnoreCase("MsgSuc")) {
            // A success report with msgType 1 is ignored here, so neither the database row nor any
            // subscriber sees a state change for it.
            if (cmd.getPropDataToInt("msgType") == 1) {
                return;
            }
            String strMsgId = cmd.getPropData("MsgId");
            String strServerDate = cmd.getPropData("SendDate");
            // Subscribers receive a minimal IMMsg that holds only the id and send state 2. The
            // database row is updated, with the server's send date, before the event is posted, so
            // a subscriber that reloads from the database sees the new state.
            IMMsg msg = new IMMsg();
            msg.msgid = strMsgId;
            msg.m_nSendState = 2;
            DBHistoryMsgManager.getInstance().updateSendedMsg(strMsgId, 2, strServerDate);
            RxBus.getDefault().post(new Event<>(35, msg));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("C_MsgFail")) {
            // Mirrors the success branch with send state 1 and event 34, skipping msgtype 1.
            if (cmd.getPropDataToInt("msgtype") == 1) {
                return;
            }
            String strMsgId = cmd.getPropData("MsgId");
            String strServerDate = cmd.getPropData("SendDate");
            IMMsg msg = new IMMsg();
            msg.msgid = strMsgId;
            msg.m_nSendState = 1;
            DBHistoryMsgManager.getInstance().updateSendedMsg(strMsgId, 1, strServerDate);
            RxBus.getDefault().post(new Event<>(34, msg));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("SHU")) {
            // Stays null when the content is empty or parses to no items, so event 63 can carry
            // null instead of an empty list.
            List<UserInfo> userInfoList = null;
            String strResult = cmd.GetContent();
            if (!TextUtils.isEmpty(strResult)) {
                List<CNtelMgr.CNtelItem> listNtel = CNtelMgr.parse(strResult);
                if (listNtel.size() > 0) {
                    userInfoList = new ArrayList<>();
                    for (CNtelMgr.CNtelItem xmlItem : listNtel) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setLoginName(xmlItem.getAttr("LoginName"));
                        userInfo.setName(xmlItem.getAttr("Name"));
                        userInfo.setPic(xmlItem.getAttr("Pic"));
                        userInfoList.add(userInfo);
                    }
                }
            }
            RxBus.getDefault().post(new Event<>(63, userInfoList));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("RNM")) {
            RxBus.getDefault().post(new Event<>(68));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("PSW")) {
            // A successful password change posts event 70 with no payload, while the refusal
            // branch below posts 70 with a reason string. An ERR whose Method is not PSW matches
            // nothing and ends in the unknown-command log.
            RxBus.getDefault().post(new Event<>(70));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("ERR") && cmd.getPropData("Method").equalsIgnoreCase("PSW")) {
            // PSW refused (CBaseClient.OnERR): event 70 carries the reason, the password is unchanged
            RxBus.getDefault().post(new Event<>(70, IMError.getError(cmd.getPropDataToInt("ErrorCode"))));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("LCA")) {
            RxBus.getDefault().post(new Event<>(90));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("NEG")) {
            RxBus.getDefault().post(new Event<>(93));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("NTM")) {
            RxBus.getDefault().post(new Event<>(121));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("DMG")) {
            // DMG, AUI and DMF all post the same event 94, so subscribers cannot tell them apart
            // by id.
            RxBus.getDefault().post(new Event<>(94));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("RMG")) {
            RxBus.getDefault().post(new Event<>(95));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("AUI")) {
            RxBus.getDefault().post(new Event<>(94));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("DMF")) {
            RxBus.getDefault().post(new Event<>(94));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("LBD")) {
            String strResult = cmd.GetContent();
            RxBus.getDefault().post(new Event<>(99, strResult));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("RBD")) {
            String strResult = cmd.GetContent();
            RxBus.getDefault().post(new Event<>(115, strResult));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("USIM")) {
            String strResult = cmd.GetContent();
            TLog.d("CBaseClient", "USIM:" + strResult);
            RxBus.getDefault().post(new Event<>(100, strResult));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("CHI")) {
            RxBus.getDefault().post(new Event<>(101));
        } else if (cmd.m_strCmdName.equalsIgnoreCase("N_RCM")) {
            // Only msgtype 1, or an extype that is exactly "AV" (case-sensitive), is handled.
            // Other N_RCM commands, and any with empty content, post nothing.
            int nMsgType = cmd.getPropDataToInt("msgtype");
            String strExType = cmd.getPropData("extype");
            TLog.d("CBaseClient", "nMsgType:" + nMsgType + "  nExType:" + strExType);
            if (nMsgType == 1 || strExType.equals("AV")) {
                EntAvMsg entAvMsg = new EntAvMsg();
                String strContent = cmd.GetContent();
                if (!TextUtils.isEmpty(strContent)) {
                    CAtXMLItem xmlItem = CAdXMLMgr.XParseXmlString(strContent);
                    String strName = xmlItem.GetProp("Name");
                    String strType = xmlItem.GetProp("Type");
                    // Every sub-branch takes the creator's login and user name from the first
                    // Param element of the parsed XML.
                    String strLoginName = xmlItem.GetPropList("Param").get(0).GetProp("LoginName");
                    String strUserName = xmlItem.GetPropList("Param").get(0).GetProp("UserName");
                    entAvMsg.strCreatorLoginName = strLoginName;
                    entAvMsg.strCreatorUserName = strUserName;
                    // Here the XML Type attribute is compared case-insensitively, unlike the
                    // extype check above.
                    if (nMsgType == 1 || "AV".equalsIgnoreCase(strType)) {
                        if ("AVReq".equalsIgnoreCase(strName)) {
                            String strCmdID = xmlItem.GetPropList("Param").get(0).GetProp("CmdID");
                            String strAvTalkID = xmlItem.GetPropList("Param").get(0).GetProp("LinkID");
                            // The room id comes from LinkID and falls back to AvTalkID only when
                            // LinkID is empty.
                            if (TextUtils.isEmpty(strAvTalkID)) {
                                strAvTalkID = xmlItem.GetPropList("Param").get(0).GetProp("AvTalkID");
                            }
                            TLog.d("AVReq", "LinkID:" + strAvTalkID + "  AvTalkID:" + strCmdID);
                            entAvMsg.strCmdID = strCmdID;
                            entAvMsg.strRoomID = strAvTalkID;
                            // This is the only call event in this block that is posted through
                            // UIUtil.postTaskSafely. The others are posted on the thread that
                            // delivered the command.
                            UIUtil.postTaskSafely(new Runnable() {
                                @Override
                                public void run() {
                                    RxBus.getDefault().post(new Event<>(102, entAvMsg));
                                }
                            });
                        } else if ("AVReq_Ret".equalsIgnoreCase(strName)) {
                            // The Ret attribute is read as an int into nRet. The AudioReq_Ret
                            // branch below does the same under event 106 instead of 107.
                            int nRet = xmlItem.GetPropList("Param").get(0).GetPropInt("Ret");
                            entAvMsg.nRet = nRet;
                            RxBus.getDefault().post(new Event<>(107, entAvMsg));
                        } else if ("AVEnd".equalsIgnoreCase(strName)) {
                            RxBus.getDefault().post(new Event<>(105, entAvMsg));
                        } else if ("AudioReq".equalsIgnoreCase(strName)) {
                            String strCmdID = xmlItem.GetPropList("Param").get(0).GetProp("CmdID");
                            // Unlike AVReq, the audio request reads only AvTalkID and has no
                            // LinkID fallback.
                            String strAvTalkID = xmlItem.GetPropList("Param").get(0).GetProp("AvTalkID");
                            entAvMsg.strCmdID = strCmdID;
                            entAvMsg.strRoomID = strAvTalkID;
                            RxBus.getDefault().post(new Event<>(103, entAvMsg));
                        } else if ("AudioReq_Ret".equalsIgnoreCase(strName)) {
                            int nRet = xmlItem.GetPropList("Param").get(0).GetPropInt("Ret");
                            entAvMsg.nRet = nRet;
                            RxBus.getDefault().post(new Event<>(106, entAvMsg));
                        } else if ("AudioEnd".equalsIgnoreCase(strName)) {
                            RxBus.getDefault().post(new Event<>(104, entAvMsg));
                        }
                    }
                }
            }
        } else {
            TLog.e("MyQD", "MyQD////Unknown Cmd: " + cmd.m_strCmdName);
        }
    }

    @Override
    public void OnQDRecMsg(IMMsg dmsg) {
        TLog.e("OnQDRecMsg", dmsg.extype + "   " + dmsg.exname + dmsg.toString());
        FileUtilLog.getInstance().writeTxtToFile("收到消息：" + dmsg.sendername + "  " + dmsg.content);
        // Messages whose msgtype equals notType are only reported read to the server. They are
        // never stored, never ring and never raise a notification.
        if (dmsg.msgtype == notType) {
            SetMessageReadNotAddDb(dmsg);
            return;
        }
        // An MRVE command message is posted as a sticky EventBus event, so a subscriber that
        // registers later still receives the most recent one. It is then marked read on the server
        // and in history.
        if (dmsg.extype.equals("cmd") && dmsg.exname.equals("MRVE")) {
            TLog.e("OnQDRecMsg", "back");
            EventBus.getDefault().postSticky(new Event<>(117, dmsg));
            SetMessageRead(dmsg);
        } else {
            // The contact lookup uses the sender id, so the mute setting follows the person who
            // sent the message, not the conversation.
            EntUserInfo contact = DBContactManager.getInstance().getContactByChatId(dmsg.sender);
            // Only known contacts whose mute value is 0 ring, and only while the sound setting is
            // on. Senders without a contact row never ring.
            if (contact != null && contact.getMute() == 0 && PrefSetting.getInstance().getVoice()) {
                IMRingUtil.getInstance().ring();
            }

            // A notification is raised when the app is in the background or not in the foreground.
            // MainActivity is the tap target, and NEW_TASK is required because the intent is
            // started from a non-activity context.
            if (ToolAndroid.isRunBackground(UIUtil.getContext()) || !ToolAndroid.isRunForeground(UIUtil.getContext())) {
                Intent intent = new Intent(UIUtil.getContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                NotificationUtils.getInstance().sendNotification(UIUtil.getString(R.string.new_message), intent);
            }
            // processMessage runs whether or not a ring or notification happened.
            processMessage(dmsg);
        }
    }

    @Override
    public void OnQDOfflineMsg(final List<IMMsg> listOfflineMsg) {
        // An empty batch returns before anything is queued, so events 67 and 120 are not posted
        // for it.
        if (ToolList.isEmpty(listOfflineMsg)) return;
        // The whole batch runs in one pool task, in list order. Offline messages never ring or
        // raise notifications, unlike messages handled by OnQDRecMsg.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listOfflineMsg.size(); i++) {
                    IMMsg dmsg = listOfflineMsg.get(i);
                    if (dmsg.extype.equals("cmd") && dmsg.exname.equals("MRVE")) {
                        EventBus.getDefault().postSticky(new Event<>(117, dmsg));
                        SetMessageRead(dmsg);
                    } else {
                        processMessage(dmsg);
                    }
                    FileUtilLog.getInstance().writeTxtToFile("收到离线消息：" + dmsg.sendername + "  " + dmsg.content);
                }

                // Events 67 and 120 are posted once, after the whole batch, not once per message.
                RxBus.getDefault().post(new Event<>(67));
                RxBus.getDefault().post(new Event<>(120));
            }
        });
    }

    /**
     * Compared against IMMsg.msgtype in OnQDRecMsg and processMessage, where a match means the
     * message is acknowledged but never stored.
     */
    int notType = 12;

    /**
     * Routes a message by whether it is an extended-content message and by its extype prefix.
     * Event 31 is posted whenever the message was stored or handled by a known prefix. An extended
     * type with an unknown prefix is only acknowledged, and no event is posted.
     */
    private void processMessage(IMMsg dmsg) {
        boolean bRecentUpdate = false;
        if (dmsg.msgtype == notType) {
            SetMessageReadNotAddDb(dmsg);
            return;
        } else if (dmsg.isContentTypeExMsg()) {
            // Prefixes are checked in the order CHF, SM, WS, CHM. Because startsWith is
            // case-sensitive, "chf_Add" would fall through to the unknown-type branch.
            if (dmsg.extype.startsWith("CHF")) {
                processFriendRequestMessage(dmsg);
                bRecentUpdate = true;
                SetMessageRead(dmsg);
            } else if (dmsg.extype.startsWith("SM")) {
                processSystemMessage(dmsg);
                bRecentUpdate = true;
                SetMessageRead(dmsg);
            } else if (dmsg.extype.startsWith("WS")) {
                bRecentUpdate = true;
                DBRecentMsgManager.getInstance().add(dmsg, false);
                DBHistoryMsgManager.getInstance().addMsg2HistoryTable(dmsg);
                SetMessageRead(dmsg);
            } else if (dmsg.extype.startsWith("CHM")) {
                bRecentUpdate = true;
                DBRecentMsgManager.getInstance().add(dmsg, false);
                // Clear-history messages with an empty clearId delete the whole talk's history.
                // Otherwise only the rows matching both talk id and clearId are removed, and event
                // 82 follows.
                if (TextUtils.isEmpty(dmsg.clearId)) {
                    DBHistoryMsgManager.getInstance().deleteHistoryMessageByTalkId(dmsg.talkid);
                } else {
                    DBHistoryMsgManager.getInstance().deleteHistoryMessageByTalkIdAndChatId(dmsg.talkid, dmsg.clearId);
                }
                SetMessageRead(dmsg);
                RxBus.getDefault().post(new Event<>(82));
            } else {
                SetMessageReadNotAddDb(dmsg);
            }
        } else {
            // Ordinary, non-extended messages go into both the recent list and history without any
            // read acknowledgement from this method.
            bRecentUpdate = true;
            DBRecentMsgManager.getInstance().add(dmsg, false);
            DBHistoryMsgManager.getInstance().addMsg2HistoryTable(dmsg);
        }

        if (bRecentUpdate) {
            RxBus.getDefault().post(new Event<>(31, dmsg));
        }
    }

    /**
     * The branch is chosen by extype compared case-insensitively, even though the local variable
     * is called exname. CHF_Add rewrites msgtype to 1002 before the row is added to the recent
     * list.
     */
    private void processFriendRequestMessage(final IMMsg dmsg) {
        String exname = dmsg.extype;
        if ("CHF_Add".equalsIgnoreCase(exname)) {
            dmsg.msgtype = 1002;
            DBRecentMsgManager.getInstance().add(dmsg, false);
            RxBus.getDefault().post(new Event<>(64));
        } else if ("CHF_OK".equalsIgnoreCase(exname)) {
            dmsg.content = UIUtil.getString(R.string.agree_add_friend);
            dmsg.msgtype = 0;
            DBRecentMsgManager.getInstance().add(dmsg, false);
            RxBus.getDefault().post(new Event<>(65, dmsg));
        } else if ("CHF_False".equalsIgnoreCase(exname)) {
            // A refusal is not stored. It only shows a toast on the UI thread with the sender's
            // name formatted into the localized text. Other CHF values do nothing here, but the
            // caller still marks them read and posts event 31.
            UIUtil.postTaskSafely(new Runnable() {
                @Override
                public void run() {
                    ToolToast.showShort(mContext, String.format(UIUtil.getString(R.string.refuse_add_friend), dmsg.sendername));
                }
            });
        }
    }

    private void processSystemMessage(final IMMsg dmsg) {
        String exname = dmsg.extype;
        // Removal and quit notices are stored in both the recent and history tables, and team data
        // is left as it is.
        if ("SM_RemoveUser".equalsIgnoreCase(exname)) {
            DBRecentMsgManager.getInstance().add(dmsg, false);
            DBHistoryMsgManager.getInstance().addMsg2HistoryTable(dmsg);
        } else if ("SM_QuitTeam".equalsIgnoreCase(exname)) {
            DBRecentMsgManager.getInstance().add(dmsg, false);
            DBHistoryMsgManager.getInstance().addMsg2HistoryTable(dmsg);
        } else if ("SM_DissolveTeam".equalsIgnoreCase(exname)) {
            // Team members, team files, the team row, history and the recent entry for the talk
            // are all deleted before this notice is re-added. Adding first would let the talk-wide
            // deletes wipe the notice.
            DBUserTeamManager.getInstance().deleteByTeamId(dmsg.talkid);
            DBTeamFileManager.getInstance().deleteByTeamId(dmsg.talkid);
            DBTeamManager.getInstance().delete(dmsg.talkid);
            DBHistoryMsgManager.getInstance().deleteHistoryMessageByTalkId(dmsg.talkid);
            DBRecentMsgManager.getInstance().delete(dmsg.talkid);
            DBRecentMsgManager.getInstance().add(dmsg, false);
            DBHistoryMsgManager.getInstance().addMsg2HistoryTable(dmsg);
            RxBus.getDefault().post(new Event<>(80));
        } else if (dmsg.isSingleMsgType()) {
            DBUserTeamManager.getInstance().deleteByTeamId(dmsg.talkid);
            DBTeamFileManager.getInstance().deleteByTeamId(dmsg.talkid);
            DBTeamManager.getInstance().delete(dmsg.talkid);
            DBHistoryMsgManager.getInstance().deleteHistoryMessageByTalkId(dmsg.talkid);
            DBRecentMsgManager.getInstance().delete(dmsg.talkid);
            DBRecentMsgManager.getInstance().add(dmsg, false);
            DBHistoryMsgManager.getInstance().addMsg2HistoryTable(dmsg);
            RxBus.getDefault().post(new Event<>(80));
        }
    }

    /**
     * Uses mContext, so it requires initialize(app) to have run first.
     */
    public String getString(int stringId) {
        return mContext.getResources().getString(stringId);
    }

    public String getSessionId() {
        String sessionId = null;
        // The live session id from the client manager is preferred. The stored preference value is
        // used when the service is not bound or reports an empty id.
        if (m_QDService != null && m_QDService.m_ClientMgr != null) {
            sessionId = m_QDService.m_ClientMgr.m_strSessionID;
        }
        if (TextUtils.isEmpty(sessionId)) sessionId = PrefSetting.getInstance().getSessionId();
        return sessionId;
    }

    /**
     * On connect the steps run in order: record the bind, take the service from the local binder,
     * register this object as callback, set version and token, then connect. Version and token are
     * set before connect so the login uses them.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServiceConnected = true;
            m_QDService = ((QDService.QDServiceBinder) service).getService();
            // Registering the callback before connect() ensures the connection result can reach
            // OnQDConnect.
            m_QDService.InitQD(IMClient.this, 0);
            setClientVer();
            setToken();
            connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service reference is kept here and only its onDestroy is called, so checked()
            // can still pass after this callback.
            mServiceConnected = false;
            if (m_QDService != null) {
                m_QDService.onDestroy();
            }
        }
    };
    /**
     * Tracks whether bindService has delivered a binder. login() reads it to pick connect or bind,
     * and stopService() reads it to avoid a second unbind.
     */
    private boolean mServiceConnected = false;

    /**
     * Marks the message pending (state 3) and sends it with no contact configuration and no
     * database writes.
     */
    public void SendIMMessageBack(final IMMsg imMsg) {
        if (checked()) {
            imMsg.m_nSendState = 3;
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.SendMessageNew(imMsg);
                }
            });
        }
    }

    public void SendIMMessage(final IMMsg imMsg, final boolean bResend) {
        if (checked()) {
            // The pending state is set on the caller's thread before queuing, so a UI that reads
            // the message right away already sees it as pending.
            imMsg.m_nSendState = 3;
            final int msgType = imMsg.msgtype;
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Contact encryption and auto-delete settings apply only to msgtype 0 messages
                    // sent to a receiver with a contact row. The per-chat config is pushed to the
                    // service before sending.
                    if (msgType == 0) {
                        EntUserInfo contact = DBContactManager.getInstance().getContactByChatId(imMsg.getReceiverId());
                        if (contact != null) {
                            // open*Mode adds its flag value, so a resend of the same message must not add it again
                            if (contact.getEncryption() == 1 && !imMsg.isEncryptMode()) {
                                imMsg.openEncryptMode();
                            }
                            if (contact.getReadingdel() == 1 && !imMsg.isAutoDelMode()) {
                                imMsg.openAutoDelMode();
                            }
                            m_QDService.setChatConfig(contact.getLoginName(),
                                    contact.getEncryption(),
                                    contact.getPassword(),
                                    contact.getReadingdel());
                        }
                    }

                    // A resend skips both inserts, because the rows already exist from the first
                    // attempt.
                    if (!bResend) {
                        DBRecentMsgManager.getInstance().add(imMsg, true);
                        // History is skipped only when extype is exactly "CHM", while the count
                        // check below uses a prefix, so an extype like "CHM_x" is stored in
                        // history but still skips the count check.
                        if (!"CHM".equals(imMsg.extype)) {
                            DBHistoryMsgManager.getInstance().addMsg2HistoryTable(imMsg);
                        }
                    }

                    // An image without an uploaded URL is compressed first, and the message's
                    // local path is replaced with the compressed file before sending.
                    if (TextUtils.isEmpty(imMsg.attachufl) && imMsg.isContentTypeImage()) {
                        String imagePath = BitmapUtil.compressImage(imMsg.attachname, imMsg.m_strAttachLocal);
                        imMsg.setLocalPath(imagePath);
                    }

                    // The count check is skipped whenever extype starts with "CHM".
                    if (!imMsg.extype.startsWith("CHM")) {
                        // When the stored count for the current account today is zero, event 76 is
                        // posted before the message goes out.
                        if (DBHistoryMsgManager.getInstance().getTodayMsgCount(PrefSetting.getInstance().getUserAccount()) == 0) {
                            RxBus.getDefault().post(new Event<>(76));
                        }
                    }

                    m_QDService.SendMessageNew(imMsg);
                    // The attachment fields are written back to history after sending, so a
                    // compressed path or any update made by the send is persisted.
                    DBHistoryMsgManager.getInstance().updateMsgAttach(imMsg);
                    RxBus.getDefault().post(new Event<>(87));
                }
            });
        }
    }

    /**
     * Follows the same steps as SendIMMessage, except that isBig true skips image compression so
     * the original file is sent.
     */
    public void SendIMMessageNew(final IMMsg imMsg, final boolean bResend, final boolean isBig) {
        TLog.d("", "SendMessage");
        if (checked()) {
            imMsg.m_nSendState = 3;
            final int msgType = imMsg.msgtype;
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {

                    if (msgType == 0) {
                        EntUserInfo contact = DBContactManager.getInstance().getContactByChatId(imMsg.getReceiverId());
                        if (contact != null) {
                            // open*Mode adds its flag value, so a resend of the same message must not add it again
                            if (contact.getEncryption() == 1 && !imMsg.isEncryptMode()) {
                                imMsg.openEncryptMode();
                            }
                            if (contact.getReadingdel() == 1 && !imMsg.isAutoDelMode()) {
                                imMsg.openAutoDelMode();
                            }
                            m_QDService.setChatConfig(contact.getLoginName(),
                                    contact.getEncryption(),
                                    contact.getPassword(),
                                    contact.getReadingdel());
                        }
                    }

                    if (!bResend) {
                        DBRecentMsgManager.getInstance().add(imMsg, true);
                        if (!"CHM".equals(imMsg.extype)) {
                            DBHistoryMsgManager.getInstance().addMsg2HistoryTable(imMsg);
                        }
                    }

                    if (!isBig && TextUtils.isEmpty(imMsg.attachufl) && imMsg.isContentTypeImage()) {
                        String imagePath = BitmapUtil.compressImage(imMsg.attachname, imMsg.m_strAttachLocal);
                        imMsg.setLocalPath(imagePath);
                    }

                    if (!imMsg.extype.startsWith("CHM")) {
                        if (DBHistoryMsgManager.getInstance().getTodayMsgCount(PrefSetting.getInstance().getUserAccount()) == 0) {
                            RxBus.getDefault().post(new Event<>(76));
                        }
                    }

                    m_QDService.SendMessageNew(imMsg);
                    DBHistoryMsgManager.getInstance().updateMsgAttach(imMsg);
                    RxBus.getDefault().post(new Event<>(87));
                }
            });
        }
    }

    /**
     * Only tells the server the message is read, and the local history row keeps its read state.
     * SetMessageRead below also updates the history row afterwards.
     */
    public void SetMessageReadNotAddDb(final IMMsg msg) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.SetMessageRead(msg);
                }
            });
        }
    }

    public void SetMessageRead(final IMMsg msg) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.SetMessageRead(msg);
                    DBHistoryMsgManager.getInstance().updateHistoryMessageRead(msg);
                }
            });
        }
    }

    public void ReadOfflineMsg() {
        TLog.d("", "ReadOfflineMsg");
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.ReadOfflineMsg();
                }
            });
        }
    }

    /**
     * All pagination values are forwarded unchanged, and no bounds are checked here.
     */
    public void ReadOfflineMsgPagination(final String umItemType, final String umItemId, final int offlineMsgCount, final int readOfflineMsgCount, final String curMsgIndex) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.ReadOfflineMsgPagination(umItemType, umItemId, offlineMsgCount, readOfflineMsgCount, curMsgIndex);
                }
            });
        }
    }

    public void SetUserOfflineMsgRead(final String umItemType, final String umItemId) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.SetUserOfflineMsgRead(umItemType, umItemId);
                }
            });
        }
    }

    public void SetTeamOfflineMsgRead(final String umItemType, final String umItemId, final String lastMsgId) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.SetTeamOfflineMsgRead(umItemType, umItemId, lastMsgId);
                }
            });
        }
    }

    /**
     * These query helpers run synchronously on the caller's thread. When not bound they return an
     * empty string, or 0 for the unread count.
     */
    public String getFullPicPath(String picName) {
        if (checked()) {
            return m_QDService.getFullPicPath(picName);
        }
        return "";
    }

    public int getChatUnreadMsgCount(String umItemId) {
        if (checked()) {
            return m_QDService.getChatUnReadMsgCount(umItemId);
        }
        return 0;
    }

    public String getChatUmItemType(String umItemId) {
        if (checked()) {
            return m_QDService.getChatUmItemType(umItemId);
        }
        return "";
    }

    /**
     * Despite its name, this returns the service's last message index for the item.
     */
    public String getChatTopMsgIndex(String umItemId) {
        if (checked()) {
            return m_QDService.getChatLastMsgIndex(umItemId);
        }
        return "";
    }

    @Deprecated
    public String getChatLastMsgId(String umItemId) {
        if (checked()) {
            return m_QDService.getChatLastMsgId(umItemId);
        }
        return "";
    }

    /**
     * Gate used by most service calls. It tests only the references, not mServiceConnected.
     */
    private boolean checked() {
        return m_QDService != null && m_QDService.m_ClientMgr != null;
    }

    /**
     * Runs the download on the caller's thread into the disk-cache "file" directory, returning the
     * command manager's result or null when not bound.
     */
    public String DownloadFile(IMMsg msg) {
        if (checked()) {
            String localPath = FileMgr.getDiskCacheDir("file");
            return m_QDService.m_ClientMgr.m_CmdMgr.DownloadFile(msg, localPath);
        }
        return null;
    }

    public String DownloadFile(String strFileID, String strFileName) {
        if (checked()) {
            String localPath = FileMgr.getDiskCacheDir("file");
            return m_QDService.m_ClientMgr.m_CmdMgr.DownloadFile(strFileID, strFileName, localPath);
        }
        return null;
    }

    /**
     * Walks the loaded page, turning stale pending rows into failed ones and asking the server to
     * mark unread rows read. The list returned reflects these state changes.
     */
    public List<IMMsg> loadHistoryIMMsgFromDB(String strChatName, int pageNum, String strChatID, int readCount, int offset) {
        List<IMMsg> imMsgList = DBHistoryMsgManager.getInstance().getHistoryIMMessageList(strChatName, pageNum, strChatID, readCount, offset);
        for (IMMsg msg : imMsgList) {
            if (msg.m_nSendState == 3) {
                //消息30秒发不成功就认为发送失败
                if ((System.currentTimeMillis() - CommonUtil.ConvertServerTimeToLocalDate(msg.senddate).getTime()) > 30000L) {
                    // A message stored at time t and loaded at t+31000 ms is older than 30000 ms
                    // and becomes failed (1). At exactly t+30000 it stays pending. Passing null
                    // keeps the send date update out of the row change.
                    msg.m_nSendState = 1;
                    DBHistoryMsgManager.getInstance().updateSendedMsg(msg.msgid, msg.m_nSendState, null);
                }
            }
            // Loading history therefore marks each unread message read, asynchronously on the
            // server and in the history table.
            if (msg.m_nReadState == 0) {
                IMClient.getInstance().SetMessageRead(msg);
            }
        }
        return imMsgList;
    }



    /**
     * Every manager is keyed by the current login name, which is empty when the service is not
     * bound, so this must run after login info is available.
     */
    public void initDB() {
        DBHistoryMsgManager.getInstance().initialize(mContext, IMClient.getInstance().getUserLoginName());
        DBContactManager.getInstance().initialize(mContext, IMClient.getInstance().getUserLoginName());
        DBUserManager.getInstance().initialize(mContext, IMClient.getInstance().getUserLoginName());
        DBRecentMsgManager.getInstance().initialize(mContext, IMClient.getInstance().getUserLoginName());
        DBTeamManager.getInstance().initialize(mContext, IMClient.getInstance().getUserLoginName());
        DBUserTeamManager.getInstance().initialize(mContext, IMClient.getInstance().getUserLoginName());
        DBCollectManager.getInstance().initialize(mContext, IMClient.getInstance().getUserLoginName());
        //add current account contact to table
        DBUserManager.getInstance().addUser("", IMClient.getInstance().getUserLoginName(), IMClient.getInstance().getUserName(),
                IMClient.getInstance().getUserAvatar());
        // The signed-in account is added as a contact, so contact lookups by its own login name
        // can find a row.
        DBContactManager.getInstance().addContact(IMClient.getInstance().getUserLoginName());
    }

    /**
     * Like setClientVer(String, String), loadOfflineData, getAddinItemList and
     * getVideoConversionServer, this reaches into the service without checked() and requires a
     * bound service.
     */
    public void updateUserCfg(EntUserInfo userInfo) {
        m_QDService.setChatConfig(userInfo.getLoginName(), userInfo.getEncryption(), userInfo.getPassword(), userInfo.getReadingdel());
    }

    public void searchUser(final String strFind) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.SearchUser(strFind);
                }
            });
        } else {
            // Unlike the other wrappers, a failed check here posts event 33 with no payload
            // instead of silently doing nothing.
            RxBus.getDefault().post(new Event<>(33));
        }
    }

    /**
     * The add, agree and refuse methods all just send the message they are given. The kind of
     * friend action depends entirely on the message the caller builds.
     */
    public void addFriend(final IMMsg msg) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.SendMessageNew(msg);
                }
            });
        }
    }

    public void agreeAddFriend(final IMMsg msg) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.SendMessageNew(msg);
                }
            });
        }
    }

    public void refuseAddFriend(final IMMsg msg) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.SendMessageNew(msg);
                }
            });
        }
    }

    public void notifyAddFriend(final String toId, final String toName) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.NotifyAddFriend(toId, toName);
                }
            });
        }
    }

    public void ModifyPwd(final String strOldPassword, final String strPassword) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.ModifyPwd(strOldPassword, strPassword);
                }
            });
        }
    }

    /**
     * Must be assigned before the bind completes, because onServiceConnected pushes it to the
     * client manager before connecting. A later change only takes effect after setToken() is
     * called again.
     */
    public String mToken;

    public void setToken() {
        if (m_QDService != null && m_QDService.m_ClientMgr != null) {
            m_QDService.m_ClientMgr.setToken(mToken);
        }
    }

    public void sendHeartBeat() {
        CHeartbeatSupport.getInstance().sendHeartBeat();
    }

    public void reconnect() {
        CHeartbeatSupport.getInstance().reconnect(0);
    }

    /**
     * Passes the current mToken, so the reconnect uses whatever token was last assigned.
     */
    public void reconnectOnPause() {
        CHeartbeatSupport.getInstance().reconnectOnPause(mToken, 0);
    }

    public void loadOfflineData() {
        m_QDService.m_ClientMgr.m_CmdMgr.LoadOfflineData();
    }

    public void setClientVer(String strClientVer, String strOsInfo) {
        m_QDService.m_ClientMgr.m_strOsInfo = strOsInfo;
        m_QDService.m_ClientMgr.m_strClientVer = strClientVer;
    }

    /**
     * Public and null whenever the service is unbound, which is what checked() and the getters
     * test.
     */
    public QDService m_QDService;
    public Context mContext;
    /**
     * Read by connect(). Both default to empty strings until a caller fills them.
     */
    public String m_strLoginName = "";
    public String m_strLoginPassword = "";


    public void setPushToken(final String token) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.SetPushToken(token);
                }
            });
        }
    }

    public List<AddinItem> getAddinItemList() {
        return this.m_QDService.m_ClientMgr.m_listAddin;
    }

    public String getImageUrl(String aUrl) {
        if (TextUtils.isEmpty(aUrl)) {
            return "";
        }
        String strUrl = aUrl.replace("\\", "/");
        int nPos = strUrl.lastIndexOf('/');
        if (nPos > 0) {
            return strUrl.replace("QDWeb://", "http://" + PrefSetting.getInstance().getServerAddress() + ":" + 5590 + "/QD/");
        } else return "";
    }

    public void RequestClientAddin() {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.GetClientAddin();
                }
            });
        }
    }

    /**
     * This overload asks for the members of a single item, while the no-argument overload requests
     * every item.
     */
    public void requestLIMM(final int pItemType, final String pItemID) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.XListItemMember(pItemType, pItemID);
                }
            });
        }
    }

    public void newTeam(final String TeamName, final String LoginName, final String UserName) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.NewTeam(TeamName, LoginName, UserName);
                }
            });
        }
    }

    public void delTeam(final String TeamName, final String LoginName, final String UserName) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.DelTeam(TeamName, LoginName, UserName);
                }
            });
        }
    }

    public void addTeam(final String TeamID, final String TeamName, final String Worker, final String LoginName, final String UserName) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.AddTeam(TeamID, TeamName, Worker, LoginName, UserName);
                }
            });
        }
    }

    public void delTeamUser(final String TeamID, final String TeamName, final String Worker, final String LoginName, final String UserName) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.DelTeamUser(TeamID, TeamName, Worker, LoginName, UserName);
                }
            });
        }
    }

    public void loadData(final String start, final String end) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.LoadData(start, end);
                }
            });
        }
    }

    /**
     * Requests the full item list rather than the members of one item.
     */
    public void requestLIMM() {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.XListItemAll();
                }
            });
        }
    }

    public void newMyGroup(final String strGroupName) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.NewMyGroup(strGroupName);
                }
            });
        }
    }

    public void delMyGroup(final String strGroupID) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.DelMyGroup(strGroupID);
                }
            });
        }
    }

    public void renameMyGroup(final String strGroupID, final String strGroupName) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.RenameGroup(strGroupID, strGroupName);
                }
            });
        }
    }

    /**
     * The three-argument overload also passes the user's display name to the command manager.
     */
    public void addGroupFriend(final String strGroupID, final String strLoginName) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.AddFriend(strGroupID, strLoginName);
                }
            });
        }
    }

    public void addGroupFriend(final String strGroupID, final String strLoginName, final String userName) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.AddFriend(strGroupID, strLoginName, userName);
                }
            });
        }
    }

    public void delGroupFriend(final String strGroupID, final String strLoginName) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.DelFriend(strGroupID, strLoginName);
                }
            });
        }
    }

    public void getNotice(final int nPage, final String bdType, final String teamId) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.GetNotice(nPage, bdType, teamId);
                }
            });
        }
    }

    public void getNoticeDetails(final String teamId) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.GetNoticeDetail(teamId);
                }
            });
        }
    }

    public void getUserInfo(final String strLoginName) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.GetUser(strLoginName);
                }
            });
        }
    }

    /**
     * Runs on the caller's thread and returns the command manager's result, or false when not
     * bound.
     */
    public boolean uploadAvatar(String file, String fileName) {
        if (checked()) {
            return m_QDService.m_ClientMgr.m_CmdMgr.UploadAvatar(file, fileName);
        }
        return false;
    }

    public void setUserProp(final String strData) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.SetUserProp(strData);
                }
            });
        }
    }

    /**
     * The call-signalling methods below each queue the matching command-manager call. This one
     * logs before the bound check, so it logs even when nothing is sent.
     */
    public void AVReq(final String strCmdID, final String strAvTalkID, final String strLoginName, final String strUserName, final String strReceiver) {
        TLog.d("tag", "AVReq");
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.AVReq(strCmdID, strAvTalkID, strLoginName, strUserName, strReceiver);
                }
            });
        }
    }

    public void AVReq_Ret(final String strLoginName, final String strUserName, final int ret, final String Receiver) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.AVReq_Ret(strLoginName, strUserName, ret, Receiver);
                }
            });
        }
    }

    public void AVEnd(final String strLoginName, final String strUserName, final String Receiver) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.AVEnd(strLoginName, strUserName, Receiver);
                }
            });
        }
    }

    public void AudioReq(final String strCmdID, final String strAvTalkID, final String strLoginName, final String strUserName, final String Receiver) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.AudioReq(strCmdID, strAvTalkID, strLoginName, strUserName, Receiver);
                }
            });
        }
    }

    public void AudioReq_Ret(final String strLoginName, final String strUserName, final int ret, final String Receiver) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.AudioReq_Ret(strLoginName, strUserName, ret, Receiver);
                }
            });
        }
    }

    public void AudioEnd(final String strLoginName, final String strUserName, final String Receiver) {
        if (checked()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    m_QDService.m_ClientMgr.m_CmdMgr.AudioEnd(strLoginName, strUserName, Receiver);
                }
            });
        }
    }

    public String getVideoConversionServer() {
        return m_QDService.m_ClientMgr.m_LoginInfo.m_strAVServer;
    }

    /**
     * Status changes reported by the service are ignored, and no event is posted for them.
     */
    @Override
    public void OnQDChangeUserStatus(String strLoginName, int nStatus) {

    }

    /**
     * Team messages are keyed by talk id, others by sender. If that id equals the own login name,
     * ignoring case, the message was sent by this account, so the receiver identifies the chat. A
     * message from "u1" to "u2", read while signed in as "u1", returns "u2".
     */
    public String GetChatID(IMMsg imMsg) {
        String strUserId;
        if (imMsg.isTeamMsgType()) strUserId = imMsg.talkid;
        else strUserId = imMsg.sender;
        return strUserId.compareToIgnoreCase(IMClient.getInstance().getUserLoginName()) == 0 ? imMsg.m_strReceiverId : strUserId;
    }

    /**
     * Applies the same own-message test as GetChatID but returns names: the receiver's name for
     * messages this account sent, otherwise the talk name or sender name.
     */
    public String GetChatName(IMMsg imMsg) {
        String strUserName;
        if (imMsg.isTeamMsgType()) strUserName = imMsg.talkname;
        else strUserName = imMsg.sendername;
        String strUserId;
        if (imMsg.isTeamMsgType()) strUserId = imMsg.talkid;
        else strUserId = imMsg.sender;
        return strUserId.compareToIgnoreCase(IMClient.getInstance().getUserLoginName()) == 0 ? imMsg.m_strReceiverName : strUserName;
    }
}
