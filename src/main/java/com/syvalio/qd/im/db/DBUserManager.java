/*
 * Keeps user rows in Tab_UserList, keyed by login name rather than user id. After initialize,
 * addUser works as an upsert through userIsExist. On the update path it goes through updateUser,
 * which only overwrites columns given a non-empty value. picIsChange compares a stored avatar with
 * a new one, and getUser reads a row back into an EntUserInfo. Most methods open the database
 * through DBHelper and close the helper in finally. They print or swallow exceptions instead of
 * throwing.
 */
package com.syvalio.qd.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syvalio.qd.api.ApiManager;
import com.syvalio.qd.im.model.EntUserInfo;
import com.selrivex.devkit.tool.ToolMD5;
import com.selrivex.devkit.util.TLog;

public class DBUserManager {

    public static final String TAG = DBContactManager.class.getSimpleName();

    private static volatile DBUserManager instance = null;

    private DBHelper mDbHelper;

    private Context mContext;

    private boolean mInitialize;

    public static DBUserManager getInstance() {
        if (instance == null) {
            synchronized (DBHistoryMsgManager.class) {
                if (instance == null) {
                    instance = new DBUserManager();
                }
            }
        }
        return instance;
    }

    public DBUserManager() {
    }

    public void initialize(Context context, String uuid) {
        mContext = context.getApplicationContext();
        // Uses the same per-account file name as the team managers, so all of them use one
        // database for a given uuid and IM address.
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
     * 更新用户信息  根据登录名（可以更新除了备注和个性签名和出生日期和性别和登录名的所有字段）
     */
    public void updateUser(String userId, String loginName, String userName, String avatar) {
        if (!valid()) {
            return;
        }
        try {
            SQLiteDatabase db = mDbHelper.open();
            // count tracks how many columns were added. The update is skipped when count is 0, so
            // all-empty arguments do nothing instead of reaching update with empty values.
            int count = 0;
            ContentValues cv = new ContentValues();
            // userId is optional here. The row is found by loginName, and this method never
            // changes the login name itself.
            if (!TextUtils.isEmpty(userId)) {
                cv.put("u_UserID", userId);
                count++;
            }

            if (!TextUtils.isEmpty(userName)) {
                cv.put("u_User_Name", userName);
                count++;
            }
            if (!TextUtils.isEmpty(avatar)) {
                cv.put("u_Avatar", avatar);
                count++;
            }
            if (count > 0) {
                // Updates every row carrying this login name.
                db.update("Tab_UserList", cv, "u_Login_Name=?",
                        new String[]{loginName});
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    /**
     * 添加用户 根据登录名（已存在则更新）
     */
    public void addUser(String userId, String loginName, String userName, String avatar) {
        if (!valid()) {
            return;
        }
        try {
            // The login name decides whether to update or insert. Example: if "alice" exists, an
            // empty avatar keeps the stored one. For a new login name, the empty avatar is
            // inserted as is.
            if (userIsExist(loginName)) {
                updateUser(userId, loginName, userName, avatar);
            } else {
                SQLiteDatabase db = mDbHelper.open();
                ContentValues value = new ContentValues();
                value.put("u_UserID", userId);
                value.put("u_User_Name", userName);
                value.put("u_Avatar", avatar);
                // Sex, birthday, signature and remark have no arguments here, so they start as
                // empty strings.
                value.put("u_Sex", "");
                value.put("u_Birthday", "");
                value.put("u_Sign", "");
                value.put("u_Remark", "");
                value.put("u_Login_Name", loginName);
                db.insert("Tab_UserList", null, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    /**
     * 判断用户是否存在（根据登录名判断）
     */
    public boolean userIsExist(String u_Login_Name) {
        // Returns false when not initialized, the same answer as for a missing user.
        if (!valid()) {
            return false;
        }
        SQLiteDatabase db = mDbHelper.open();
        String sql = "SELECT COUNT(1)  FROM Tab_UserList WHERE u_Login_Name=? ";
        Cursor cursor = db.rawQuery(sql, new String[]{u_Login_Name});
        boolean isExist = false;
        int count = 0;
        // COUNT(1) always yields one row. Any count above zero, including duplicates, means the
        // user exists.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        isExist = count != 0;
        cursor.close();
        return isExist;
    }

    /**
     * 图像是否改变（根据登录名判断）
     */

    public boolean picIsChange(String u_Login_Name, String avatar) {
        // Both an uninitialized manager and any exception return false, the same answer as an
        // unchanged avatar.
        try {
            if (!valid()) {
                return false;
            }
            SQLiteDatabase db = mDbHelper.open();
            // With no matching row, currentAvatar keeps this initial value. A null avatar compares
            // unequal (true) unless the stored u_Avatar is null too.
            String currentAvatar = "";
            String sql = "SELECT u_Avatar FROM Tab_UserList WHERE u_Login_Name=? ";
            Cursor cursor = db.rawQuery(sql, new String[]{u_Login_Name});
            if (cursor.moveToFirst()) {
                // A stored null u_Avatar is compared null-safely below.
                currentAvatar = cursor.getString(cursor.getColumnIndex("u_Avatar"));
            }
            cursor.close();
            // Example: stored "a.png" with avatar "b.png" gives true, while equal strings give
            // false.
            return !TextUtils.equals(currentAvatar, avatar);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取用户信息（根据登录名）
     */
    public EntUserInfo getUser(String loginName) {
        // Returns null when not initialized or when no row has this login name.
        if (!valid()) {
            return null;
        }
        Cursor cursor = null;
        EntUserInfo userInfo = null;
        try {
            String sql = " SELECT *  FROM Tab_UserList WHERE u_Login_Name =? ";
            cursor = mDbHelper.open().rawQuery(sql, new String[]{loginName});
            // Each matching row replaces userInfo, so if login names repeat, the last row wins.
            while (cursor.moveToNext()) {
                userInfo = new EntUserInfo();
                userInfo.setUserid(loginName);
                // getColumnIndex gives -1 for a missing column, which makes getString throw. The
                // catch then lets the method return whatever userInfo holds at that point.
                userInfo.setLoginName(cursor.getString(cursor.getColumnIndex("u_Login_Name")));
                userInfo.setName(cursor.getString(cursor.getColumnIndex("u_User_Name")));
                userInfo.setPic(cursor.getString(cursor.getColumnIndex("u_Avatar")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDbHelper.close();
        }

        return userInfo;
    }
}
