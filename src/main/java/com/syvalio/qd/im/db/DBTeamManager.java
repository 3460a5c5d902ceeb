/*
 * Keeps one row per team in the Tab_TeamList table, keyed by t_TeamID. A shared instance is set up
 * through initialize, and each method first checks valid. addTeam acts as an upsert: it asks
 * isExist, then either calls update, which writes only non-empty fields, or inserts a full row.
 * Reads and writes open the database through DBHelper and close the helper in finally. getTeam,
 * update, addTeam and delete print and swallow exceptions, while isExist has no catch of its own.
 */
package com.syvalio.qd.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syvalio.qd.api.ApiManager;
import com.syvalio.qd.im.entity.Team;
import com.syvalio.qd.im.util.CursorUtil;
import com.selrivex.devkit.tool.ToolMD5;
import com.selrivex.devkit.util.TLog;

public class DBTeamManager {

    public static final String TAG = DBContactManager.class.getSimpleName();

    private static volatile DBTeamManager instance = null;

    private DBHelper mDbHelper;

    private Context mContext;

    private boolean mInitialize;

    /**
     * Same double-checked creation as the other managers, locking on DBHistoryMsgManager's class
     * object.
     */
    public static DBTeamManager getInstance() {
        if (instance == null) {
            synchronized (DBHistoryMsgManager.class) {
                if (instance == null) {
                    instance = new DBTeamManager();
                }
            }
        }
        return instance;
    }

    public DBTeamManager() {
    }

    public void initialize(Context context, String uuid) {
        mContext = context.getApplicationContext();
        // Uses the same file-name formula as the other managers, so for one uuid and IM address
        // they all use the same database file.
        String databaseName = String.format("qd_%s_%s.db", uuid, ToolMD5.encrypt(ApiManager.getInstance().getIMAddress()));
        mDbHelper = new DBHelper(mContext, databaseName);
        mInitialize = true;
    }

    private boolean valid() {
        if (!mInitialize) {
            TLog.d("DB", "DB Manager Not Initialize.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取Team（根据teamId）
     */
    public Team getTeam(String teamId) {
        // Returns null both when not initialized and when no row matches.
        if (!valid()) {
            return null;
        }
        Cursor cursor = null;
        Team team = null;
        try {
            String sql = " SELECT *  FROM Tab_TeamList WHERE t_TeamID=?";
            cursor = mDbHelper.open().rawQuery(sql, new String[]{teamId});
            // If several rows share the teamId, each pass replaces team, so the last row wins.
            // With no rows, team stays null.
            while (cursor.moveToNext()) {
                team = new Team();
                //获取参数
                team.setTeamId(CursorUtil.getString(cursor, "t_TeamID"));
                team.setTeamName(CursorUtil.getString(cursor, "t_TeamName"));
                team.setTeamPic(CursorUtil.getString(cursor, "t_TeamPic"));
                team.setqdId(CursorUtil.getString(cursor, "t_qdID"));
                team.setRemark(CursorUtil.getString(cursor, "t_Remark"));
                team.setCreateTime(CursorUtil.getString(cursor, "t_CreateTime"));
                team.setUpdateTime(CursorUtil.getString(cursor, "t_UpdateTime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDbHelper.close();
        }
        return team;
    }

    /**
     * 更新team（只更新非空的名称、图片和qdId）
     *
     * @param teamId
     * @param teamName
     * @param teamPic
     * @param qdId
     */
    public void update(String teamId, String teamName, String teamPic, String qdId) {
        if (!valid()) {
            return;
        }
        try {
            SQLiteDatabase db = mDbHelper.open();
            // Only non-empty arguments go into cv, so null or "" leaves that column unchanged. If
            // all three are empty, cv is empty and SQLiteDatabase.update throws
            // IllegalArgumentException, which the catch prints.
            ContentValues cv = new ContentValues();
            if (!TextUtils.isEmpty(teamName)) {
                cv.put("t_TeamName", teamName);
            }
            if (!TextUtils.isEmpty(teamPic)) {
                cv.put("t_TeamPic", teamPic);
            }
            if (!TextUtils.isEmpty(qdId)) {
                cv.put("t_qdID", qdId);
            }
            // Changes every row with this teamId. t_Remark, t_CreateTime and t_UpdateTime are
            // never written here.
            db.update("Tab_TeamList", cv, "t_TeamID=?", new String[]{teamId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    /**
     * 插入team（除了备注和创建时间和更新时间以外的所有）
     *
     * @param teamId
     * @param teamName
     * @param teamPic
     * @param qdId
     */
    public void addTeam(String teamId, String teamName, String teamPic, String qdId) {
        if (!valid()) {
            return;
        }
        try {
            // Works as an upsert. An existing teamId goes through update, which keeps current
            // values for empty arguments. A new teamId is inserted with every given value, whether
            // empty or not.
            if (isExist(teamId)) {
                update(teamId, teamName, teamPic, qdId);
            } else {

                SQLiteDatabase db = mDbHelper.open();
                ContentValues value = new ContentValues();
                value.put("t_TeamID", teamId);
                value.put("t_TeamName", teamName);
                value.put("t_TeamPic", teamPic);
                value.put("t_qdID", qdId);
                // Columns that have no matching argument are stored as empty strings rather than
                // null.
                value.put("t_Remark", "");
                value.put("t_CreateTime", "");
                value.put("t_UpdateTime", "");
                db.insert("Tab_TeamList", null, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also runs after the update branch, whose own finally has already called close.
            mDbHelper.close();
        }
    }

    /**
     * 判断teamId是否存在
     *
     * @param teamId
     */
    public boolean isExist(String teamId) {
        if (!valid()) {
            return false;
        }
        // This method has no try block, so an exception from open or the query reaches the caller.
        // Inside addTeam, the catch there handles it.
        SQLiteDatabase db = mDbHelper.open();
        String sql = "SELECT COUNT(1)  FROM Tab_TeamList WHERE t_TeamID=? ";
        Cursor cursor = db.rawQuery(sql, new String[]{teamId});
        boolean isExist = false;
        int count = 0;
        // COUNT(1) yields one row, so count is 0 for a missing team and can be above 1 if ids
        // repeat. Either way it is reduced to a boolean.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        isExist = count != 0;
        cursor.close();
        return isExist;
    }

    /**
     * 根据teamId删除
     */
    public void delete(String teamId) {
        if (!valid()) {
            return;
        }
        try {
            SQLiteDatabase db = mDbHelper.open();
            // Deletes only the team row and does not touch Tab_TeamFile.
            // DBTeamFileManager.deleteByTeamId clears those rows separately.
            db.delete("Tab_TeamList", "t_TeamID=?", new String[]{teamId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }
}
