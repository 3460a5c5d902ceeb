/*
 * Stores and reads one row per user in the Tab_UserTeam table, keyed by ut_TalkID, through a
 * lazily created singleton. initialize must run first: it builds a DBHelper for a database named
 * from the owner and an MD5 of the IM address. Until then, every public method checks valid() and
 * returns a default value. Each operation opens the helper, runs one query or write, and closes
 * the helper in a finally block. SQL errors are printed and swallowed, so callers see only the
 * default result. addUserTeam acts as an upsert built on isExist, updateUser and a plain insert.
 */
package com.syvalio.qd.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syvalio.qd.api.ApiManager;
import com.syvalio.qd.im.entity.UserTeam;
import com.selrivex.devkit.tool.ToolMD5;
import com.selrivex.devkit.util.TLog;

public class DBUserTeamManager {
    public static final String TAG = DBContactManager.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile DBUserTeamManager instance = null;

    public static DBUserTeamManager getInstance() {
        if (instance == null) {
            synchronized (DBHistoryMsgManager.class) {
                if (instance == null) {
                    instance = new DBUserTeamManager();
                }
            }
        }

        return instance;
    }

    private Context mContext;
    private DBHelper mDbHelper;
    private boolean mInitialize;


    /**
     * Must be called before any other method. Example: owner "u1" gives "qd_u1_<md5 of IM
     * address>.db", so each owner and IM server pair gets its own database file. Calling it again
     * replaces the helper.
     */
    public void initialize(Context context, String owner) {
        // The application context is kept so the helper holds no reference to a shorter-lived
        // context passed in.
        mContext = context.getApplicationContext();
        mDbHelper = new DBHelper(mContext, String.format("qd_%s_%s.db", owner,
                ToolMD5.encrypt(ApiManager.getInstance().getIMAddress())));
        mInitialize = true;

    }

    /**
     * Gate used by every public method; it logs and returns false until initialize has set
     * mInitialize.
     */
    private boolean valid() {
        if (!mInitialize) {
            TLog.d("DB", "DB Manager Not Initialize.");
            return false;
        }

        return true;
    }


    public UserTeam getUserTeam(String userid) {
        //根据用户Id获取所在的部门id，角色等。
        if (!valid()) return null;

        SQLiteDatabase database = null;
        Cursor cursor = null;
        UserTeam uteam = null;

        try {
            database = mDbHelper.open();
            // If several rows share this ut_TalkID, the loop overwrites uteam each time, so the
            // last row wins. With no match, uteam stays null.
            cursor = database.rawQuery(" SELECT *  FROM Tab_UserTeam WHERE ut_TalkID =? ", new String[]{userid});
            while (cursor.moveToNext()) {
                uteam=new UserTeam();
                uteam.setTeamId(userid);
                uteam.setLoginName(cursor.getString(cursor.getColumnIndex("ut_LoginName")));
                uteam.setNikeName(cursor.getString(cursor.getColumnIndex("ut_NickName")));
                uteam.setRelation(cursor.getString(cursor.getColumnIndex("ut_Relation")));
                uteam.setRole( cursor.getInt(cursor.getColumnIndex("ut_Role")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
            mDbHelper.close();
        }
        return uteam;
    }

    public String getRelation(String userid) {
        //根据用户Id获取关系。
        if (!valid()) return null;

        SQLiteDatabase database = null;
        Cursor cursor = null;
        // An empty string, not null, is returned when no row matches or the query throws. null
        // comes only from the uninitialized case.
        String relation="";
        try {
            database = mDbHelper.open();
            cursor = database.rawQuery(" SELECT *  FROM Tab_UserTeam WHERE ut_TalkID =? ", new String[]{userid});
            while (cursor.moveToNext()) {
                // As in getUserTeam, the last matching row decides the result.
                relation=cursor.getString(cursor.getColumnIndex("ut_Relation"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
            mDbHelper.close();
        }
        return relation;
    }



    /**
     * An empty nickname or login name leaves the stored value unchanged. ut_Relation is written as
     * passed.
     */
    public void updateUser(String userid, String loginname, String nikename, String relation,int role) {
        if (!valid()) return;

        try {
            SQLiteDatabase database = mDbHelper.open();
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(nikename)) {
                values.put("ut_NickName", nikename);
            }
            if (!TextUtils.isEmpty(loginname)) {
                values.put("ut_LoginName", loginname);
            }
            // Unlike the two name columns, relation is written unconditionally, so passing null
            // stores NULL over the existing value.
            values.put("ut_Relation", relation);
            values.put("ut_Role",role);
            // Updates every row with this ut_TalkID. If none exists, nothing is written and no row
            // is created; use addUserTeam to insert.
            database.update("Tab_UserTeam", values, "ut_TalkID=?", new String[]{userid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }

    }
    /**
     * Upsert. An existing row goes through updateUser, where empty names keep the stored values. A
     * new row stores every argument as given, including empty strings.
     */
    public void addUserTeam(String userid, String loginname, String nikename, String relation,int role){
        if (!valid()) return;

        try {
            // The existence check runs before this method opens the database, because isExist and
            // updateUser each open the helper themselves.
            if(isExist(userid))
            {
                updateUser(userid,loginname,nikename,relation,role);
            }else {
                SQLiteDatabase database = mDbHelper.open();
                ContentValues values = new ContentValues();
                values.put("ut_NickName", nikename);
                values.put("ut_LoginName", loginname);
                values.put("ut_Relation", relation);
                values.put("ut_Role", role);
                values.put("ut_TalkID", userid);

                database.insert("Tab_UserTeam", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    public void updateUserRelation(String userid,String relation){
        if (!valid()) return;

        try {
            SQLiteDatabase database = mDbHelper.open();
            ContentValues values = new ContentValues();
            // With an empty relation no column is set. Android's update rejects empty
            // ContentValues with an exception, which the catch below absorbs, so the row is left
            // unchanged.
            if(!TextUtils.isEmpty(relation))
                values.put("ut_Relation",relation);
            database.update("Tab_UserTeam",values,"ut_TalkID=?",new String[]{userid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    /**
     * Counts rows with this ut_TalkID; one or more gives true. It also returns false when the
     * manager is not initialized.
     */
    public boolean isExist(String userid){
        if (!valid()) return false;
        Cursor cursor=mDbHelper.open()
                .rawQuery("SELECT COUNT(1)  FROM Tab_UserTeam WHERE ut_TalkID=? ",
                        new String[]{userid});

        int unReadCount=0;
        if (cursor.moveToFirst()){
            unReadCount=cursor.getInt(0);
        }
        cursor.close();
        if (unReadCount==0){
            return false;
        }
        return true;
    }


    /**
     * The teamId argument is matched against ut_TalkID. Deleting when no row matches is not an
     * error.
     */
    public void deleteByTeamId(String teamId) {
        if (!valid()) return;

        try {
            SQLiteDatabase database = mDbHelper.open();
            database.delete("Tab_UserTeam", "ut_TalkID=?",new String[]{teamId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }
}
