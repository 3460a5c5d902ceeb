/*
 * Stores per-chat contact settings (reminder, read-and-delete, encryption, password, relation) in
 * the Tab_ContactList table of a per-connection SQLite database, and reads them back joined with
 * Tab_UserList profile data. The single shared instance comes from getInstance, and initialize
 * must run before any other method; until then every operation logs and returns false, null or
 * nothing. Each operation opens the helper, runs one query or write, and closes the helper in a
 * finally block, so no database handle is held between calls. Failures are printed and swallowed
 * rather than thrown.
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

public class DBContactManager {
	public static final String TAG = DBContactManager.class.getSimpleName();
	
	 /**
	  * Volatile so that a thread which sees a non-null value in the unlocked check also sees a
	  * fully constructed object.
	  */
	 private volatile static DBContactManager instance = null;  
	    /**
	     * 单例模式获取DBManager实例
	     * 
	     * @return
	     */
	    public static DBContactManager getInstance() {
	        // The outer test skips locking once the instance exists; the inner test stops two
	        // threads that both passed the outer test from each creating one.
	        if (instance == null) {
	            synchronized (DBHistoryMsgManager.class) {
	                if (instance == null) {
	                    instance = new DBContactManager();
	                }
	            }
	        }
	        return instance;
	    }
		private DBHelper mDbHelper;
		private Context mContext;
		private boolean mInitialize = false;
	    
	    /**
	     * 初始化数据库，库名由连接ID和IM地址的MD5组成
	     * @param mContext
	     */
	    public void initialize(Context mContext, String connectid) {
			// The application context is kept so the long-lived singleton does not hold on to an
			// activity.
			this.mContext = mContext.getApplicationContext();
			// Connection ID 7, for example, gives a name of the form qd_7_<digest>.db, so each
			// connection and IM address pair gets its own file; calling initialize again switches
			// the helper to that file.
			String dbName = String.format("qd_%s_%s.db", connectid,
					ToolMD5.encrypt(ApiManager.getInstance().getIMAddress()));
			mDbHelper = new DBHelper(this.mContext, dbName);
	    	mInitialize = true;
	    }

		/**
		 * Every public operation checks this gate first; it only reports whether initialize ran,
		 * not whether the helper can open.
		 */
		private boolean valid() {
			if (!mInitialize) {
				TLog.d("DB", "DB Manager Not Initialize.");
			}
			return mInitialize ? true : false;
		}
		
		/** 判断用户好友信息是否存已存在
		 * @param 用户好友
		 * @return 是否存在
		 */
		public boolean isContactExist(String userName) {
			// Stays 0 when the query throws, so an error reads as the contact being absent.
			int count = 0;
			if (!valid()) {
				return false;
			}
			try {
				SQLiteDatabase db = mDbHelper.open();
				Cursor c = null;
				String sql = "SELECT COUNT(1)  FROM Tab_ContactList WHERE c_ChatID=? ";
				c = db.rawQuery(sql, new String[] { userName });
	
				if (c.moveToFirst()) {
					count = c.getInt(0);
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbHelper.close();
			}
	
			if (count == 0)
				return false;
			else
				return true;
		}
	
		/**
		 * @param 用户好友
		 */
		public void addContact(String userName) {
			// Passes -99 for every int and null for the password, so only c_ChatID goes into the
			// new row.
			addContact(userName, -99, -99, -99, null, -99);
		}
	
		/**
		 * @param 用户好友
		 */
		public void addContact(String userName, int isnotify, int isReadingdel, int isEncryption, String password, int relation) {
			if (!valid()) {
				return;
			}
			try {
				// The check runs on the same open helper as the insert, so a failed check skips
				// the insert. An existing contact is never overwritten.
				SQLiteDatabase db = mDbHelper.open();
				Cursor c = db.rawQuery("SELECT COUNT(1)  FROM Tab_ContactList WHERE c_ChatID=? ", new String[] { userName });
				int count = c.moveToFirst() ? c.getInt(0) : 0;
				c.close();
				if (count == 0) {
					ContentValues cv = new ContentValues();
					cv.put("c_ChatID", userName);
					// -99 marks an argument the caller did not set, and its column is left out of
					// the insert.
					if (isnotify != -99) {
						cv.put("c_Remind", isnotify);
					}
					if (isReadingdel != -99) {
						cv.put("c_ReadingDel", isReadingdel);
					}
					if (isEncryption != -99) {
						cv.put("c_Encryption", isEncryption);
					}
					if (password != null) {
						cv.put("c_Password", password);
					}
					if (relation != -99) {
						cv.put("c_Relation", relation);
					}
					db.insert("Tab_ContactList", null, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbHelper.close();
			}
		}
		
		/**
		 * @param 用户好友
		 */
		public void updateContact(String userName, int isnotify, int isReadingdel, int isEncryption, String password, int relation) {
			if (!valid()) {
				return;
			}
			try {
				SQLiteDatabase db = mDbHelper.open();
				ContentValues cv = new ContentValues();
				// Same -99 and null sentinels as addContact, so only supplied columns are
				// overwritten; with every argument at its sentinel the values are empty, which
				// SQLiteDatabase.update rejects with an exception that the catch absorbs.
				if (isnotify != -99) {
					cv.put("c_Remind", isnotify);
				}
				if (isReadingdel != -99) {
					cv.put("c_ReadingDel", isReadingdel);
				}
				if (isEncryption != -99) {
					cv.put("c_Encryption", isEncryption);
				}
				if (password != null) {
					cv.put("c_Password", password);
				}
				if (relation != -99) {
					cv.put("c_Relation", relation);
				}
				// Changes nothing when userName has no contact row; unlike addContact it never
				// inserts.
				db.update("Tab_ContactList", cv, "c_ChatID=?", new String[]{userName});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbHelper.close();
			}
		}
	
		/**
		 * 获取用户对象
		 * 
		 * @param 用户好友
		 * @return
		 */
		public EntUserInfo getContactByChatId(String userName) {
			if (!valid()) {
				return null;
			}
			EntUserInfo user = null;
			Cursor c = null;
			try {
				SQLiteDatabase db = mDbHelper.open();
	
				// The LEFT JOIN keeps the contact even when no Tab_UserList row matches, and then
				// the u_ columns come back null.
				String sql = " SELECT * FROM Tab_ContactList LEFT JOIN Tab_UserList ON c_ChatID=u_Login_Name WHERE c_ChatID =? ";
				c = db.rawQuery(sql, new String[] { userName });
	
				// If several rows match, the last one wins; with no row the method returns null,
				// just as it does after an exception.
				while (c.moveToNext()) {
					user = new EntUserInfo();
					user.setId(c.getInt(c.getColumnIndex("c_ID")));
					user.setLoginName(c.getString(c.getColumnIndex("c_ChatID")));
					user.setEncryption(c.getInt(c.getColumnIndex("c_Encryption")));
					user.setPassword(c.getString(c.getColumnIndex("c_Password")));
					user.setReadingdel(c.getInt(c.getColumnIndex("c_ReadingDel")));
					user.setMute(c.getInt(c.getColumnIndex("c_Remind")));
					user.setUserid(c.getString(c.getColumnIndex("u_UserID")));
					user.setName(c.getString(c.getColumnIndex("u_User_Name")));
					user.setPic(c.getString(c.getColumnIndex("u_Avatar")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				mDbHelper.close();
			}
	
			return user;
		}
	    
		/**
		 * 更新用户保存配置信息
		 * 
		 * @param 用户对象
		 */
		public void updateContactConfig(EntUserInfo user) {
			if (!valid()) {
				return;
			}
			try {
				SQLiteDatabase db = mDbHelper.open();
				ContentValues cv = new ContentValues();
				// Here the sentinel is -1, not -99, and an empty password is skipped too, so a
				// user object must carry -1 in any field it does not mean to change.
				if (!TextUtils.isEmpty(user.getPassword())) {
					cv.put("c_Password", user.getPassword());
				}
				if (user.getMute() != -1) {
					cv.put("c_Remind", user.getMute());
				}
				if (user.getEncryption() != -1) {
					cv.put("c_Encryption", user.getEncryption());
				}
				if (user.getReadingdel() != -1) {
					cv.put("c_ReadingDel", user.getReadingdel());
				}
				db.update("Tab_ContactList", cv, "c_ChatID=?", new String[]{user.getLoginName()});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbHelper.close();
			}
		}

		/**
		 * delete
		 * 
		 * @param userid
		 */
		public void delUserInfo(String userid) {
			if (!valid()) {
				return;
			}
			try {
				SQLiteDatabase db = mDbHelper.open();
				// Resolves the user ID to login names through Tab_UserList; contacts with no
				// matching user row are not deleted.
				db.delete("Tab_ContactList", "c_ChatID IN (SELECT u_Login_Name FROM Tab_UserList WHERE u_UserID=?) ",new String[] { userid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbHelper.close();
			}
		}
	    
		
}
