/*
 * Describes one add-in, filled from name/value attribute pairs by SetAttrib. Recognised attribute
 * names go into typed fields, and numeric ones are parsed from text. Any other attribute is kept
 * in two parallel lists that GetProp searches. The comma-separated FunType value is split into
 * integers, which HaveFunType checks.
 */
package com.garrevo.core.org;

import com.garrevo.base.CStrArray;

import java.util.ArrayList;

public class AddinItem
{
	public int m_nCmdID;
	public String m_strType;

	public int m_nTargetType;
	public int m_nStyle;
	public String m_strName;
	public String m_strImage;
	public String m_strDispName;
	public String m_strDesc;
	public int m_nFlag;
	public int m_nWidth;
	public int m_nHeight;
	public String m_strTarget;
	public String m_strcdp;
	public String m_strcdpVer;
	public String m_strPackageName;
	public String m_strFunType;
	/**
	 * m_asPropName and m_asPropData are parallel: index i of one pairs with index i of the other,
	 * and AddProp appends to both to keep them aligned.
	 */
	public ArrayList<String> m_asPropName;
	public ArrayList<String> m_asPropData;
	public String m_strIcon;	//图标

	public ArrayList<Integer> m_anFunType;
	public boolean m_bUpdateCDPError;	//cdp更新过程中错误

	public AddinItem()
	{
		m_nTargetType = 0;
		m_nStyle = 0;
		m_asPropName = new ArrayList<String>();
		m_asPropData = new ArrayList<String>();
		m_anFunType = new ArrayList<Integer>();
		m_strImage = "";
		m_strTarget = "";
		m_strDispName = "";
		m_strDesc = "";
	}


	public void AddProp(String strName, String strData)
	{
		m_asPropName.add(strName);
		m_asPropData.add(strData);
	}


	/**
	 * Attribute names match case-insensitively; numeric attributes go through Integer.parseInt, so
	 * non-numeric text throws NumberFormatException.
	 */
	public void SetAttrib(String strName, String strData)
	{
		if (strName.equalsIgnoreCase("Name"))
			m_strName = strData;
		else if (strName.equalsIgnoreCase("PackageName"))
			m_strPackageName = strData;
		else if (strName.equalsIgnoreCase("Target"))
			m_strTarget = strData;
		else if (strName.equalsIgnoreCase("Flag"))
			m_nFlag = Integer.parseInt(strData);
		else if (strName.equalsIgnoreCase("DispName"))
			m_strDispName = strData;
		else if (strName.equalsIgnoreCase("Height"))
			m_nHeight = Integer.parseInt(strData);
		else if (strName.equalsIgnoreCase("Width"))
			m_nWidth = Integer.parseInt(strData);
		else if (strName.equalsIgnoreCase("TargetType"))
			m_nTargetType = Integer.parseInt(strData);
		else if (strName.equalsIgnoreCase("Image"))
			m_strImage = strData;
		else if (strName.equalsIgnoreCase("FunType"))
			SetFunType(strData);
		else
		{
			AddProp(strName, strData);

		}
	}

	/**
	 * Case-insensitive lookup; with duplicate names the first added wins, and a missing name
	 * yields an empty string.
	 */
	public String GetProp(String strName)
	{
		int nSize = m_asPropName.size();
		for (int i = 0; i < nSize; i++)
		{
			if (m_asPropName.get(i).equalsIgnoreCase(strName))
				return m_asPropData.get(i);
		}
		return "";
	}

	/**
	 * Appends rather than replaces: "1,3" adds 1 and 3, and a later call with "2" leaves the list
	 * as 1, 3, 2 while m_strFunType holds only "2".
	 */
	public void SetFunType(String strFunType)
	{
		m_strFunType = strFunType;
		CStrArray sa = new CStrArray();
		sa.SplitString(strFunType, ',');
		int nSize = sa.GetSize();
		for (int i = 0; i < nSize; i++)
		{
			m_anFunType.add(Integer.parseInt(sa.GetData(i)));
		}
	}

	public boolean HaveFunType(int nFunType)
	{
		int nSize = m_anFunType.size();
		for (int i = 0; i < nSize; i++)
		{
			// The int argument makes Java unbox the Integer, so this compares values rather than
			// object identity.
			if (m_anFunType.get(i) == nFunType)
				return true;
		}
		return false;
	}
}
