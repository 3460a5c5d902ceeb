/*
 * A user or group entry in the organisation tree, extending MemberItem with contact details,
 * status, a message list and lists of child user and group ids. Child user ids come from
 * AddSubUser or SetRecLoginName, are searched and removed by id, and are joined back into text by
 * GetSubUsers. GetSubUsers and getUser resolve ids through the inherited m_memberMgr, so that
 * manager must be set before they are called.
 */
package com.garrevo.core.org;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.garrevo.consant.SdkConst;
import com.garrevo.core.IMMsg;

import java.util.ArrayList;
import java.util.Vector;

public class IMUmItem extends MemberItem {
	public String m_pid;		//所属部门
	public int RelType;

	public ArrayList<IMMsg> m_listMessage;	//消息列表
	public int m_nNewMsg = 0;	//新消息数目
	public String m_strPic;		//图片
	public  Bitmap 	m_bmpFace;					//头像图片信息
	public BaseAdapter m_Adapter;
	public boolean m_bInfoLoaded = false;
	public boolean m_bLoaded = false;

	public String m_strNote = "";
	public int m_nStatus = SdkConst.ONLINESTATUS_NONE;
	public String m_strSex;
	public String m_strMobile;
	public String m_strPhone;
	public String m_strEMail;
	public String m_strDeptInfo;
	public Vector<String> m_subUser;
	public Vector<String> m_subGroup;

	public IMUmItem()
	{
		m_nType = SdkConst.HS_ITEMTYPE_USER;
		m_listMessage = new ArrayList<IMMsg>();
		m_subGroup = new Vector<String>();
		m_subUser = new Vector<String>();
		m_aRecUser = new Vector<MemberItem>();
	}

	/**
	 * Declared after the constructor but still created there, so it is never null on a new item.
	 */
	public Vector<MemberItem> m_aRecUser;

	/**
	 * Expects "id,name;id,name"; any entry without exactly two comma parts is skipped, so
	 * "a,Ann;b" adds only a. Each accepted id goes into both m_aRecUser and m_subUser.
	 */
	public void SetRecLoginName(String strRec)
	{
		String aRec[] = strRec.split(";");
		for (int i = 0; i < aRec.length; i++)
		{
			String aUser[] = aRec[i].split(",");
			if (aUser.length != 2)
				continue;
			MemberItem p = new MemberItem();
			p.m_strID = aUser[0];
			p.m_strName = aUser[1];
			m_aRecUser.add(p);
			m_subUser.add(aUser[0]);
		}
	}

	// 状态码: 1 隐身, 5/7 离开, 6 忙碌, 8 请勿打扰, 其余在线
	public String getUserStatus() {
		switch (m_nStatus) {
		case 1:
			return "Appear offline";
		case 5:
		case 7:
			return "Away";
		case 6:
			return "Busy";
		case 8:
			return "Do not disturb";
		}
		return "Online";
	}


	/**
	 * Returns the index of the first exact match, or -1 when absent.
	 */
	public int FindSubUser(String strLoginName)
	{
		int nSize = m_subUser.size();
		for (int i = 0; i < nSize; i++)
		{
			if (m_subUser.elementAt(i).equals(strLoginName))
				return i;
		}
		return -1;
	}

	public void RemoveSubUser(String strLoginName) {
		// Walks backwards so that removing an element does not shift entries not yet visited;
		// every duplicate of the id is removed.
		for (int i = m_subUser.size() - 1; i >= 0; i--) {
			if (m_subUser.elementAt(i).equals(strLoginName))
				m_subUser.remove(i);
		}

	}

	public void AddSubUser(String id)
	{
		m_subUser.addElement(id);
	}

	public void AddSubGroup(String id)
	{
		m_subGroup.addElement(id);
	}

	/**
	 * Joins with ';' the ids of the sub-users the manager can resolve, skipping the rest: for
	 * stored ids a, x, b with x unknown, the result is "a;b".
	 */
	public String GetSubUsers()
	{
		int nSize = m_subUser.size();
		String strUsers = "";
		for (int i = 0; i < nSize; i++)
		{
			IMUmItem pItem = m_memberMgr.getUser(m_subUser.elementAt(i),false);
			if (pItem == null)
				continue;
			if (strUsers.equals(""))
				strUsers = pItem.m_strID;
			else
			{
				strUsers +=  ";";
				strUsers += pItem.m_strID;
			}
		}
		return strUsers;
	}

	public IMUmItem getUser(String strID, boolean bNew)
	{
		return m_memberMgr.getUser(strID, bNew);
	}


}
