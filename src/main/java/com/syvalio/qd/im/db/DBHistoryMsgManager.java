/*
 * Stores and reads chat history for one logged-in user in the local SQLite table Tab_Msg, through
 * a lazily created singleton. initialize must run first: it picks the database file and sets the
 * flag that valid() checks, and until then every public method returns early with 0, false, null
 * or nothing. Each method opens the helper, runs one insert, query, update or delete, mostly keyed
 * by m_MsgID or m_ChatId, and closes the helper in finally. Query results pass through getIMMsg,
 * which rebuilds an IMMsg from a Tab_Msg row joined to Tab_UserList for the sender's display name
 * and avatar.
 */
package com.syvalio.qd.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garrevo.base.MsgHelper;
import com.garrevo.core.IMMsg;
import com.syvalio.qd.api.ApiManager;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.entity.IMLocation;
import com.syvalio.qd.im.util.ConvertUtil;
import com.syvalio.qd.im.util.CursorUtil;
import com.syvalio.qd.support.UserIconSupport;
import com.selrivex.devkit.tool.ToolDateTime;
import com.selrivex.devkit.tool.ToolMD5;
import com.selrivex.devkit.util.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史消息管理类
 *
 */
public class DBHistoryMsgManager {
    public static final String TAG = DBHistoryMsgManager.class.getSimpleName();
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a
     * reference before construction has finished.
     */
    private static volatile DBHistoryMsgManager instance = null;
    private Context mContext;
    /**
     * Set only by initialize. valid() gates every public method on it.
     */
    private boolean mInitialize;
    /**
     * Replaced on each initialize call, so a later login switches all following calls to that
     * user's database file.
     */
    private DBHelper mDbHelper;

    private DBHistoryMsgManager() {
    }

    public static DBHistoryMsgManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DBHistoryMsgManager.class) {
                if (instance == null) {
                    instance = new DBHistoryMsgManager();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context, String loginName) {
        // Keeps the application context, so the long-lived singleton does not hold on to the
        // caller's context.
        mContext = context.getApplicationContext();
        // The file name ties the data to both the account and the server. Login name user1 gives
        // qd_user1_ followed by the MD5 of the IM address and .db, so a different account or
        // server address opens a separate file.
        mDbHelper =
                new DBHelper(mContext, String.format("qd_%s_%s.db", loginName,
                        ToolMD5.encrypt(ApiManager.getInstance().getIMAddress())));
        // The flag is set last, after the helper exists.
        mInitialize = true;
    }

    /**
     * Logs and returns false until initialize has run. Each caller turns that into its own empty
     * result.
     */
    private boolean valid() {
        if (!mInitialize) {
            TLog.d("DB", "DB Manager Not Initialize.");
            return false;
        }
        return true;
    }

    /**
     * 获取今天跟当前聊天者聊天次数
     * 
     * @param strUserLoginName
     * @return
     */
    public int getTodayMsgCount(String strUserLoginName) {
        // Returns 0 both before initialize and on any database error, so a 0 does not prove that
        // no messages exist.
        if (!valid()) {
            return 0;
        }
        int nCout = 0;
        try {
            SQLiteDatabase db = mDbHelper.open();
            // Counts rows whose sender is the given login name and whose m_CreateTime is greater
            // than the start-of-day value from ToolDateTime. The time is written into the SQL
            // text, while the sender is a bound argument.
            String strSQL =
                    "SELECT COUNT(1) "
                            + " FROM Tab_Msg WHERE m_SenderId=? AND m_CreateTime > '"
                            + ToolDateTime.getZeroDateTime() + "';";
            Cursor cursor = db.rawQuery(strSQL, new String[] {strUserLoginName});
            // COUNT yields a single row, so the first row carries the total.
            if (cursor.moveToFirst()) {
                nCout = cursor.getInt(0);
            }
            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs after the cursor has been closed or after an exception, so the helper is
            // released on every path.
            mDbHelper.close();
        }
        return nCout;
    }

    /**
     * 添加一条要发送的消息到本地历史消息表
     * 
     * @param msg
     */
    public void addMsg2HistoryTable(IMMsg msg) {
        if (!valid()) {
            return;
        }
        try {
            // 首先检查数据库中是否已经有此条消息
            if (isMsgExist(msg.msgid)) {
                return;
            }
            SQLiteDatabase db = mDbHelper.open();
            ContentValues initialValues = new ContentValues();

            initialValues.put("m_MsgID", msg.msgid);
            initialValues.put("m_SenderId", msg.sender);
            initialValues.put("m_SenderName", msg.sendername);
            // Team messages are filed under the team's talkid and talkname, and one-to-one
            // messages under the receiver. getIMMsg later reads this column back as talkid.
            initialValues.put("m_ChatId", msg.isTeamMsgType() ? msg.talkid : msg.m_strReceiverId);
            initialValues.put("m_ChatName", msg.isTeamMsgType() ? msg.talkname
                    : msg.m_strReceiverName);
            initialValues.put("m_MsgType", msg.msgtype);
            initialValues.put("m_DataType", msg.m_nDataType);
            initialValues.put("m_MsgState", msg.m_nReadState);
            initialValues.put("m_MsgFlag", msg.msgflag);
            initialValues.put("m_MsgContent", msg.content);
            initialValues.put("m_AttachName", msg.attachname);
            initialValues.put("m_AttachDate", msg.attachdate);
            initialValues.put("m_AttachSize", msg.attachsize);
            initialValues.put("m_AttachUFL", msg.attachufl);
            initialValues.put("m_ContentType", msg.content_type);
            initialValues.put("m_ExType", msg.extype);
            // Fixed defaults for a new row: m_ExName is empty, and m_Clicked stays 0 until
            // updateHistoryMsgClicked sets it to 1.
            initialValues.put("m_ExName", "");
            initialValues.put("m_AttachLocal", msg.m_strAttachLocal);
            initialValues.put("m_DataPath", msg.datapath);
            initialValues.put("m_Receivers", msg.getReceivers());
            initialValues.put("m_CreateTime", msg.senddate);
            initialValues.put("m_SendState", msg.m_nSendState);
            initialValues.put("m_ExtData", msg.m_strExtData);
            initialValues.put("m_EnSign", msg.ensign);
            initialValues.put("m_Clicked", 0);
            initialValues.put("m_TimeLength", msg.timeLength);

            // insert returns the new row id, or -1 on failure. The value is only logged.
            long result = db.insert("Tab_Msg", null, initialValues);
            TLog.d(TAG, "addSentMsg:" + result);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mDbHelper.close();
        }
    }

    /**
     * 添加一条要发送的消息到本地历史消息表
     * 
     * @param msg
     */
    public void addMsg2HistoryTableN(IMMsg msg) {
        // Follows the same duplicate check and column mapping as addMsg2HistoryTable, step for
        // step.
        if (!valid()) {
            return;
        }
        try {
            // 首先检查数据库中是否已经有此条消息
            if (isMsgExist(msg.msgid)) {
                return;
            }

            SQLiteDatabase db = mDbHelper.open();
            ContentValues initialValues = new ContentValues();

            initialValues.put("m_MsgID", msg.msgid);
            initialValues.put("m_SenderId", msg.sender);
            initialValues.put("m_SenderName", msg.sendername);
            initialValues.put("m_ChatId", msg.isTeamMsgType() ? msg.talkid : msg.m_strReceiverId);
            initialValues.put("m_ChatName", msg.isTeamMsgType() ? msg.talkname
                    : msg.m_strReceiverName);
            initialValues.put("m_MsgType", msg.msgtype);
            initialValues.put("m_DataType", msg.m_nDataType);
            initialValues.put("m_MsgState", msg.m_nReadState);
            initialValues.put("m_MsgFlag", msg.msgflag);
            initialValues.put("m_MsgContent", msg.content);
            initialValues.put("m_AttachName", msg.attachname);
            initialValues.put("m_AttachDate", msg.attachdate);
            initialValues.put("m_AttachSize", msg.attachsize);
            initialValues.put("m_AttachUFL", msg.attachufl);
            initialValues.put("m_ContentType", msg.content_type);
            initialValues.put("m_ExType", msg.extype);
            initialValues.put("m_ExName", "");
            initialValues.put("m_AttachLocal", msg.m_strAttachLocal);
            initialValues.put("m_DataPath", msg.datapath);
            initialValues.put("m_Receivers", msg.getReceivers());
            initialValues.put("m_CreateTime", msg.senddate);
            initialValues.put("m_SendState", msg.m_nSendState);
            initialValues.put("m_ExtData", msg.m_strExtData);
            initialValues.put("m_EnSign", msg.ensign);
            initialValues.put("m_Clicked", 0);
            initialValues.put("m_TimeLength", msg.timeLength);

            long result = db.insert("Tab_Msg", null, initialValues);
            TLog.d(TAG, "addSentMsg:" + result);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mDbHelper.close();
        }
    }

    /**
     * 查询数据库中是否已经有此条消息
     * 
     * @param strMsgID 消息ID
     * @return boolean true 已有 false 没有
     */
    public boolean isMsgExist(String strMsgID) {
        // Returns false before initialize and on any error, so false means either not stored or
        // not known.
        if (!valid()) {
            return false;
        }
        try {
            int nCount = 0;
            SQLiteDatabase db = mDbHelper.open();
            String strSQL = "SELECT COUNT(1) " + " FROM Tab_Msg WHERE m_MsgID=? ";
            Cursor msgCursor = db.rawQuery(strSQL, new String[] {strMsgID});
            if (msgCursor.moveToFirst())
                nCount = msgCursor.getInt(0);
            msgCursor.close();

            // Any count above zero means the id is stored. A count of 2 would also report true.
            if (nCount == 0) {
                return false;
            }
            else {
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // This finally block closes the helper even after a return inside try.
            mDbHelper.close();
        }
        return false;
    }

    /**
     * 按内容搜索历史消息
     */
    public List<IMMsg> getHistoryIMMessageList(String talkId, int msgType, String searchStr) {
        // Returns null before initialize, but an empty list on error or when nothing matches, so
        // callers must handle both.
        if (!valid()) {
            return null;
        }
        Cursor cursor = null;
        List<IMMsg> list = new ArrayList<IMMsg>();
        try {
            // Matches rows of the given type that were sent by talkId or filed under it as the
            // chat, and whose content contains searchStr anywhere. The LEFT JOIN keeps rows whose
            // sender has no Tab_UserList entry.
            String sql =
                    " SELECT * " + " FROM Tab_Msg LEFT JOIN Tab_UserList ON m_SenderId = u_Login_Name"
                            + " WHERE (m_SenderId =? OR m_ChatId =?) AND m_MsgType =? "
                            + " AND m_MsgContent LIKE ? "
                            + " ORDER BY m_CreateTime DESC";
            cursor =
                    mDbHelper.open().rawQuery(
                            sql,
                            new String[] {talkId, talkId, String.valueOf(msgType), "%" + searchStr
                                    + "%"});
            // Rows arrive newest first. Inserting each one at index 0 reverses them, so the list
            // runs oldest to newest: rows with times 3, 2, 1 arrive in that order and end up as 1,
            // 2, 3.
            while (cursor.moveToNext()) {
                IMMsg imMsg = getIMMsg(cursor);
                list.add(0, imMsg);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) cursor.close();
            mDbHelper.close();
        }
        return list;
    }

    /**
     * 分页获取历史消息
     */
    public List<IMMsg> getHistoryIMMessageList(String talkId, int msgType, String lastDate,
            int pageNum, int pageSize) {
        // Returns null before initialize and an empty list on error, as the search overload does.
        if (!valid()) {
            return null;
        }
        Cursor cursor = null;
        List<IMMsg> list = new ArrayList<IMMsg>();
        try {
            // 与自己的会话只查询自己发给自己的消息
            if (talkId.equals(IMClient.getInstance().m_QDService.m_ClientMgr.m_LoginInfo.m_strLoginName)) {
                String sql =
                        " SELECT * "
                                + " FROM Tab_Msg LEFT JOIN Tab_UserList ON m_SenderId = u_Login_Name"
                                + " WHERE (m_SenderId =? AND m_ChatId =?) AND m_MsgType =? "
                                + " AND m_CreateTime > ? "
                                + " ORDER BY m_CreateTime DESC LIMIT ?,?";
                cursor =
                        mDbHelper.open().rawQuery(
                                sql,
                                new String[] {talkId, talkId, String.valueOf(msgType), lastDate,
                                        String.valueOf(pageNum * pageSize), String.valueOf(pageSize)});
            }
            else {
                // For other chats, matches rows sent by talkId or filed under it. This covers both
                // directions of a one-to-one talk, plus team rows filed under the team id.
                String sql =
                        " SELECT * "
                                + " FROM Tab_Msg LEFT JOIN Tab_UserList ON m_SenderId = u_Login_Name"
                                + " WHERE (m_SenderId =? OR m_ChatId =?) AND m_MsgType =? " + " AND m_CreateTime > ? "
                                + " ORDER BY m_CreateTime DESC LIMIT ?,?";
                cursor =
                        mDbHelper.open().rawQuery(
                                sql,
                                new String[] {talkId, talkId, String.valueOf(msgType), lastDate,
                                        String.valueOf(pageNum * pageSize), String.valueOf(pageSize)});
            }
            // Uses the same reversal as the search: each page comes back oldest first, while pages
            // step back in time as pageNum grows.
            while (cursor.moveToNext()) {
                IMMsg imMsg = getIMMsg(cursor);
                list.add(0, imMsg);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) cursor.close();
            mDbHelper.close();
        }
        return list;
    }

    /**
     * 分页获取系统消息列表
     * @param page
     * @param pageSize
     * @return
     */
    public List<IMMsg> getHistorySystemMessageList(int page, int pageSize) {
        // Returns null before initialize and an empty list on error.
        if (!valid()) {
            return null;
        }
        Cursor cursor = null;
        List<IMMsg> list = new ArrayList<IMMsg>();
        try {
            // System notices are the rows with content type exmsg and extended type
            // SM_DissolveTeam, taken across all chats. Paging works as in the other history list,
            // with page zero-based.
            String sql =
                    " SELECT * "
                            + " FROM Tab_Msg LEFT JOIN Tab_UserList ON m_SenderId = u_Login_Name"
                            + " WHERE (m_ContentType =? AND m_ExType =?) "
                            + " ORDER BY m_CreateTime DESC LIMIT ?,?";
            cursor =
                    mDbHelper.open().rawQuery(sql,
                            new String[] {"exmsg", "SM_DissolveTeam", String.valueOf(page * pageSize), String.valueOf(pageSize)});
            while (cursor.moveToNext()) {
                IMMsg imMsg = getIMMsg(cursor);
                // Reversed into oldest-first order within the page, as in the other lists.
                list.add(0, imMsg);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) cursor.close();
            mDbHelper.close();
        }
        return list;
    }

    /**
     * Returns the newest row of the given type that was sent by or filed under talkId. Returns
     * null when there is none, before initialize, or on error.
     */
    public IMMsg getLatestIMMsg(String talkId, int msgType) {
        if (!valid()) {
            return null;
        }
        IMMsg msg = null;
        Cursor cursor = null;
        try {
            String sql =
                    " SELECT * "
                            + " FROM Tab_Msg LEFT JOIN Tab_UserList ON m_SenderId = u_Login_Name"
                            + " WHERE (m_SenderId =? OR m_ChatId =?) AND m_MsgType =? "
                            + " ORDER BY m_CreateTime DESC LIMIT 1";
            cursor =
                    mDbHelper.open().rawQuery(sql,
                            new String[] {talkId, talkId, String.valueOf(msgType)});
            // With LIMIT 1 the loop runs at most once.
            while (cursor.moveToNext()) {
                msg = getIMMsg(cursor);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) cursor.close();
            mDbHelper.close();
        }
        return msg;
    }

    /**
     * 使用cursor构造一个imMsg 实体类
     */
    private IMMsg getIMMsg(Cursor cursor) {
        // Reads columns by name, so it relies on the SELECT * join exposing both Tab_Msg and
        // Tab_UserList columns. Every query here passes a cursor already positioned on a row.
        IMMsg imMsg = new IMMsg();
        imMsg.msgid = cursor.getString(cursor.getColumnIndex("m_MsgID"));
        imMsg.sender = cursor.getString(cursor.getColumnIndex("m_SenderId"));
        // m_ChatId fills both m_strReceiverId and talkid, because insert stored either the team id
        // or the receiver there.
        imMsg.m_strReceiverId = cursor.getString(cursor.getColumnIndex("m_ChatId"));
        imMsg.msgtype = cursor.getInt(cursor.getColumnIndex("m_MsgType"));
        imMsg.m_nReadState = cursor.getInt(cursor.getColumnIndex("m_MsgState"));
        imMsg.msgflag = cursor.getInt(cursor.getColumnIndex("m_MsgFlag"));
        imMsg.content = cursor.getString(cursor.getColumnIndex("m_MsgContent"));
        imMsg.attachname = cursor.getString(cursor.getColumnIndex("m_AttachName"));
        imMsg.attachdate = cursor.getString(cursor.getColumnIndex("m_AttachDate"));
        imMsg.attachsize = cursor.getString(cursor.getColumnIndex("m_AttachSize"));
        imMsg.attachufl = cursor.getString(cursor.getColumnIndex("m_AttachUFL"));
        imMsg.content_type = cursor.getString(cursor.getColumnIndex("m_ContentType"));
        imMsg.extype = cursor.getString(cursor.getColumnIndex("m_ExType"));
        imMsg.m_strAttachLocal = cursor.getString(cursor.getColumnIndex("m_AttachLocal"));
        imMsg.datapath = cursor.getString(cursor.getColumnIndex("m_DataPath"));
        imMsg.receivers = cursor.getString(cursor.getColumnIndex("m_Receivers"));
        imMsg.senddate = cursor.getString(cursor.getColumnIndex("m_CreateTime"));
        imMsg.m_nSendState = cursor.getInt(cursor.getColumnIndex("m_SendState"));
        imMsg.m_strExtData = cursor.getString(cursor.getColumnIndex("m_ExtData"));
        imMsg.m_clicked = cursor.getInt(cursor.getColumnIndex("m_Clicked"));
        imMsg.timeLength = cursor.getInt(cursor.getColumnIndex("m_TimeLength"));

        imMsg.talkid = cursor.getString(cursor.getColumnIndex("m_ChatId"));
        imMsg.talkname = cursor.getString(cursor.getColumnIndex("m_ChatName"));

        imMsg.ensign = cursor.getString(cursor.getColumnIndex("m_EnSign"));

        // The avatar and display name come from the joined user row. When no user matches, both
        // columns are null.
        imMsg.m_strSenderAvatar =
                UserIconSupport.getRealUrl(cursor.getString(cursor.getColumnIndex("u_Avatar")));
        imMsg.sendername = cursor.getString(cursor.getColumnIndex("u_User_Name"));
        // Falls back to the sender name saved at insert time when the user table has no name.
        if (TextUtils.isEmpty(imMsg.sendername)) {
            imMsg.sendername = CursorUtil.getString(cursor, "m_SenderName");
        }
        // 处理消息标记
        MsgHelper.execMsgFlag(imMsg);

        // 如果为位置消息，则从内容中解析经纬度和地址
        if (imMsg.isContentTypeMap()) {
            // Location messages keep their coordinates and address only inside content, so they
            // are parsed back out into the separate fields here.
            IMLocation location = ConvertUtil.getIMLocation(imMsg.content);
            imMsg.m_dLongitude = location.lng;
            imMsg.m_dLatitude = location.lat;
            imMsg.m_strAddress = location.addr;
        }
        return imMsg;
    }

    /**
     * 更新消息已读（点击过）
     */
    public void updateHistoryMsgClicked(String strMsgId) {
        // Sets m_Clicked to 1 for the matching id. An unknown id updates no rows and reports
        // nothing.
        if (!valid()) {
            return;
        }
        try {
            SQLiteDatabase db = mDbHelper.open();
            ContentValues values = new ContentValues();
            values.put("m_Clicked", 1);
            db.update("Tab_Msg", values, "m_MsgID=?", new String[] {strMsgId});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mDbHelper.close();
        }
    }

    /**
     * 更新消息的发送状态和时间
     * 
     * @param strMsgID
     * @param nState
     * 
     */
    public void updateSendedMsg(String strMsgID, int nState, String strSendDate) {
        if (!valid()) {
            return;
        }
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("m_SendState", nState);
            // A null or empty date keeps the stored m_CreateTime, so only the state changes. A
            // given date replaces it, which moves the row in every time-ordered query.
            if (!TextUtils.isEmpty(strSendDate)) updateValues.put("m_CreateTime", strSendDate);
            SQLiteDatabase db = mDbHelper.open();
            db.update("Tab_Msg", updateValues, "m_MsgID=?", new String[] {strMsgID});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mDbHelper.close();
        }
    }

    /**
     * 更新消息附件的本地路径
     * 
     * @param msgId
     * @param attachLocal
     * 
     */
    public void updateHistoryMessageAttachLocal(String msgId, String attachLocal) {
        if (!valid()) {
            return;
        }
        try {
            ContentValues updateValues = new ContentValues();
            // Changes only the local attachment path. Downloaded size, URL and name are written by
            // updateMsgAttach instead.
            updateValues.put("m_AttachLocal", attachLocal);
            SQLiteDatabase db = mDbHelper.open();
            db.update("Tab_Msg", updateValues, "m_MsgID=?", new String[] {msgId});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mDbHelper.close();
        }
    }

    /**
     * 将消息标记为已读
     * 
     * @param imMsg
     * 
     */
    public void updateHistoryMessageRead(IMMsg imMsg) {
        if (!valid()) {
            return;
        }
        try {
            ContentValues updateValues = new ContentValues();
            // Sets the read state to 1 whatever its current value, finding the row only by
            // imMsg.msgid.
            updateValues.put("m_MsgState", 1);
            SQLiteDatabase db = mDbHelper.open();
            db.update("Tab_Msg", updateValues, "m_MsgID=?", new String[] {imMsg.msgid});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mDbHelper.close();
        }
    }

    /**
     * 删除一条历史消息
     * 
     * @param mgsId
     */
    public void deleteHistoryMessage(String mgsId) {
        if (!valid()) {
            return;
        }
        try {
            SQLiteDatabase db = mDbHelper.open();
            // Deletes by m_MsgID. No match is silent.
            db.delete("Tab_Msg", "m_MsgID=?", new String[] {mgsId});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mDbHelper.close();
        }
    }

    /**
     * 删除与此人相关的历史消息 （删除会话）
     * 
     * @param strReceiverId
     */
    public void deleteHistoryMessageByTalkId(String strReceiverId) {
        if (!valid()) {
            return;
        }
        try {
            SQLiteDatabase db = mDbHelper.open();
            // Removes every row filed under this chat id, whoever sent it. Rows sent by this id
            // but filed under another chat stay.
            db.delete("Tab_Msg", "m_ChatId=?", new String[] {strReceiverId});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mDbHelper.close();
        }
    }

    /**
     * 删除聊天内容
     * 
     * @param strReceiverId
     * @param sender
     */
    public void deleteHistoryMessageByTalkIdAndChatId(String strReceiverId, String sender) {
        if (!valid()) {
            return;
        }
        try {
            SQLiteDatabase db = mDbHelper.open();
            // Narrower than deleteHistoryMessageByTalkId: removes only the rows in that chat whose
            // sender is also the given one.
            db.delete("Tab_Msg", "m_ChatId=? AND m_SenderId= ? ", new String[] {strReceiverId,
                    sender});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mDbHelper.close();
        }
    }

    /**
     * 更新执行了下载的消息的附件字段
     */
    public void updateMsgAttach(IMMsg imMsg) {
        if (!valid()) {
            return;
        }
        try {
            // Writes back the three attachment fields from imMsg. m_AttachLocal is left as it is.
            ContentValues updateValues = new ContentValues();
            updateValues.put("m_AttachSize", imMsg.attachsize);
            updateValues.put("m_AttachUFL", imMsg.attachufl);
            updateValues.put("m_AttachName", imMsg.attachname);
            SQLiteDatabase db = mDbHelper.open();
            db.update("Tab_Msg", updateValues, "m_MsgID=?", new String[] {imMsg.msgid});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mDbHelper.close();
        }
    }
}
