/*
 * Holds parsed or outgoing XML data as ordered lists of maps keyed "Name" and "Data". m_listProp
 * holds flat values, m_listProp_l holds named groups whose Data is another CAtXMLItem, and
 * m_listParam is filled by SetParam. Lookups compare names ignoring case. GetXML writes m_listProp
 * back in the layout that CAdXMLMgr.ParseXml reads.
 */
package com.garrevo.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CAtXMLItem {
	
	public List<Map<String,String>>		m_listParam		= new ArrayList();			
	public List<Map<String,String>>		m_listProp		= new ArrayList();	
	
	public List<Map<String,Object>>		m_listProp_l	= new ArrayList();
	
	public String 		m_strName		= "";	

	/**
	 * Replaces the Data of the first entry whose name matches ignoring case, otherwise appends.
	 * SetProp("ID","2") after SetProp("id","1") leaves one entry, still named id.
	 */
	public void SetProp(String pName,String pData)
	{
		int nSize = m_listProp.size();
		
		for(int i=0;i<nSize;i++){
			Map<String,String> item = m_listProp.get(i);
			String strName 			= item.get("Name");
			String strData			= item.get("Data");
			
			
			if (pName.equalsIgnoreCase(strName)) {
				item.put("Data", pData);
				return;
			}
			
		}		
		
		Map<String,String> ml	= new HashMap<String, String>();
		ml.put("Name", pName);
		ml.put("Data", pData);
		m_listProp.add(ml);
		
	}
	
	
	public void SetParam(String pName,String pData)
	{
		
		int nSize = m_listParam.size();
		
		for(int i=0;i<nSize;i++){
			Map<String,String> item = m_listParam.get(i);
			String strName 			= item.get("Name");
			String strData			= item.get("Data");
			
			
			if (pName.equalsIgnoreCase(strName)) {
				item.put("Data", pData);
				return;
			}
			
		}		
		
		Map<String,String> ml	= new HashMap<String, String>();
		ml.put("Name", pName);
		ml.put("Data", pData);
		m_listParam.add(ml);
	}
	
	
	
	public  String GetXML()
	{
		int nSize = m_listProp.size();
		String strXML = "";
		strXML += "<Body>";
		
		strXML +="<Prop>";
		
		//从List<Map<String,String>> m_listProp中取出所有Name和Data生成xml属性节点
		for(int i=0;i<nSize;i++){			
			Map<String,String> item = m_listProp.get(i);
			String strName 			= item.get("Name");
			String strData			= item.get("Data");
			
			// Data is HTML-escaped and a null becomes the text "null", but names go in unescaped.
			// Data "<5" under Age gives <Age>&lt;5</Age>.
			String strTemp = "<" + strName + ">" + TextUtils.htmlEncode(String.valueOf(strData)) + "</" + strName + ">";
			strXML += strTemp;
		}
		strXML +="</Prop>";
		strXML += "</Body>";
		return strXML;
	}
	
	//得到某属性值
	public String GetProp(String strName)
	{
		int nSize = m_listProp.size();
		
		for(int i=0;i<nSize;i++){
			Map<String,String> item = m_listProp.get(i);			
			String strNameOne 			= item.get("Name");
			String strData			= item.get("Data");
			
			
			if(strNameOne.equalsIgnoreCase(strName)){
				return strData;
			}
			
		}
		
		return "";
	}

	/**
	 * Returns -1 when the value is missing, empty or not an integer, so a stored -1 cannot be told
	 * apart from those cases.
	 */
	public int GetPropInt(String strName)
	{
		String sData = GetProp(strName);

		int nID = -1;

		try{
			if (TextUtils.isEmpty(sData)) {
				return -1;
			}

			nID = Integer.parseInt(sData);
			return nID;
		}catch (Exception e){
			return  -1;
		}
	}

	
	/**
	 * Returns the first matching group's CAtXMLItem, or the string "" when none matches, so the
	 * result's type varies.
	 */
	public Object GetPropl(String strName)
	{
		int nSize = m_listProp_l.size();
		
		for(int i=0;i<nSize;i++){
			
			Map<String,Object > mp = m_listProp_l.get(i);
			
			String name = (String) mp.get("Name");
			
			
			if(name.equalsIgnoreCase(strName)){
				
				return mp.get("Data");
			}			
		}
		
		
		return "";
	}
	
	public List<CAtXMLItem> GetPropList(String strName)
	{
		int idx = m_listProp_l.size();
		
		List<CAtXMLItem > myList	= new ArrayList<CAtXMLItem>();;
		for(int i=0;i<idx;i++){			
			Map<String,Object > mp 	= m_listProp_l.get(i);
			String name 			= (String) mp.get("Name");
			// Only the argument is trimmed, not the stored names. Every matching group is returned
			// in list order, and the list is empty when none match.
			if(name.equalsIgnoreCase(strName.trim())){
				CAtXMLItem item			= (CAtXMLItem) mp.get("Data");
				myList.add(item);
			}
		}
		return myList;
	}
	
}
