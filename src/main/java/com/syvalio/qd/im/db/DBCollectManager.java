/*
 * Singleton SQLite access for collected items built on DBHelper. initialize must run first to
 * choose a database file for the current user; until then each public method sees valid() fail and
 * returns null or does nothing. Each operation opens the helper, runs one insert, query or delete
 * on Tab_Link_Collect (getUser reads Tab_UserList), and closes the helper in finally. Query rows
 * become EntCollect objects through getCollect. Exceptions are printed and swallowed, so a failure
 * shows only as an unchanged table or a short or empty list.
 */
package com.syvalio.qd.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvalio.qd.api.ApiManager;
import com.syvalio.qd.entity.EntCollect;
import com.syvalio.qd.im.model.EntUserInfo;
import com.selrivex.devkit.tool.ToolMD5;
import com.selrivex.devkit.util.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏数据库
 * @see DBHelper
 */
public class DBCollectManager {
    /**
     * Takes its text from DBContactManager's class name rather than this class's.
     */
    public static final String TAG = DBContactManager.class.getSimpleName();

    // 单例模式
    private static volatile DBCollectManager instance = null;

    private DBHelper mDbHelper;
    /**
     * Set only by initialize and never cleared; valid() checks it before any database work.
     */
    private boolean mInitialize;
    private Context mContext;
    /**
     * 单例模式
     *
     * @return {@link DBCollectManager}
     */
    public static DBCollectManager getInstance() {
        // Double-checked locking; the volatile field lets other threads see the constructed
        // instance once the locked check has published it.
        if (instance == null) {
            synchronized (DBCollectManager.class) {
                if (instance == null) {
                    instance = new DBCollectManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化DB
     *
     * @param appContext
     * @param myUserName 当前用户名
     */
    public void initialize(Context appContext, String myUserName) {
        // Keeps the application context, not the caller's, so the long-lived singleton does not
        // hold a shorter-lived context.
        mContext = appContext.getApplicationContext();
        // For user "u1" the file is named qd_u1_ followed by the MD5 of the IM address and ".db",
        // giving each user and server pair its own file; calling initialize again replaces the
        // helper with one for the new name.
        mDbHelper = new DBHelper(mContext, String.format("qd_%s_%s.db", myUserName, ToolMD5.encrypt(ApiManager.getInstance().getIMAddress())));
        mInitialize = true;
    }

    /**
     * Logs and returns false until initialize has run.
     */
    private boolean valid() {
        if (!mInitialize) {
            TLog.d("DB", "DB Manager Not Initialize.");
            return false;
        }
        return true;
    }

    /**
     * 添加一条收藏
     *
     * @param collect 收藏信息
     * @see EntCollect
     */
    public void addCollect(EntCollect collect) {
        if (!valid()) {
            return;
        }
        try {
            SQLiteDatabase db = mDbHelper.open();
            // cl_ID is not written, so any id set on the EntCollect is ignored on insert.
            ContentValues values = new ContentValues();
            values.put("cl_Content", collect.getContent());//内容
            values.put("cl_ContentType", collect.getCollectType());//类型
            values.put("cl_AttachSize", collect.getAttachSize());//附件大小
            values.put("cl_AttachName", collect.getAttachName());//附件名字
            values.put("cl_AttachLocalPath", collect.getLocalPath());//本地存放地址
            values.put("cl_Dt_Create", collect.getCreateDate());//创建时间
            values.put("cl_ContentSize", collect.getContentSize());//收藏内容大小
            values.put("cl_TimeLength", collect.getTimeLength());//多媒体时长
            values.put("cl_Name", collect.getName());//收藏名字

            // The insert's return value is ignored, so callers cannot tell whether a row was
            // added.
            db.insert("Tab_Link_Collect", null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on success and on failure, so the helper is closed after every insert attempt.
            mDbHelper.close();
        }
    }

    /**
     * 获取所有收藏（分页参数当前未使用）
     *
     * @param start 未使用
     * @param stop  未使用
     * @return 收藏内容列表
     * @see EntCollect
     */
    public List<EntCollect> getList(int start, int stop) {
        if (!valid()) {
            // Returns null before initialize but an empty list when a query fails, so callers must
            // handle both.
            return null;
        }
        List<EntCollect> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.open();
            // start and stop are not used; every row of the table is read.
            cursor = db.rawQuery(" SELECT * " + " FROM Tab_Link_Collect", new String[]{});
            while (cursor.moveToNext()) {
                EntCollect collect = getCollect(cursor);
                // Inserting at index 0 reverses the cursor order: rows read as 1, 2, 3 end up as
                // [3, 2, 1]. With no ORDER BY the starting order is whatever SQLite returns.
                list.add(0, collect);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed before the helper, on both success and failure.
            if (cursor != null)
                cursor.close();
            mDbHelper.close();
        }
        return list;
    }

    /**
     * 获取指定类型的收藏，text/text 同时包含 text/stf
     *
     * @param type 收藏类型
     * @return 收藏内容列表
     * @see EntCollect
     */
    public List<EntCollect> getListByType(String type) {
        if (!valid()) {
            return null;
        }
        List<EntCollect> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.open();
            // The comparison ignores case, so "TEXT/TEXT" also takes this branch and returns rows
            // of both text/text and text/stf.
            if ("text/text".equalsIgnoreCase(type)) {
                cursor = db.rawQuery(" SELECT * " + " FROM Tab_Link_Collect WHERE cl_ContentType=? OR cl_ContentType= ?", new String[]{"text/text", "text/stf"});
            }else {
                cursor = db.rawQuery(" SELECT * " + " FROM Tab_Link_Collect WHERE cl_ContentType=?", new String[]{type});

            }
            // Results are reversed the same way as in getList.
            while (cursor.moveToNext()) {
                EntCollect collect = getCollect(cursor);
                list.add(0, collect);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            mDbHelper.close();
        }

        return list;
    }

    /**
     * 获取搜索内容
     *
     * @param content 内容
     * @return 收藏内容列表
     * @see EntCollect
     */
    public List<EntCollect> getListByContent(String content) {
        if (!valid()) {
            return null;
        }
        List<EntCollect> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.open();
            // content is bound as the whole LIKE pattern with no wildcards added, so a substring
            // search needs the caller to pass, for example, "%abc%"; plain "abc" matches only
            // content equal to abc, ignoring ASCII case.
            cursor = db.rawQuery(" SELECT * " + " FROM Tab_Link_Collect WHERE cl_Content LIKE ?", new String[]{content});
            while (cursor.moveToNext()) {
                EntCollect collect = getCollect(cursor);
                list.add(0, collect);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            mDbHelper.close();
        }

        return list;
    }

    /**
     * 删除指定的收藏
     *
     * @param collect 待删除的收藏内容
     * @see EntCollect
     */
    public void delCollect(EntCollect collect) {
        if (!valid()) {
            return;
        }
        String whereClause = "cl_ID=?";
        // An item never read from the table still has cl_id 0, so it deletes a row only if one has
        // cl_ID 0.
        String[] whereArgs = new String[]{collect.getCl_id() + ""};
        try {
            SQLiteDatabase db = mDbHelper.open();
            db.delete("Tab_Link_Collect", whereClause, whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    /**
     * 从游标当前行读取一条收藏
     *
     * @param cursor 收藏表游标
     * @return 收藏信息
     */
    private EntCollect getCollect(Cursor cursor) {
        // Reads columns by name, so the table's column order does not matter; callers invoke this
        // only after moveToNext has placed the cursor on a row.
        EntCollect collect = new EntCollect();
        collect.setCl_id( cursor.getInt(cursor.getColumnIndex("cl_ID")));// 本地序列号
        collect.setCollectType( cursor.getString(cursor.getColumnIndex("cl_ContentType")));// 收藏类型
        collect.setContent( cursor.getString(cursor.getColumnIndex("cl_Content")));// 收藏内容
        collect.setCreateDate( cursor.getString(cursor.getColumnIndex("cl_Dt_Create")));// 收藏创建时间
        collect.setAttachName( cursor.getString(cursor.getColumnIndex("cl_AttachName")));// 附件名字
        collect.setContentSize( cursor.getString(cursor.getColumnIndex("cl_ContentSize")));// 收藏大小
        collect.setAttachSize( cursor.getString(cursor.getColumnIndex("cl_AttachSize")));//  附件大小
        collect.setLocalPath( cursor.getString(cursor.getColumnIndex("cl_AttachLocalPath")));// 附件存在路径
        collect.setTimeLength( cursor.getInt(cursor.getColumnIndex("cl_TimeLength")));// 多媒体时长
        collect.setName( cursor.getString(cursor.getColumnIndex("cl_Name")));// 收藏内容name
        return collect;
    }

    /**
     * 按登录名查询用户
     *
     * @param loginName 登录名称
     * @return 用户信息，未找到时为 null
     */
    public EntUserInfo getUser(String loginName) {
        // Reads Tab_UserList from the same per-user database file as the collection table.
        if (!valid()) {
            return null;
        }
        EntUserInfo result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbHelper.open();
            cursor = db.rawQuery(" SELECT * " +
                    " FROM Tab_UserList WHERE u_Login_Name =? ", new String[]{loginName});
            // Each row replaces result, so when several rows match the last one wins; with no
            // match null is returned.
            while (cursor.moveToNext()) {
                result = new EntUserInfo();
                // The user id is taken from the loginName argument, not from a column.
                result.setUserid(loginName);
                result.setLoginName(cursor.getString(cursor.getColumnIndex("u_Login_Name")));
                result.setName(cursor.getString(cursor.getColumnIndex("u_User_Name")));
                result.setPic(cursor.getString(cursor.getColumnIndex("u_Avatar")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            mDbHelper.close();
        }

        return result;
    }

}
