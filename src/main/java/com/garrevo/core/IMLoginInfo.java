/*
 * Holds the logged-in user's profile, password, access server address and permission flags as
 * public fields that callers read and write directly. Only canUseAvModule derives a value from
 * them.
 */
package com.garrevo.core;

public class IMLoginInfo {

	public String m_strUserID="";			// 用户id
	public String m_strLoginName="";  	// 登录名，即通行证的用户名。
	public String m_strUserName="";		// 用户昵称
	public int m_nSortLevel=10000;			//排序号
	public String m_strPassWord="";		//密码

	public String m_serverID="";				//接入mq的id
	public String m_serverName="";			//接入服务器名称
	public int  m_serverPort=6660;		// 接入tcp服务器端口

	public String m_companyName="";	//所属公司名称
	public boolean m_bEnableWifi=false;

	public String m_strServerTime="";  		// 服务器时间
	public long m_serverMillis= 0; //服务器时间的毫秒数

	public  String m_strNote="";     //个人签名；

	public String m_strRoles = "";//接入服务器角色集合【多角色用逗号分隔，用于区分是不是客服】
	public long m_nIMPower; 				//用户IM功能权限
	public int m_nClientFlag ; 			//c/s/jsp端身份识别码
	public long m_nServerFlag; 			//接入服务器标示字段【可设置不同值用于表示服务器是否为对外客服服务器】1-对外客户服务器
	public String m_strPic = "";         //用户头像地址
	public boolean m_bIsYG = false;
	public String m_strAppName;
	public String m_strAppKey;
	public String m_strAvatar;
	public String m_strAVServer; //音视频服务器地址

	public String m_strUserToken;

	public IMLoginInfo(){
	}


	// 第4位标记是否可使用音视频模块
	public boolean canUseAvModule(){
		// Tests bit 4 of m_nClientFlag: 16 or 48 give true, 15 gives false.
		return (m_nClientFlag & (1 << 4)) == (1 << 4);
	}

	@Override
	public String toString() {
		// Includes the password but leaves out the power and client flags, the app name and key,
		// the avatar, the AV server and the user token.
		return "IMLoginInfo{" +
				"m_strUserID='" + m_strUserID + '\'' +
				", m_strLoginName='" + m_strLoginName + '\'' +
				", m_strUserName='" + m_strUserName + '\'' +
				", m_nSortLevel=" + m_nSortLevel +
				", m_strPassWord='" + m_strPassWord + '\'' +
				", m_serverID='" + m_serverID + '\'' +
				", m_serverName='" + m_serverName + '\'' +
				", m_serverPort=" + m_serverPort +
				", m_companyName='" + m_companyName + '\'' +
				", m_bEnableWifi=" + m_bEnableWifi +
				", m_strServerTime='" + m_strServerTime + '\'' +
				", m_serverMillis=" + m_serverMillis +
				", m_strNote='" + m_strNote + '\'' +
				", m_strRoles='" + m_strRoles + '\'' +
				", m_nServerFlag=" + m_nServerFlag +
				", m_strPic='" + m_strPic + '\'' +
				'}';
	}
}
