/*
 * Callback contract that receives connection results, errors, incoming commands and messages,
 * batches of offline messages, user status changes and member lists; each method returns nothing.
 */
package com.garrevo.core;

import com.garrevo.core.org.IMUmItem;

import java.util.List;

/**
 * 功能：信息交互数据回调接口
 */
public  interface IQDCallback {

	void OnQDConnect(int nStatus, int nErrorCode, String strExt);
	void OnQDError(int nErrorCode, String strExt);
	void OnQDRecCmd(IMCmd cmd);
	void OnQDOfflineMsg(List<IMMsg> arr);

	void OnQDItemMemberLoaded(int nItemID, String strItemName, String strMember);

	void OnQDChangeUserStatus(String strUserID, int nState);
	void OnQDRecMsg(IMMsg msg);
	void OnLimmCallback(int nCmdid, String strSession, List<IMUmItem> arr, String strExt);
	void OnLimmCallbackNew(int nCmd, String strSession, List<IMUmItem> arr, String strExt);

}
