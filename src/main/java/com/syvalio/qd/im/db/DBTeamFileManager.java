/*
 * Stores and reads team file records in the Tab_TeamFile table of a per-account SQLite database.
 * Callers get one shared instance from getInstance and must call initialize before anything else.
 * Until then, valid makes every method log and either return null or do nothing. Each read or
 * write opens the database through DBHelper, runs one statement, and calls close on the helper in
 * a finally block. Exceptions are printed and swallowed, so a failed call gives an empty or
 * partial list, or leaves the table unchanged, rather than raising an error.
 */
package com.syvalio.qd.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvalio.qd.api.ApiManager;
import com.syvalio.qd.im.entity.TeamFile;
import com.syvalio.qd.im.util.CursorUtil;
import com.selrivex.devkit.tool.ToolMD5;
import com.selrivex.devkit.util.TLog;

import java.util.ArrayList;
import java.util.List;

public class DBTeamFileManager {

    public static final String TAG = DBContactManager.class.getSimpleName();

    /**
     * Created lazily by getInstance. It is volatile so that a thread reading it outside the lock
     * sees a fully built object.
     */
    private static volatile DBTeamFileManager instance = null;

    private DBHelper mDbHelper;

    private Context mContext;

    /**
     * Set only by initialize. valid checks it so that every public method can stop before
     * mDbHelper exists.
     */
    private boolean mInitialize;

    /**
     * Uses double-checked locking: the second null test inside the lock stops two threads that
     * both saw null from each creating an instance. The monitor is DBHistoryMsgManager's class
     * object, which the other managers here also lock on.
     */
    public static DBTeamFileManager getInstance() {
        if (instance == null) {
            synchronized (DBHistoryMsgManager.class) {
                if (instance == null) {
                    instance = new DBTeamFileManager();
                }
            }
        }
        return instance;
    }

    public DBTeamFileManager() {
    }

    public void initialize(Context context, String uuid) {
        mContext = context.getApplicationContext();
        // Builds a per-account file name: for uuid "u1" it is qd_u1_ followed by the MD5 of the IM
        // address and ".db". Each account and IM server therefore gets its own file. Calling
        // initialize again replaces mDbHelper with a helper for the new name.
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
     * 获取Teamfile
     */
    public List<TeamFile> getList(String teamId) {
        // Returns null, not an empty list, when initialize has not run, so callers have to tell
        // the two apart.
        if (!valid()) {
            return null;
        }
        List<TeamFile> teamFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = " SELECT *  FROM Tab_TeamFile WHERE tf_TeamId=?";
            cursor = mDbHelper.open().rawQuery(sql, new String[]{teamId});
            // Builds one TeamFile per matching row, so no rows gives an empty list. If reading
            // throws partway through, the catch lets the rows built so far be returned.
            while (cursor.moveToNext()) {
                TeamFile file = new TeamFile();
                //获取参数
                file.setFileId(CursorUtil.getString(cursor, "tf_FileID"));
                file.setFileName(CursorUtil.getString(cursor, "tf_FileName"));
                file.setFileSize(CursorUtil.getString(cursor, "tf_FileSize"));
                file.setFileType(CursorUtil.getString(cursor, "tf_FileType"));
                file.setFileSuffix(CursorUtil.getString(cursor, "tf_FileSuffix"));
                file.setLocalPath(CursorUtil.getString(cursor, "tf_LocalPath"));
                file.setUrlPath(CursorUtil.getString(cursor, "tf_UrlPath"));
                file.setTeamId(CursorUtil.getString(cursor, "tf_TeamId"));
                file.setCreatorId(CursorUtil.getString(cursor, "tf_CreatorId"));
                file.setCreatorName(CursorUtil.getString(cursor, "tf_CreatorName"));
                String time = CursorUtil.getString(cursor, "tf_CreateTime");
                file.setCreateTime(time);
                teamFiles.add(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs after the cursor is closed, so the helper is released whether or not the query
            // threw.
            mDbHelper.close();
        }
        return teamFiles;
    }

    /**
     * 添加teamFile
     *
     * @param fileId
     * @param fileName
     * @param fileSize
     * @param localPath
     * @param savePath
     * @param teamId
     * @param fileType
     * @param fileSuffix
     * @param creatorId
     * @param creatorName
     * @param createTime
     */
    public void add(String fileId, String fileName, String fileSize, String localPath, String savePath, String fileType
            , String fileSuffix, String teamId, String creatorId, String creatorName, String createTime) {
        // Inserts straight away without looking up fileId first, unlike the upserts in the team
        // and user managers. The row id returned by insert is not read.
        if (!valid()) {
            return;
        }
        try {
            SQLiteDatabase db = mDbHelper.open();
            ContentValues value = new ContentValues();
            value.put("tf_FileID", fileId);
            value.put("tf_FileName", fileName);
            value.put("tf_FileSize", fileSize);
            value.put("tf_LocalPath", localPath);
            // savePath is stored as tf_UrlPath, and getList reads that column back into the file's
            // urlPath. Note that teamId comes after fileType and fileSuffix in the argument order.
            value.put("tf_UrlPath", savePath);
            value.put("tf_FileType", fileType);
            value.put("tf_FileSuffix", fileSuffix);
            value.put("tf_TeamId", teamId);
            value.put("tf_CreatorId", creatorId);
            value.put("tf_CreatorName", creatorName);
            value.put("tf_CreateTime", createTime);
            db.insert("Tab_TeamFile", null, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    /**
     * 根据id删除
     *
     * @param fileId
     */
    public void delete(String fileId) {
        if (!valid()) {
            return;
        }
        try {
            SQLiteDatabase db = mDbHelper.open();
            // Deletes every row with this tf_FileID. An unknown id removes nothing and raises no
            // error.
            db.delete("Tab_TeamFile", "tf_FileID=? ", new String[]{fileId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }

    /**
     * 根据teamid删除
     */
    public void deleteByTeamId(String teamId) {
        if (!valid()) {
            return;
        }
        try {
            SQLiteDatabase db = mDbHelper.open();
            // Removes all file rows of one team in a single statement.
            db.delete("Tab_TeamFile", "tf_TeamId=?", new String[]{teamId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDbHelper.close();
        }
    }
}
