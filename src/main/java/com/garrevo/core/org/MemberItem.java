/*
 * An organisation-tree node holding ID, name, type, sort level and view fields, plus the manager
 * used to resolve related members.
 */
package com.garrevo.core.org;

import com.garrevo.consant.SdkConst;

/**
 * 组织结构中成员信息。
 */
public class MemberItem {

	public MemberItemMgr m_memberMgr;
	/**
	 * ID
	 */
	public String m_strID = "";

	/**
	 * 姓名
	 */
	public String m_strName = "";

	/**
	 * 类型
	 *
	 */
	public int m_nType = SdkConst.HS_ITEMTYPE_NONE;

	/**
	 * 排序级别
	 */
	public int m_nSortLevel = 0;

	public int m_nViewType;
	public String m_strStyle;

}
