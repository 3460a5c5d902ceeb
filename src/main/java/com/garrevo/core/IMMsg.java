/*
 * Models one chat message as public fields that callers set and read directly, with constants for
 * the send state, data type and read state. createMsg builds an outgoing message with a new UUID
 * id in braces, the send time and the sending state, and puts the target in the receiver fields
 * for type 0 or in the group fields for any other type. The other methods classify a message by
 * msgtype or content_type, switch on the encrypt and auto-delete modes, and take the attachment
 * name from a local path. Serializable and Cloneable let whole messages be stored or copied.
 */
package com.garrevo.core;

import android.text.TextUtils;

import com.garrevo.util.CommonUtil;
import com.selrivex.devkit.util.MediaFile;

import java.io.Serializable;
import java.util.UUID;

/**
 * 功能：消息类
 * 适用范围:所有和消息相关
 */
public class IMMsg implements Serializable, Cloneable {
	/**
	 * A fixed stream version keeps stored messages readable after compatible field changes,
	 * because Java then does not compute a value from the shape of the class.
	 */
	private static final long serialVersionUID = 1L;

	public String  account="";           //sender's account
	public String  attachdate="";        //attach file'save time
	public int     attachment_count=0;   //attach file's count
	public String  attachname="";        //attach file'sname,X086.mp3,test.jpg
	public String  attachsize="";        //attach file size
	public String  attachufl="";         //attach file'source link address
	public String  cmdid;
	public int   content_length = 0;    //消息内容的长度
	public String  extype="";            //attach file program save path
	public String  exname="";            //attach file program save name
	public String  content_type="";
	public String  datapath="";          //data path of attach file
	public String  fromserverid ="";  //服务器标识id
	public int msgflag = 0; //消息标记
	public String msgid = ""; //这条消息的唯一id,所有消息都是不同的
	public int msgtype=0; //消息类型,0:  单聊
	public String  pic;               //图片文件名
	public String talkname = ""; //群组名称
	public String talkid = ""; //群组id
	public String receivers = ""; //消息的接受者
	public String  senddate="";           //send date's time
	public String  sender="";            //sender of message
	public String senderip="";
	public String sendermac=""; // 发送者mac地址
	public String sendername=""; //发送者昵称
	public String  sessionid="";         // 信息交互的sessionid
	public String  subject="";           //title at send mail
	public String  content="";           //contents
	public String ensign=""; //消息加密密签
	public String clearId =""; //该条消息的总清空标记(单条删除、全部清空，比对id，id相同才不显示)
	public int timeLength; //发送的语音时长，单位：毫秒。（仅当contentType为音频时，此字段才有效，否则为0）

	public String source_MsgID = ""; //消息转发id

	public String m_strReceiverId="";		//消息接收者id
	public String m_strReceiverName=""; //消息接收者昵称

	public String m_strAttachLocal; // 路径，包含文件名

	public String m_strSenderAvatar;
	public String m_strReceiverAvatar;

	public double m_dLatitude;
	public double m_dLongitude;
	public String m_strAddress;

	@Deprecated
	public int  	m_nDataType=0; 		//1:文本，2：Image，,3,Media 4:文件 5:录像，6:地理位置，7:url
	public int		m_nSendState=0;   	//0,未发送，1发送失败，2发送成功，3 发送中
	public int		m_nReadState=0;		//0:未读取，1：已读

	public String   m_strExtData="";
	/**
	 * isEncryptMode and isAutoDelMode read these booleans, not the bits in msgflag.
	 */
	public boolean   mMsgEncrypt;//消息的加密模式{等同于msgflag加密的2048}
	public boolean   mMsgAutoDel;//消息是否需要自动删除{等同于msgflag自动删除的32}
	public boolean   mEnSignValidated=false;//签名是否校验成功{默认为假,校验后为真}
	public String m_hongBaoTitle;    //红包标题
	public int m_clicked;           //用于判断红包是否被点击 0未领取 1已领取  2已领完
	public long Now;                //获取的钱
	public long Max;                //红包金额

	public String m_sendFriendName;

	public String m_sendFriendId;

	public String m_sendFriendPic;

	/**
	 * Values for m_nSendState; createMsg starts new messages at SEND_STATE_SENDING.
	 */
	public static final byte SEND_STATE_NONE = 0;
	public static final byte SEND_STATE_FAILED = 1;
	public static final byte SEND_STATE_SUCCESS = 2;
	public static final byte SEND_STATE_SENDING = 3;

	public static final byte DATA_TYPE_TEXT = 1;
	public static final byte DATA_TYPE_IMAGE = 2;
	public static final byte DATA_TYPE_MIC = 3;
	public static final byte DATA_TYPE_FILE = 4;
	public static final byte DATA_TYPE_VIDEO = 5;
	public static final byte DATA_TYPE_LOCATION = 6;
	public static final byte DATA_TYPE_URL = 7;

	/**
	 * Values for m_nReadState.
	 */
	public static final byte MSG_STATE_UNREAD = 0;
	public static final byte MSG_STATE_READ = 1;

	@Override
	public String toString() {
		return "IMMsg{" +
				"account='" + account + '\'' +
				", attachdate='" + attachdate + '\'' +
				", attachment_count=" + attachment_count +
				", attachname='" + attachname + '\'' +
				", attachsize='" + attachsize + '\'' +
				", attachufl='" + attachufl + '\'' +
				", cmdid='" + cmdid + '\'' +
				", content_length=" + content_length +
				", extype='" + extype + '\'' +
				", exname='" + exname + '\'' +
				", content_type='" + content_type + '\'' +
				", datapath='" + datapath + '\'' +
				", fromserverid='" + fromserverid + '\'' +
				", msgflag=" + msgflag +
				", msgid='" + msgid + '\'' +
				", msgtype=" + msgtype +
				", pic='" + pic + '\'' +
				", talkname='" + talkname + '\'' +
				", talkid='" + talkid + '\'' +
				", receivers='" + receivers + '\'' +
				", senddate='" + senddate + '\'' +
				", sender='" + sender + '\'' +
				", senderip='" + senderip + '\'' +
				", sendermac='" + sendermac + '\'' +
				", sendername='" + sendername + '\'' +
				", sessionid='" + sessionid + '\'' +
				", subject='" + subject + '\'' +
				", content='" + content + '\'' +
				", ensign='" + ensign + '\'' +
				", clearId='" + clearId + '\'' +
				", timeLength=" + timeLength +
				", source_MsgID='" + source_MsgID + '\'' +
				", m_strReceiverId='" + m_strReceiverId + '\'' +
				", m_strReceiverName='" + m_strReceiverName + '\'' +
				", m_strAttachLocal='" + m_strAttachLocal + '\'' +
				", m_strSenderAvatar='" + m_strSenderAvatar + '\'' +
				", m_strReceiverAvatar='" + m_strReceiverAvatar + '\'' +
				", m_dLatitude=" + m_dLatitude +
				", m_dLongitude=" + m_dLongitude +
				", m_strAddress='" + m_strAddress + '\'' +
				", m_nDataType=" + m_nDataType +
				", m_nSendState=" + m_nSendState +
				", m_nReadState=" + m_nReadState +
				", m_strExtData='" + m_strExtData + '\'' +
				", mMsgEncrypt=" + mMsgEncrypt +
				", mMsgAutoDel=" + mMsgAutoDel +
				", mEnSignValidated=" + mEnSignValidated +
				", m_clicked=" + m_clicked +
				", Now=" + Now +
				", Max=" + Max +
				", m_sendFriendName='" + m_sendFriendName + '\'' +
				", m_sendFriendId='" + m_sendFriendId + '\'' +
				", m_sendFriendPic='" + m_sendFriendPic + '\'' +
				'}';
	}

	public IMMsg() {

	}

	/**
	 * Example: createMsg(0, "text/text", id, name) fills m_strReceiverId and m_strReceiverName and
	 * leaves talkid empty; any non-zero type fills talkid and talkname instead.
	 */
	public static IMMsg createMsg(int nMsgType, String strContentType, String strUserid, String strUsername){
		IMMsg msg = new IMMsg();
		msg.msgid = String.format("{%s}", UUID.randomUUID().toString().toUpperCase());
		msg.msgtype = nMsgType;
		msg.content_type = strContentType;
		if(nMsgType == 0){// 个人消息
			msg.m_strReceiverId = strUserid;
			msg.m_strReceiverName = strUsername;
		}else{// 群组消息
			msg.talkid = strUserid;
			msg.talkname = strUsername;
		}
		msg.senddate = CommonUtil.GetZeroZoneTime();
		msg.m_nSendState = IMMsg.SEND_STATE_SENDING;
		return msg;
	}

	/**
	 * Unlike createMsg, type 0 also copies the user into talkid and talkname, so a single chat
	 * carries the peer in both pairs of fields; earlier values are overwritten.
	 */
	public static void setSendInfo(IMMsg msg, String strUserid, String strUserName, int nMsgType){
		if(nMsgType == 0){// 个人消息
			msg.m_strReceiverId = strUserid;
			msg.m_strReceiverName = strUserName;
			msg.talkid = strUserid;
			msg.talkname = strUserName;
		}else{
			msg.talkid = strUserid;
			msg.talkname = strUserName;
		}
	}

	/**
	 * Uses the same uppercase braced UUID format as createMsg.
	 */
	public void newMsgId(){
		msgid = String.format("{%s}", UUID.randomUUID().toString().toUpperCase());
	}

	/**
	 * Example: receiver id u1 with name N gives u1,N; with an empty receiver id the receivers
	 * string is returned unchanged.
	 */
	public String getReceivers(){
		if(!TextUtils.isEmpty(m_strReceiverId))
			return m_strReceiverId + "," + m_strReceiverName;
		return receivers;
	}

	/**
	 * 功能：判断是否是群组消息
	 * 适用范围: 消息
	 * @return boolean 返回值
	 * 用法：isTeamMsgType()
	 */
	public boolean isTeamMsgType(){
		// Only msgtype 7 returns true, while isSingleMsgType and isCmdMsgType test 0 and 1.
		return msgtype == 7;
	}

	public boolean isSingleMsgType(){
		return msgtype ==0;
	}

	/**
	 * 功能：判断是否是命令消息类型
	 * 适用范围: 消息
	 * @return boolean 返回值
	 * 用法：isCmdMsgType()
	 */
	public boolean isCmdMsgType(){
		return msgtype ==1;
	}

	public String getReceiverId(){
		return m_strReceiverId;
	}

	public String getReceiverName(){
		return m_strReceiverName;
	}

	private boolean isImage(String imgName){
		return MediaFile.isImageFileType(imgName);
	}

	/**
	 * 功能：开启加密模式，和msgflag结合使用,默认未开启
	 * 适用范围: all
	 * 其他: msgflag值+2048
	 */
	public void openEncryptMode() {
		mMsgEncrypt=true;
		// Example: a message already at msgflag 32 becomes 2080 here.
		msgflag+=2048;
	}
	/**
	 * 功能：开启自动删除模式，和msgflag结合使用,默认未开启
	 * 适用范围: all
	 * 其他: msgflag值+32
	 */
	public void openAutoDelMode() {
		mMsgAutoDel=true;
		msgflag+=32;
	}
	/**
	 * 功能：加密模式是否开启、
	 * @return 是否开启
	 * 适用范围: all
	 * 用法：if(isEncryptMode()){
	 *
	 * }
	 */
	public boolean isEncryptMode() {
		return mMsgEncrypt;
	}
	/**
	 * 功能：自动删除是否开启
	 * @return 是否开启
	 * 适用范围: all
	 * 用法：if(isAutoDelMode()){
	 *
	 * }
	 */
	public boolean isAutoDelMode() {
		return mMsgAutoDel;
	}
	/**
	 * 是否是文本消息
	 * @return true--文本消息
	 */
	public boolean isContentTypeText(){
		// Every content-type check compares ignoring case against a fixed string, so a null
		// content_type yields false instead of throwing.
		return "text/text".equalsIgnoreCase(this.content_type);
	}
	/**
	 * 是否是语音消息
	 * @return true--音频消息
	 */
	public boolean isContentTypeVoice(){
		return "voice".equalsIgnoreCase(this.content_type);
	}
	/**
	 * 是否是视频消息
	 * @return true--视频消息
	 */
	public boolean isContentTypeVideo(){
		return "video".equalsIgnoreCase(this.content_type);
	}
	/**
	 * 是否是地图消息
	 * @return true--地图消息
	 */
	public boolean isContentTypeMap(){
		return "map".equalsIgnoreCase(this.content_type);
	}
	/**
	 * 是否是图片消息
	 * @return true--图片消息
	 */
	public boolean isContentTypeImage(){ return "image".equalsIgnoreCase(this.content_type); }
	/**
	 * 是否是文件消息
	 * @return true--文件消息
	 */
	public boolean isContentTypeFile(){
		return "file".equalsIgnoreCase(this.content_type);
	}
	/**
	 * 是否是链接消息
	 * @return true--链接消息
	 */
	public boolean isContentTypeURL(){
		return "text/url".equalsIgnoreCase(this.content_type);
	}
	/**
	 * 是否是扩展消息
	 * @return true--扩展消息
	 */
	public boolean isContentTypeExMsg(){
		return "exmsg".equalsIgnoreCase(this.content_type);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies each field, and every field is a primitive or a String, so the copy
		// can be changed without affecting the original.
		return super.clone();
	}

	/** *
	 * @param strPath 本地路径
	 */
	public void setLocalPath(String strPath){
		this.m_strAttachLocal = strPath;
		// Takes the text after the last slash, so /sdcard/a/b.jpg gives b.jpg. A path without a
		// slash is used whole because lastIndexOf returns -1, and a null path throws
		// NullPointerException.
		this.attachname = strPath.substring(strPath.lastIndexOf("/")+1);
	}
}
