/*
 * Defines the SQLite schema for one chat database: table and column name constants for messages,
 * recent conversations, contacts, teams, users, user-team membership, team files and saved collect
 * items, plus the CREATE and DROP statements built from those constants. SQLiteOpenHelper drives
 * the lifecycle. On a fresh file it calls onCreate, which runs the eight CREATE statements. When
 * the stored version is below DB_VERSION it calls onUpgrade, which drops and rebuilds tables
 * instead of migrating rows. Callers get the handle from open(), and the empty close() override
 * keeps that writable connection open for the helper's lifetime.
 */
package com.syvalio.qd.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each instance wraps exactly one database file, named by the constructor argument. The schema
 * lives only in static strings, so every instance creates the same tables and columns. The public
 * column constants let queries use the same names the CREATE strings use.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * DB名称
	 */
	public static final String DB_NAME = "qd_%s_%s.db";

	/**
	 * DB 版本
	 */
	public static final int DB_VERSION = 46;

    /**
     * 消息表
     */
    public static final String TABLE_NAME_MSG = "Tab_Msg";

    /**
     * 最近消息表
     */
    public static final String TABLE_NAME_RECENT_MSG = "Tab_RecentMsg";

    /**
     * 联系人表
     */
    public static final String TABLE_NAME_CONTACT_LIST = "Tab_ContactList";

    /**
     * 团队表
     */
    public static final String TABLE_NAME_TEAM_LIST = "Tab_TeamList";

    /**
     * 用户表
     */
    public static final String TABLE_NAME_USER_LIST = "Tab_UserList";

    /**
     * 用户团队关系表
     */
    public static final String TABLE_NAME_USER_TEAM = "Tab_UserTeam";

    /**
     * 团队文件表
     */
    public static final String TABLE_NAME_TEAM_FILE = "Tab_TeamFile";

    /**
     * 收藏表名称
     */
    public static final String TAB_NAME_LINK_COLLECT = "Tab_Link_Collect";
    //===================================================================
	/**
	 * 聊天消息表 ID
     */
	public static final String MSG_CL_ID = "m_ID";

    /**
     * Text message identifier. It is separate from m_ID, the AUTOINCREMENT integer key that SQLite
     * assigns on insert, so a row has both a local key and this stored id.
     */
    public static final String MSG_CL_MSG_ID = "m_MsgID";

    /**
     * Declared TEXT COLLATE NOCASE, so equality tests and ORDER BY on this column ignore ASCII
     * letter case. For example, a WHERE clause with 'Abc' matches a stored 'abc'. Non-ASCII
     * letters are still compared exactly.
     */
    public static final String MSG_CL_SENDER_ID = "m_SenderId";

    /**
     * Plain TEXT with the default BINARY collation, so comparisons on the sender name are
     * case-sensitive, unlike the sender id column.
     */
    public static final String MSG_CL_SENDER_NAME = "m_SenderName";

    /**
     * Also COLLATE NOCASE, so lookups of a chat by id match regardless of ASCII case, the same as
     * the sender id.
     */
    public static final String MSG_CL_CHAT_ID = "m_ChatId";

    public static final String MSG_CL_CHAT_NAME = "m_ChatName";

    /**
     * INTEGER column, so filters compare numerically rather than as strings.
     */
    public static final String MSG_CL_MSG_TYPE = "m_MsgType";

	public static final String MSG_CL_DATA_TYPE = "m_DataType";

    /**
     * Send state, message state and flag are all INTEGER columns, so they can be matched with
     * numeric equality or range tests.
     */
    public static final String MSG_CL_SEND_STATE = "m_SendState";

    public static final String MSG_CL_MSG_STATE = "m_MsgState";

    public static final String MSG_CL_MSG_FLAG = "m_MsgFlag";

    /**
     * Message body stored as TEXT with no length limit imposed by the schema.
     */
    public static final String MSG_CL_MSG_CONTENT = "m_MsgContent";

    public static final String MSG_CL_ATTACH_NAME = "m_AttachName";

    /**
     * Attachment date is stored as TEXT. Sorting or comparing it is lexical, which follows
     * chronological order only when every value uses one fixed-width format.
     */
    public static final String MSG_CL_ATTACH_DATE = "m_AttachDate";

    /**
     * Declared type LONG contains none of SQLite's affinity keywords, so the column gets NUMERIC
     * affinity. A value such as '2048' is stored as the integer 2048 and compares numerically.
     */
    public static final String MSG_CL_ATTACH_SIZE = "m_AttachSize";

    public static final String MSG_CL_ATTACH_UFL = "m_AttachUFL";

    /**
     * Content type, ex-type and ex-name are COLLATE NOCASE, so matching on them ignores ASCII
     * case.
     */
    public static final String MSG_CL_CONTENT_TYPE = "m_ContentType";

    public static final String MSG_CL_EXTYPE = "m_ExType";

    public static final String MSG_CL_EXNAME = "m_ExName";

    public static final String MSG_CL_ATTACH_LOCAL = "m_AttachLocal";

    public static final String MSG_CL_DATA_PATH = "m_DataPath";

    /**
     * In the CREATE statement the order is receivers, then create time, then ext data. Reads by
     * column position must follow the table order, not the order of these constants.
     */
    public static final String MSG_CL_EXT_DATA = "m_ExtData";

    /**
     * Creation time is TEXT like the attachment date, so ordering by it is lexical string order.
     */
    public static final String MSG_CL_CREATE_TIME = "m_CreateTime";

    public static final String MSG_CL_RECEIVERS = "m_Receivers";

    public static final String MSG_CL_ENSIGN = "m_EnSign";

    /**
     * INTEGER column for the clicked marker. Rows inserted without it hold NULL, because the
     * schema gives no default.
     */
    public static final String MSG_CL_CLICKED = "m_Clicked";

    /**
     * 消息声音长度
     */
    public static final String MSG_CL_TIME_LENGTH = "m_TimeLength";
    //===================================================================
    /**
     * 最近消息表 ID
     */
    public static final String RMSG_CL_ID = "r_ID";
    /**
     * 联系人ID
     */
    public static final String RMSG_CL_CHATER_ID = "r_ChaterId";
    /**
     * 联系人名称
     */
    public static final String RMSG_CL_CHATER_NAME = "r_ChaterName";
    /**
     * 联系人头像
     */
    public static final String RMSG_CL_COVER = "r_Cover";
    /**
     * 聊天类型
     */
    public static final String RMSG_CL_CHAT_TYPE = "r_ChatType";
    /**
     * 消息内容
     */
    public static final String RMSG_CL_MSG_CONTENT = "r_MsgContent";
    /**
     * 未读消息数量
     */
    public static final String RMSG_CL_UNREAD_COUNT = "r_UnReadCount";
    /**
     * 创建时间
     */
    public static final String RMSG_CL_CREATE_TIME = "r_CreateTime";
    /**
     * 接收人
     */
    public static final String RMSG_CL_RECEIVERS = "r_Receivers";
    /**
     * 扩展字段
     */
    public static final String RMSG_CL_EXT_DATA = "r_ExtData";
    /**
     * 消息ID
     */
    public static final String RMSG_CL_MSGID = "r_MsgId";
    /**
     * 是否置顶
     */
    public static final String RMSG_CL_IS_TOP = "r_IsTop";
    /**
     * 草稿
     */
    public static final String RMSG_CL_MSG_DRAFT = "r_MsgDraft";
    /**
     * 消息标签
     */
    public static final String RMSG_CL_MSGFLAG = "r_MsgFlag";
    //===================================================================
	/**
	 * 联系人ID
	 */
	public static final String CONTACT_CL_ID = "c_ID";
	/**
	 * 联系人标识
	 */
	public static final String CONTACT_CL_CHAT_ID = "c_ChatID";
	/**
	 * 消息提醒
	 */
	public static final String CONTACT_CL_REMIND = "c_Remind";
	/**
	 * 阅后即焚
	 */
	public static final String CONTACT_CL_READINGDEL = "c_ReadingDel";
	/**
	 * 密码加密
	 */
	public static final String CONTACT_CL_ENCRYPTION = "c_Encryption";
	/**
	 * 密码
	 */
	public static final String CONTACT_CL_PASSWORD = "c_Password";
	/**
	 * 关系
	 */
	public static final String CONTACT_CL_RELATION = "c_Relation";
	//===================================================================
	/**
	 * 团队ID
	 */
	public static final String TEAM_CL_ID = "t_ID";
	/**
	 * 团队标识
	 */
	public static final String TEAM_CL_TEAM_ID = "t_TeamID";
	/**
	 * 团队名称
	 */
	public static final String TEAM_CL_TEAM_NAME = "t_TeamName";
	/**
	 * 团队图片
	 */
	public static final String TEAM_CL_TEAM_PIC = "t_TeamPic";
	/**
	 * 创建者qd号
	 */
	public static final String TEAM_CL_qd_ID = "t_qdID";
	/**
	 * 团队描述
	 */
	public static final String TEAM_CL_REMARK = "t_Remark";
	/**
	 * 团队创建时间
	 */
	public static final String TEAM_CL_CREATE_TIME = "t_CreateTime";
	/**
	 * 团队修改时间
	 */
	public static final String TEAM_CL_UPDATE_TIME = "t_UpdateTime";
	//===================================================================

	/**
	 * 用户ID
	 */
	public static final String USER_CL_ID = "u_ID";
	/**
	 * 用户标识
	 */
	public static final String USER_CL_USER_ID = "u_UserID";
	/**
	 * 登录名称
	 */
	public static final String USER_CL_LOGIN_NAME = "u_Login_Name";
	/**
	 * 用户昵称
	 */
	public static final String USER_CL_USER_NAME = "u_User_Name";
	/**
	 * 头像
	 */
	public static final String USER_CL_AVATAR = "u_Avatar";
	/**
	 * 性别
	 */
	public static final String USER_CL_SEX = "u_Sex";
	/**
	 * 生日
	 */
	public static final String USER_CL_BIRTHDAY = "u_Birthday";
	/**
	 * 备注
	 */
	public static final String USER_CL_REMARK = "u_Remark";
	/**
	 * 签名
	 */
	public static final String USER_CL_SIGN = "u_Sign";
	/**
	 * 用户创建时间
	 */
	public static final String USER_CL_CREATE_TIME = "u_CreateTime";
	/**
	 * 用户修改时间
	 */
	public static final String USER_CL_UPDATE_TIME = "u_UpdateTime";
	//===================================================================
	/**
	 * 用户关系ID
	 */
	public static final String USER_TEAM_CL_ID = "ut_ID";

	/**
	 * 用户关系登录名称
	 */
	public static final String USER_TEAM_CL_LOGIN_NAME = "ut_LoginName";

	/**
	 * 关系用户ID
	 */
	public static final String USER_TEAM_CL_TALK_ID = "ut_TalkID";
	/**
	 * 用户昵称
	 */
	public static final String USER_TEAM_CL_NICK_NAME = "ut_NickName";
	/**
	 * 成员角色
	 */
	public static final String USER_TEAM_CL_ROLE = "ut_Role";
	/**
	 * 消息提醒
	 */
	public static final String USRE_TEAM_CL_REMIND = "ut_Remind";
	/**
	 * 关系
	 */
	public static final String USER_TEAM_CL_RELATION = "ut_Relation";
	//===================================================================
	/**
	 * 团队文件ID
	 */
	public static final String TEAM_FILE_CL_ID = "tf_ID";
	/**
	 * 文件标识
	 */
	public static final String TEAM_FILE_CL_FILE_ID = "tf_FileID";
	/**
	 * 文件名称
	 */
	public static final String TEAM_FILE_CL_FILE_NAME = "tf_FileName";
	/**
	 * 文件大小
	 */
	public static final String TEAM_FILE_CL_FILE_SIZE = "tf_FileSize";
	/**
	 * 文件本地路径
	 */
	public static final String TEAM_FILE_CL_LOCAL_PATH = "tf_LocalPath";
	/**
	 * 文件网络路径
	 */
	public static final String TEAM_FILE_CL_URL_PATH = "tf_UrlPath";
	/**
	 * 文件类型
	 */
	public static final String TEAM_FILE_CL_FILE_TYPE="tf_FileType";
	/**
	 * 文件后缀名
	 */
	public static final String TEAM_FILE_CL_FILE_SUFFIX="tf_FileSuffix";
	/**
	 * 所属团队
	 */
	public static final String TEAM_FILE_CL_TEAM_ID="tf_TeamId";
	/**
	 * 创建者ID
	 */
	public static final String TEAM_FILE_CL_CREATOR_ID="tf_CreatorId";
	/**
	 * 创建者名称
	 */
	public static final String TEAM_FILE_CL_CREATOR_NAME="tf_CreatorName";
	/**
	 * 创建时间
	 */
	public static final String TEAM_FILE_CL_CREATE_TIME="tf_CreateTime";

	//===================================================================
	/**
	 * 收藏ID
	 */
	public static final String TEAM_COLLECTCL_ID = "cl_ID";

	/**
	 * 内容类型
	 */
	public static final String TEAM_COLLECTCL_TYPE = "cl_ContentType";

	/**
	 *发送内容大小
	 */
	public static final String TEAM_COLLECTCL_SIZE = "cl_ContentSize";

	/**
	 * 创建日期 ，保存时间
	 */
	public static final String TEAM_COLLECTCL_CREATE_DATE = "cl_Dt_Create";

	/**
	 * 大小
	 */
	public static final String TEAM_COLLECTCL_ATTACH_SIZE = "cl_AttachSize";

	/**
	 * 名称
	 */
	public static final String TEAM_COLLECTCL_ATTACH_NAME = "cl_AttachName";

	/**
	 * 本地路径
	 */
	public static final String TEAM_COLLECTCL_ATTACH_LOCAL_PATH = "cl_AttachLocalPath";
	/**
	 * 内容
	 */
	public static final String TEAM_COLLECTCL_CONTENT = "cl_Content";
	/**
	 * 名称
	 */
	public static final String TEAM_COLLECTCL_NAME = "cl_Name";

    /**
     * 语音时长
     */
    public static final String TEAM_COLLECTCL_TIME_LENGTH = "cl_TimeLength";
	//===================================================================
    /**
     * 创建消息表 语句
     */
    private static final String SQL_CREATE_TABLE_MSG = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MSG + " ("
	    + MSG_CL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MSG_CL_MSG_ID + " TEXT, "
        + MSG_CL_SENDER_ID + " TEXT COLLATE NOCASE, " + MSG_CL_SENDER_NAME + " TEXT, "
        + MSG_CL_CHAT_ID + " TEXT COLLATE NOCASE, " + MSG_CL_CHAT_NAME + " TEXT, "
        + MSG_CL_MSG_TYPE + " INTEGER, " + MSG_CL_DATA_TYPE + " INTEGER, "
        + MSG_CL_SEND_STATE + " INTEGER, " + MSG_CL_MSG_STATE + " INTEGER, " + MSG_CL_MSG_FLAG + " INTEGER, "
        + MSG_CL_MSG_CONTENT + " TEXT, " + MSG_CL_ATTACH_NAME + " TEXT, "  + MSG_CL_ATTACH_DATE + " TEXT, "
        + MSG_CL_ATTACH_SIZE + " LONG, " + MSG_CL_ATTACH_UFL + " TEXT, "
        + MSG_CL_CONTENT_TYPE + " TEXT COLLATE NOCASE, " + MSG_CL_EXTYPE + " TEXT COLLATE NOCASE, "
        + MSG_CL_EXNAME + " TEXT COLLATE NOCASE, " + MSG_CL_ATTACH_LOCAL + " TEXT, "
        + MSG_CL_DATA_PATH + " TEXT, "
        + MSG_CL_RECEIVERS + " TEXT,"
        + MSG_CL_CREATE_TIME + " TEXT, "
        + MSG_CL_EXT_DATA + " TEXT, " + MSG_CL_ENSIGN + " TEXT, "
        + MSG_CL_CLICKED + " INTEGER, " + MSG_CL_TIME_LENGTH + " INTEGER );";
    //==================================================================
    /**
     * 创建最近消息表 语句
     */
    private static final String SQL_CREATE_TABLE_RMSG = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_RECENT_MSG + " ("
            + RMSG_CL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RMSG_CL_CHATER_ID + " TEXT, " + RMSG_CL_CHATER_NAME + " TEXT, "
            + RMSG_CL_COVER + " TEXT, " + RMSG_CL_CHAT_TYPE + " INTEGER, "
            + RMSG_CL_MSG_CONTENT + " TEXT, " + RMSG_CL_UNREAD_COUNT + " INTEGER, "
            + RMSG_CL_CREATE_TIME + " TEXT, " + RMSG_CL_RECEIVERS + " TEXT, "
            + RMSG_CL_EXT_DATA + " TEXT, " + RMSG_CL_MSGID + " Text, "
            + RMSG_CL_IS_TOP + " INTEGER, " + RMSG_CL_MSG_DRAFT + " Text, " + RMSG_CL_MSGFLAG + " Text );";
    //==================================================================
    /**
     * 创建联系人表 语句
     */
	private static final String SQL_CREATE_CONTACT_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CONTACT_LIST + " ("
		+ CONTACT_CL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ CONTACT_CL_CHAT_ID + " TEXT, " + CONTACT_CL_REMIND + " INTEGER, "
        + CONTACT_CL_READINGDEL + " INTEGER, " + CONTACT_CL_ENCRYPTION + " INTEGER, "
        + CONTACT_CL_PASSWORD + " TEXT, " + CONTACT_CL_RELATION + " INTEGER );";
    //==================================================================
    /**
     * 创建团队表 语句
     */
	private static final String SQL_CREATE_TEAM_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_TEAM_LIST + " ("
		+ TEAM_CL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ TEAM_CL_TEAM_ID + " TEXT, " + TEAM_CL_TEAM_NAME + " TEXT, "
        + TEAM_CL_TEAM_PIC + " TEXT, " + TEAM_CL_qd_ID + " TEXT, "
        + TEAM_CL_REMARK + " TEXT, " + TEAM_CL_CREATE_TIME + " TEXT, "
        + TEAM_CL_UPDATE_TIME + " TEXT );";
    //==================================================================
    /**
     * 创建用户表 语句
     */
	private static final String SQL_CREATE_USER_LIST = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USER_LIST + " ("
		+ USER_CL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_CL_USER_ID + " TEXT, " + USER_CL_LOGIN_NAME + " TEXT, "
        + USER_CL_USER_NAME + " TEXT, " + USER_CL_AVATAR + " TEXT, " + USER_CL_SEX + " TEXT, "
        + USER_CL_BIRTHDAY + " TEXT, " + USER_CL_REMARK + " TEXT, " + USER_CL_SIGN + " TEXT, "
        + USER_CL_CREATE_TIME + " TEXT, " + USER_CL_UPDATE_TIME + " TEXT );";
	//==================================================================
	/**
	 * 创建用户团队关系表 语句
	 */
	private static final String SQL_CREATE_USER_TEAM = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USER_TEAM + " ("
		+ USER_TEAM_CL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ USER_TEAM_CL_LOGIN_NAME + " TEXT, "
		+ USER_TEAM_CL_TALK_ID + " TEXT, "
		+ USER_TEAM_CL_NICK_NAME + " TEXT, " + USER_TEAM_CL_ROLE + " INTEGER, "
        + USRE_TEAM_CL_REMIND + " INTEGER, " + USER_TEAM_CL_RELATION + " TEXT );";
    //===================================================================
	/**
	 * 创建团队文件表 语句
	 */
	private static final String SQL_CREATE_TEAM_FILE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_TEAM_FILE + " ("
		+ TEAM_FILE_CL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ TEAM_FILE_CL_FILE_ID + " TEXT, " + TEAM_FILE_CL_FILE_NAME + " TEXT, "
        + TEAM_FILE_CL_FILE_SIZE + " TEXT, " + TEAM_FILE_CL_LOCAL_PATH + " TEXT, "
        + TEAM_FILE_CL_URL_PATH + " TEXT, " + TEAM_FILE_CL_FILE_TYPE + " TEXT, "
		+ TEAM_FILE_CL_FILE_SUFFIX + " TEXT, "
		+ TEAM_FILE_CL_TEAM_ID + " TEXT, "
		+ TEAM_FILE_CL_CREATOR_ID + " TEXT, " + TEAM_FILE_CL_CREATOR_NAME + " TEXT, "
        + TEAM_FILE_CL_CREATE_TIME + " TEXT );";

    /**
	 * 删除消息表 语句
     */
	private static final String SQL_DROP_TABLE_MSG = "DROP TABLE IF EXISTS " + TABLE_NAME_MSG;

	/**
	 * 删除最近消息表语句
	 */
	private static final String SQL_DROP_TABLE_RMSG = "DROP TABLE IF EXISTS " + TABLE_NAME_RECENT_MSG;

    /**
	 * 删除联系人表语句
     */
	private static final String SQL_DROP_TABLE_CONTACT_LIST = "DROP TABLE IF EXISTS " + TABLE_NAME_CONTACT_LIST;

    /**
	 * 删除群表语句
     */
	private static final String SQL_DROP_TABLE_TEAM_LIST = "DROP TABLE IF EXISTS " + TABLE_NAME_TEAM_LIST;

    /**
	 * 删除用户表语句
     */
	private static final String SQL_DROP_TABLE_USER_LIST = "DROP TABLE IF EXISTS " + TABLE_NAME_USER_LIST;

	/**
	 * 删除用户关系表语句
	 */
	private static final String SQL_DROP_TABLE_USER_TEAM= "DROP TABLE IF EXISTS " + TABLE_NAME_USER_TEAM;

	/**
	 * 删除团队文件表语句
	 */
	private static final String SQL_DROP_TABLE_TEAM_FILE = "DROP TABLE IF EXISTS " + TABLE_NAME_TEAM_FILE;

	/**
	 * 创建索引
	 */
	private static final String SQL_CREATE_INDEX_MSG = "CREATE INDEX IF NOT EXISTS IDX_MSG ON " + TABLE_NAME_MSG
            + "(" + MSG_CL_MSG_ID + ", " + MSG_CL_SENDER_ID + ", " + MSG_CL_CHAT_ID + ", " + MSG_CL_MSG_TYPE + ");";

	/**
	 * 删除索引
	 */
	private static final String SQL_DROP_INDEX_MSG = "DROP INDEX IF EXISTS IDX_MSG";

	/**
	 * 创建收藏表
	 */
	private static final String SQL_CREATE_LINK_COLLECT = "CREATE TABLE IF NOT EXISTS " + TAB_NAME_LINK_COLLECT + " ("
		+ TEAM_COLLECTCL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ TEAM_COLLECTCL_TYPE + " TEXT, " + TEAM_COLLECTCL_SIZE + " TEXT, "
        + TEAM_COLLECTCL_CREATE_DATE + " TEXT, " + TEAM_COLLECTCL_ATTACH_SIZE + " TEXT, "
        + TEAM_COLLECTCL_ATTACH_NAME + " TEXT, " + TEAM_COLLECTCL_ATTACH_LOCAL_PATH + " TEXT, "
        + TEAM_COLLECTCL_CONTENT + " TEXT,"
        + TEAM_COLLECTCL_NAME +" TEXT,"
        + TEAM_COLLECTCL_TIME_LENGTH + " INTEGER );";

	/**
	 * The name is handed straight to SQLiteOpenHelper as the database file name. DB_NAME is a
	 * pattern with two %s slots that this constructor does not fill, so the caller must pass the
	 * finished name. Passing null for the factory makes queries return the platform's default
	 * cursor.
	 */
	public DBHelper(Context context, String name)
	{
		// SQLiteOpenHelper compares DB_VERSION with the version stored in the file on the first
		// open. A lower stored version leads to onUpgrade. A higher one leads to onDowngrade,
		// which by default throws.
		super(context, name, null, DB_VERSION);
	}

	/**
	 * Runs only when the file has no stored version yet, and onUpgrade also calls it. No table
	 * references another, so the order of the CREATE statements does not matter. IF NOT EXISTS
	 * lets a statement run against a table that already exists without error.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
        // Every table gets an INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite keeps a sqlite_sequence
        // entry per table. Row keys are never reused, even after deletes.
        db.execSQL(SQL_CREATE_TABLE_MSG);
        db.execSQL(SQL_CREATE_TABLE_RMSG);
		db.execSQL(SQL_CREATE_CONTACT_LIST);
		db.execSQL(SQL_CREATE_TEAM_LIST);
		db.execSQL(SQL_CREATE_USER_LIST);
		db.execSQL(SQL_CREATE_USER_TEAM);
		db.execSQL(SQL_CREATE_TEAM_FILE);
		// Runs last. When called from onUpgrade the collect table still exists, so IF NOT EXISTS
		// leaves it and its rows untouched.
		db.execSQL(SQL_CREATE_LINK_COLLECT);
	}

	/**
	 * Neither version argument is read, so every upgrade, for example from 40 to 46, takes the
	 * same destructive path. Messages, recent conversations, contacts, teams, users, memberships
	 * and team files are all deleted and recreated empty. The collect table keeps its rows because
	 * this method never drops it. Raising DB_VERSION therefore clears most local data on each
	 * device.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Dropping a table in SQLite also removes any index built on it, so nothing on the message
		// table outlives this step.
		db.execSQL(SQL_DROP_TABLE_MSG);
		db.execSQL(SQL_DROP_TABLE_RMSG);
		db.execSQL(SQL_DROP_TABLE_CONTACT_LIST);
		db.execSQL(SQL_DROP_TABLE_TEAM_LIST);
		db.execSQL(SQL_DROP_TABLE_USER_LIST);
        db.execSQL(SQL_DROP_TABLE_USER_TEAM);
        db.execSQL(SQL_DROP_TABLE_TEAM_FILE);
		// This runs the collect-table CREATE, not a DROP. The table already exists here, so the
		// statement leaves the table and its rows as they are.
		db.execSQL(SQL_CREATE_LINK_COLLECT);

        // The recent-message table was already dropped a few statements earlier. IF EXISTS lets
        // this second drop complete without raising an error.
        db.execSQL(SQL_DROP_TABLE_RMSG);
		// Rebuilds every dropped table with the current schema. SQLiteOpenHelper runs onUpgrade
		// inside one transaction, so an exception in any statement rolls back the drops and leaves
		// the stored version unchanged.
		onCreate(db);
	}

	/**
	 * The first call may run onCreate or onUpgrade, so schema errors or disk failures surface
	 * here. getWritableDatabase caches its handle, and because close() does nothing, later calls
	 * return that same open database object.
	 */
	public SQLiteDatabase open()
	{
		return getWritableDatabase();
	}

	/**
	 * The managers call close() after every statement while other threads still use the same
	 * connection. The database therefore stays open for the helper's life; SQLiteDatabase is
	 * safe to share between threads.
	 */
	@Override
	public void close()
	{
	}
}
