/*
 * Bit flags for a message's msgflag field; each constant is one distinct bit, so flags are
 * combined with OR and tested with AND against the same constant, as MsgHelper does.
 */
package com.garrevo.base;

/**
 * The 25 constants are declared out of numeric order and cover single bits from 0x2 up to
 * 0x8000000. When choosing a new flag, check by value: 0x1, 0x10000 and 0x20000 are not assigned
 * here.
 */
public class MsgFlag {

	/**
	 * 非服务器转发消息直接由SENDER转到RECEIVER,不需要对方确认.主要用于发呼叫或者通知等
	 */
	public static final int MSGFLAG_SEND_PP = 0x0002;
	/**
	 * 发送消息只对在线用户有效,对该条消息不进行离线保存处理
	 */
	public static final int MSGFLAG_SENDONLY_ONLINE = 0x0004;
	/**
	 * 客户端不保存消息到数据中
	 */
	public static final int MSGFLAG_CLIENT_NOSAVE = 0x0010;
	/**
	 * 文字消息阅读后自动销毁
	 */
	public static final int MSGFLAG_AUTODEL = 0x0020;
	/**
	 * 强制通知栏提醒
	 */
	public static final int MSGFLAG_FORCE_POPUPTIP = 0x0100;
	/**
	 * 消息本地化处理
	 */
	public static final int MSGFLAG_LOCAL_MSG = 0x0200;
	/**
	 * 服务端不保存消息
	 */
	public static final int MSGFLAG_SERVER_NOSAVE = 0x0008;
	/**
	 * 优先在阅读窗口群文件存储
	 */
	public static final int MSGFLAG_SHOWON_READDLG = 0x40000;
	/**
	 * 在群消息中置顶显示，只有置顶消息最先显示，非置顶消息后续显示
	 */
	public static final int MSGFLAG_SHOW_TOP = 0x80000;
	/**
	 * 图片传输消息
	 */
	public static final int MSGFLAG_TRANSIMG = 0x8000;
	/**
	 * 是否发送显示, 消息优先立即显示
	 */
	public static final int MSGFLAG_SHOW_ATONCE = 0x2000;
	/**
	 * 通过中间服务器转换消息发送
	 */
	public static final int MSGFLAG_SENDTO_WEB = 0x1000;
	/**
	 * 用于控制服务器对消息的加密转发功能,扫码之后需要加密的消息，客户端本地进行加密摧毁，客户端无法
	 * 获取到加密用的密文
	 */
	public static final int MSGFLAG_JM_EXT = 0x800;
	/**
	 * 对方不接消息,单机消息发送不检查接收状态
	 */
	public static final int MSGFLAG_NORECCHECK = 0x400;
	/**
	 * 地图类型消息，链接转发服务器消息，通知APP刷新地图
	 */
	public static final int MSGFLAG_MAP = 0x80;
	/**
	 * 绕开历史直接打开
	 */
	public static final int MSGFLAG_OPENNTY = 0x40;
	/**
	 * 通讯转接的消息
	 */
	public static final int MSGFLAG_SWITCH_SENDER = 0x400000;
	/**
	 * 视频通讯邀请消息
	 */
	public static final int MSGFLAG_VIDEO = 0x200000;
	/**
	 * 单语音消息单独存储
	 */
	public static final int MSGFLAG_VOICEFILE = 0x100000;
	/**
	 * 消息接收确认标志
	 */
	public static final int MSGFLAG_CONFIRM = 0x4000;
	/**
	 * 扩音模式消息(手机界面两人对话连续说话模式)
	 */
	public static final int MSGFLAG_ML = 0x8000000;
	/**
	 * 个人添加信息存储,支持服务器题存标识
	 */
	public static final int MSGFLAG_SADDIN = 0x2000000;
	/**
	 * 群信息中添加的标识,支持服务器题存标识
	 */
	public static final int MSGFLAG_CADDIN = 0x1000000;
	/**
	 * @通知标识
	 */
	public static final int MSGFLAG_AT = 0x4000000;
	/**
	 * 供服务器区分交易中心OPS服务器和含有SQLSERVER数据服务器
	 */
	public static final int MSGFLAG_P2P_TOSERVER = 0x800000;

}
