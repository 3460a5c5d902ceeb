package com.syvalio.qd.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garrevo.core.IMMsg;
import com.syvalio.qd.R;
import com.syvalio.qd.api.ApiManager;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.model.EntContact;
import com.syvalio.qd.im.util.ConvertUtil;
import com.syvalio.qd.im.util.CursorUtil;
import com.selrivex.devkit.tool.ToolMD5;
import com.selrivex.devkit.util.TLog;
import com.selrivex.devkit.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class DBRecentMsgManager {

    public static final String TAG = DBRecentMsgManager.class.getSimpleName();

    private static volatile DBRecentMsgManager instance;

    private Context mContext;
    private DBHelper mDbHelper;

    private boolean mInitialize;

    private DBRecentMsgManager() {

    }

    public static DBRecentMsgManager getInstance() {
        if (instance == null) {
            synchronized (DBRecentMsgManager.class) {
                if (instance == null) {
                    instance = new DBRecentMsgManager();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context, String loginName) {
        mContext = context.getApplicationContext();
        mDbHelper = new DBHelper(mContext, String.format("qd_%s_%s.db", loginName, ToolMD5.encrypt(ApiManager.getInstance().getIMAddress())));

        mInitialize = true;
    }

    private boolean valid() {
        if (!mInitialize) {
            TLog.d("DB", "DB Manager Not Initialize.");
            return false;
        }

        return true;
    }

    public void updateBack(IMMsg msg, boolean send) {
        if (!valid()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            database = mDbHelper.open();
            int chatType = msg.msgtype;
            String chatId = "";
            String receivers = msg.getReceivers();
            String chatNick = "";
            String extData = msg.m_strExtData;
            String msgId = msg.msgid;

            String content = "";
            if (msg.isTeamMsgType()) {
                if (msg.isContentTypeExMsg()) {
                    if ("HB_Send".equals(msg.extype)) {
                        content = ConvertUtil.getContentFromFileType(msg);
                    } else {
                        content = msg.content;
                    }
                } else {
                    content = msg.sendername + ":" + ConvertUtil.getContentFromFileType(msg);
                }
            } else {
                if (msg.isContentTypeExMsg()) {
                    content = msg.content;
                } else {
                    content = ConvertUtil.getContentFromFileType(msg);
                }
            }

            //判断加密消息和阅后即焚
            if (send) {
                chatId = msg.isTeamMsgType() ? msg.talkid : msg.m_strReceiverId;
                chatNick = msg.isTeamMsgType() ? msg.talkname : msg.m_strReceiverName;
            } else {
                if (msg.m_strReceiverId.equals(IMClient.getInstance().m_QDService.m_ClientMgr
                        .m_LoginInfo.m_strLoginName)) {
                    chatId = msg.isTeamMsgType() ? msg.talkid : msg.sender;
                    chatNick = msg.isTeamMsgType() ? msg.talkname : msg.sendername;
                } else {
                    //其他消息聊天窗口应该是消息的发送方，而不是接收方
                    chatId = msg.isTeamMsgType() ? msg.talkid : msg.sender;
                    chatNick = msg.isTeamMsgType() ? msg.talkname : msg.sendername;
                    if (TextUtils.isEmpty(chatNick)) {
                        chatNick = msg.sender;
                    }
                }

                if ((msg.msgflag & 0x800) == 0x800) {
                    content = UIUtil.getString(R.string.encrypt_message);
                }
                if ((msg.msgflag & 0x20) == 0x20) {
                    content = UIUtil.getString(R.string.auto_del_msg);
                }
            }

            TLog.d("iDBHelperdatabase", chatId);
            ContentValues initialValues = new ContentValues();
            initialValues.put("r_ChaterName", chatNick);
            initialValues.put("r_MsgContent", content);
            initialValues.put("r_CreateTime", msg.senddate);
            initialValues.put("r_ExtData", extData);
            initialValues.put("r_MsgId", msgId);
            initialValues.put("r_MsgFlag", msg.msgflag);

            int i = database.update("Tab_RecentMsg", initialValues, "r_ChaterId=?", new String[]{chatId});
            TLog.d("iDBHelperdatabase", i + "   ");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }


    public void add(IMMsg msg, boolean send) {

        if (!valid()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            if (DBHistoryMsgManager.getInstance().isMsgExist(msg.msgid)) {
                return;
            }
            //单聊消息的头像有变化时，更新用户头像
            if (msg.msgtype == 0) {
                if (DBUserManager.getInstance().picIsChange(msg.talkid, msg.pic)) {
                    DBUserManager.getInstance().addUser("", msg.talkid, msg.talkname, msg.pic);
                }
            }

            database = mDbHelper.open();
            int chatType = msg.msgtype;
            String chatId = "";
            String receivers = msg.getReceivers();
            String chatNick = "";
            String extData = msg.m_strExtData;
            String msgId = msg.msgid;

            String content = "";
            if (msg.isTeamMsgType()) {
                if (msg.isContentTypeExMsg()) {
                    if ("HB_Send".equals(msg.extype)) {
                        content = ConvertUtil.getContentFromFileType(msg);
                    } else {
                        content = msg.content;
                    }
                } else {
                    content = msg.sendername + ":" + ConvertUtil.getContentFromFileType(msg);
                }
            } else {
                if (msg.isContentTypeExMsg()) {
                    content = msg.content;
                } else {
                    content = ConvertUtil.getContentFromFileType(msg);
                }
            }

            //判断加密消息和阅后即焚
            if (send) {
                chatId = msg.isTeamMsgType() ? msg.talkid : msg.m_strReceiverId;
                chatNick = msg.isTeamMsgType() ? msg.talkname : msg.m_strReceiverName;
            } else {
                if (msg.m_strReceiverId.equals(IMClient.getInstance().m_QDService.m_ClientMgr
                        .m_LoginInfo.m_strLoginName)) {
                    chatId = msg.isTeamMsgType() ? msg.talkid : msg.sender;
                    chatNick = msg.isTeamMsgType() ? msg.talkname : msg.sendername;
                } else {
                    //其他消息聊天窗口应该是消息的发送方，而不是接收方
                    chatId = msg.isTeamMsgType() ? msg.talkid : msg.sender;
                    chatNick = msg.isTeamMsgType() ? msg.talkname : msg.sendername;
                    if (TextUtils.isEmpty(chatNick)) {
                        chatNick = msg.sender;
                    }
                }

                if ((msg.msgflag & 0x800) == 0x800) {
                    content = UIUtil.getString(R.string.encrypt_message);
                }
                if ((msg.msgflag & 0x20) == 0x20) {
                    content = UIUtil.getString(R.string.auto_del_msg);
                }
            }

            ContentValues initialValues = new ContentValues();

            Cursor cursor = database.rawQuery("SELECT COUNT(1), r_UnReadCount FROM Tab_RecentMsg WHERE r_ChaterId=? ", new String[]{chatId});
            int count = 0;
            int unReadCount = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
                unReadCount = cursor.getInt(1);
            }

            if (count != 0) {
                if (!send) {
                    //未读数为-1000时保持不变
                    if (unReadCount != -1000) {
                        unReadCount++;
                    }
                } else {
                    unReadCount = 0;
                }
                initialValues.put("r_ChaterName", chatNick);
                initialValues.put("r_MsgContent", content);
                initialValues.put("r_CreateTime", msg.senddate);
                initialValues.put("r_UnReadCount", unReadCount);
                initialValues.put("r_ExtData", extData);
                initialValues.put("r_MsgId", msgId);
                initialValues.put("r_MsgFlag", msg.msgflag);

                database.update("Tab_RecentMsg", initialValues, "r_ChaterId=?", new String[]{chatId});
            } else {
                initialValues.put("r_ChaterId", chatId);
                initialValues.put("r_ChaterName", chatNick);
                initialValues.put("r_ChatType", chatType);
                initialValues.put("r_MsgContent", content);
                initialValues.put("r_CreateTime", msg.senddate);
                initialValues.put("r_Receivers", receivers);
                initialValues.put("r_UnReadCount", send ? 0 : 1);
                initialValues.put("r_ExtData", extData);
                initialValues.put("r_MsgId", msgId);
                initialValues.put("r_MsgFlag", msg.msgflag);
                initialValues.put("r_IsTop", 0);
                initialValues.put("r_MsgDraft", "");

                database.insert("Tab_RecentMsg", null, initialValues);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    public void addN(IMMsg msg, boolean send) {

        if (!valid()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            if (DBHistoryMsgManager.getInstance().isMsgExist(msg.msgid)) {
                return;
            }
            //单聊消息的头像有变化时，更新用户头像
            if (msg.msgtype == 0) {
                if (DBUserManager.getInstance().picIsChange(msg.talkid, msg.pic)) {
                    DBUserManager.getInstance().addUser("", msg.talkid, msg.talkname, msg.pic);
                }
            }

            database = mDbHelper.open();
            int chatType = msg.msgtype;
            String chatId = "";
            String receivers = msg.getReceivers();
            String chatNick = "";
            String extData = msg.m_strExtData;
            String msgId = msg.msgid;

            String content = "";
            if (msg.isTeamMsgType()) {
                if (msg.isContentTypeExMsg()) {
                    if ("HB_Send".equals(msg.extype)) {
                        content = ConvertUtil.getContentFromFileType(msg);
                    } else {
                        content = msg.content;
                    }
                } else {
                    content = msg.sendername + ":" + ConvertUtil.getContentFromFileType(msg);
                }
            } else {
                if (msg.isContentTypeExMsg()) {
                    content = msg.content;
                } else {
                    content = ConvertUtil.getContentFromFileType(msg);
                }
            }

            //判断加密消息和阅后即焚
            if (send) {
                chatId = msg.isTeamMsgType() ? msg.talkid : msg.m_strReceiverId;
                chatNick = msg.isTeamMsgType() ? msg.talkname : msg.m_strReceiverName;
            } else {
                if (msg.m_strReceiverId.equals(IMClient.getInstance().m_QDService.m_ClientMgr
                        .m_LoginInfo.m_strLoginName)) {
                    chatId = msg.isTeamMsgType() ? msg.talkid : msg.sender;
                    chatNick = msg.isTeamMsgType() ? msg.talkname : msg.sendername;
                } else {
                    //其他消息聊天窗口应该是消息的发送方，而不是接收方
                    chatId = msg.isTeamMsgType() ? msg.talkid : msg.sender;
                    chatNick = msg.isTeamMsgType() ? msg.talkname : msg.sendername;
                    if (TextUtils.isEmpty(chatNick)) {
                        chatNick = msg.sender;
                    }
                }

                if ((msg.msgflag & 0x800) == 0x800) {
                    content = UIUtil.getString(R.string.encrypt_message);
                }
                if ((msg.msgflag & 0x20) == 0x20) {
                    content = UIUtil.getString(R.string.auto_del_msg);
                }
            }

            ContentValues initialValues = new ContentValues();

            Cursor cursor = database.rawQuery("SELECT COUNT(1), r_UnReadCount FROM Tab_RecentMsg WHERE r_ChaterId=? ", new String[]{chatId});
            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
                cursor.getInt(1);
            }
            if (count != 0) {
                initialValues.put("r_ChaterName", chatNick);
                initialValues.put("r_MsgContent", content);
                initialValues.put("r_CreateTime", msg.senddate);
                initialValues.put("r_UnReadCount", 0);
                initialValues.put("r_ExtData", extData);
                initialValues.put("r_MsgId", msgId);
                initialValues.put("r_MsgFlag", msg.msgflag);

                database.update("Tab_RecentMsg", initialValues, "r_ChaterId=?", new String[]{chatId});
            } else {
                initialValues.put("r_ChaterId", chatId);
                initialValues.put("r_ChaterName", chatNick);
                initialValues.put("r_ChatType", chatType);
                initialValues.put("r_MsgContent", content);
                initialValues.put("r_CreateTime", msg.senddate);
                initialValues.put("r_Receivers", receivers);
                initialValues.put("r_UnReadCount", 0);
                initialValues.put("r_ExtData", extData);
                initialValues.put("r_MsgId", msgId);
                initialValues.put("r_MsgFlag", msg.msgflag);
                initialValues.put("r_IsTop", 0);
                initialValues.put("r_MsgDraft", "");

                database.insert("Tab_RecentMsg", null, initialValues);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    public void update(IMMsg msg) {

        if (!valid()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            database = mDbHelper.open();

            String chatId = msg.isTeamMsgType() ? msg.talkid : msg.m_strReceiverId;

            ContentValues initialValues = new ContentValues();

            initialValues.put("r_CreateTime", msg.senddate);

            database.update("Tab_RecentMsg", initialValues, "r_ChaterId=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    public void updateNull(String chatId) {

        if (!valid()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            database = mDbHelper.open();

            ContentValues initialValues = new ContentValues();
            initialValues.put("r_MsgContent", "");
            initialValues.put("r_UnReadCount", 0);
            database.update("Tab_RecentMsg", initialValues, "r_ChaterId=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    public void updateCountBack(String chatId) {

        if (!valid()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            database = mDbHelper.open();

            ContentValues initialValues = new ContentValues();
            initialValues.put("r_UnReadCount", -1000);
            database.update("Tab_RecentMsg", initialValues, "r_ChaterId=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    public void update(String content, String chatId) {

        if (!valid()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            database = mDbHelper.open();

            ContentValues initialValues = new ContentValues();
            initialValues.put("r_MsgDraft", content);
            database.update("Tab_RecentMsg", initialValues, "r_ChaterId=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    public EntContact getContactByChatId(String chatId) {

        if (!valid()) {
            return null;
        }

        Cursor cursor = null;
        EntContact entContact = null;

        try {
            SQLiteDatabase database = mDbHelper.open();
            String sql = " SELECT r_ID,r_ChaterId,r_ChaterName,r_ChatType,r_CreateTime,r_MsgContent,r_UnReadCount,r_ExtData,u_Login_Name,r_MsgId,r_MsgFlag,t_TeamName,t_TeamPic,u_User_Name,u_Avatar,r_IsTop,r_MsgDraft FROM Tab_RecentMsg LEFT JOIN Tab_UserList ON r_ChaterId=u_Login_Name LEFT JOIN Tab_TeamList ON r_ChaterId=t_TeamID WHERE r_ChaterId=?";

            cursor = database.rawQuery(sql, new String[]{chatId});

            while (cursor.moveToNext()) {
                entContact = new EntContact();
                entContact.setId(cursor.getInt(cursor.getColumnIndex("r_ID")));
                entContact.setChatId(cursor.getString(cursor.getColumnIndex("r_ChaterId")));
                entContact.setMsgType(cursor.getInt(cursor.getColumnIndex("r_ChatType")));
                entContact.setLastTime(cursor.getString(cursor.getColumnIndex("r_CreateTime")));
                entContact.setLastMessage(cursor.getString(cursor.getColumnIndex("r_MsgContent")));
                entContact.setUnReadCount(cursor.getInt(cursor.getColumnIndex("r_UnReadCount")));
                entContact.setMsgid(cursor.getString(cursor.getColumnIndex("r_MsgId")));
                entContact.setMsgFlag(cursor.getInt(cursor.getColumnIndex("r_MsgFlag")));
                entContact.setExtData(CursorUtil.getString(cursor, "r_ExtData"));
                entContact.setDraft(CursorUtil.getString(cursor, "r_MsgDraft"));
                entContact.setTop(cursor.getInt(cursor.getColumnIndex("r_IsTop")));

                if (entContact.getMsgType() == 7) {
                    entContact.setChatName(cursor.getString(cursor.getColumnIndex("t_TeamName")));
                    entContact.setAvatar(cursor.getString(cursor.getColumnIndex("t_TeamPic")));
                    if (TextUtils.isEmpty(entContact.getChatName())) {
                        entContact.setChatName(CursorUtil.getString(cursor, "r_ChaterName"));
                    }
                } else if (entContact.getMsgType() == 0) {
                    entContact.setChatName(cursor.getString(cursor.getColumnIndex("r_ChaterName")));
                    entContact.setAvatar(cursor.getString(cursor.getColumnIndex("u_Avatar")));
                    if (TextUtils.isEmpty(entContact.getChatName())) {
                        entContact.setChatName(CursorUtil.getString(cursor, "r_ChaterId"));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDbHelper.close();
        }
        return entContact;
    }

    public List<EntContact> getList() {

        if (!valid()) {
            return null;
        }

        List<EntContact> list = new ArrayList<EntContact>();
        EntContact entContact = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = mDbHelper.open();
            String sql = " SELECT r_ID,r_ChaterId,r_ChaterName,r_ChatType,r_CreateTime,r_MsgContent,r_UnReadCount,r_ExtData,u_Login_Name,r_MsgId,r_MsgFlag,t_TeamName,t_TeamPic,u_User_Name,u_Avatar,r_IsTop,r_MsgDraft FROM Tab_RecentMsg LEFT JOIN Tab_UserList ON r_ChaterId=u_Login_Name LEFT JOIN Tab_TeamList ON r_ChaterId=t_TeamID ORDER BY r_UnReadCount DESC, r_CreateTime DESC";

            cursor = database.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                entContact = new EntContact();
                entContact.setId(cursor.getInt(cursor.getColumnIndex("r_ID")));
                entContact.setChatId(cursor.getString(cursor.getColumnIndex("r_ChaterId")));
                entContact.setMsgType(cursor.getInt(cursor.getColumnIndex("r_ChatType")));
                entContact.setLastTime(cursor.getString(cursor.getColumnIndex("r_CreateTime")));
                entContact.setLastMessage(cursor.getString(cursor.getColumnIndex("r_MsgContent")));
                entContact.setUnReadCount(cursor.getInt(cursor.getColumnIndex("r_UnReadCount")));
                entContact.setMsgid(cursor.getString(cursor.getColumnIndex("r_MsgId")));
                entContact.setMsgFlag(cursor.getInt(cursor.getColumnIndex("r_MsgFlag")));
                entContact.setExtData(CursorUtil.getString(cursor, "r_ExtData"));
                entContact.setDraft(CursorUtil.getString(cursor, "r_MsgDraft"));
                entContact.setTop(cursor.getInt(cursor.getColumnIndex("r_IsTop")));

                if (entContact.getMsgType() == 7) {
                    entContact.setChatName(cursor.getString(cursor.getColumnIndex("t_TeamName")));
                    entContact.setAvatar(cursor.getString(cursor.getColumnIndex("t_TeamPic")));
                    if (TextUtils.isEmpty(entContact.getChatName())) {
                        entContact.setChatName(CursorUtil.getString(cursor, "r_ChaterName"));
                    }
                } else if (entContact.getMsgType() == 0) {
                    entContact.setChatName(cursor.getString(cursor.getColumnIndex("r_ChaterName")));
                    entContact.setAvatar(cursor.getString(cursor.getColumnIndex("u_Avatar")));
                    if (TextUtils.isEmpty(entContact.getChatName())) {
                        entContact.setChatName(CursorUtil.getString(cursor, "r_ChaterId"));
                    }
                }
                list.add(entContact);
            }

            ConvertUtil.sortByTime(list);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDbHelper.close();
        }
        return list;
    }

    public void updateToRead(String chatId) {

        if (!valid()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            database = mDbHelper.open();

            ContentValues initialValues = new ContentValues();
            initialValues.put("r_UnReadCount", 0);
            database.update("Tab_RecentMsg", initialValues, "r_ChaterId=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    public void updateTop(String chatId, int type) {

        if (!valid()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            database = mDbHelper.open();

            ContentValues initialValues = new ContentValues();
            initialValues.put("r_IsTop", type);
            database.update("Tab_RecentMsg", initialValues, "r_ChaterId=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    /**
     * 删除最近聊天列表
     */
    public void delete(String chatId) {

        if (!valid()) {
            return;
        }

        try {
            mDbHelper.open().delete("Tab_RecentMsg", "r_ChaterId=?", new String[]{chatId});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    /**
     * 设置系统通知消息已读
     */
    public void updateSystemMsgToRead() {

        if (!valid()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            database = mDbHelper.open();

            ContentValues initialValues = new ContentValues();
            initialValues.put("r_UnReadCount", 0);
            database.update("Tab_RecentMsg", initialValues, "r_ChatType=?", new String[]{String.valueOf(1001)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }
}
