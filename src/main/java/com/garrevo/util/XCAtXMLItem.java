/*
 * Carries name/value data both ways. The XCAdXMLMgr parsers fill m_listProp with flat props and
 * m_listProp_l with named nested items, which the getters find by case-insensitive name. Callers
 * fill m_listParam through the setters, and GetXML serializes it with m_strName and m_strType into
 * a Body document. Every list entry is a map keyed "Name" and "Data"; the setters replace the
 * first match in place or append, so first-insertion order is kept.
 */
package com.garrevo.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XCAtXMLItem
{
	public List<Map<String,String>> m_listParam = new ArrayList<Map<String,String>>();			// 该链表存放 发送的参数值 ，key 值为 Name  Data
	public List<Map<String,String>> m_listProp = new ArrayList<Map<String,String>>();			// 该链表存放属性值 ，key 值为 Name  Data
	public List<Map<String,Object>> m_listProp_l = new ArrayList<Map<String,Object>>();			// 该链表存放属性列表 ，key 值为 Name  Data
	
	/**
	 * Keyed by the name exactly as given to SetParamEx, without the trimming m_listParam applies.
	 */
	private Map<String,String> m_mapKeyValue = new HashMap<String, String>();
	
	public String m_strName = "";		// 相当于   <Name> te </Name> 这个
	public String m_strType = "";		//	<Type> </Type>
	
	/**
	 * Matches case-insensitively without trimming Name. A match replaces Data in that existing
	 * map; otherwise a new entry keeps Name's original case, and a null Name throws
	 * NullPointerException.
	 */
	public void SetProp(String Name,String Data) {
		int len = m_listProp.size();
		for(int i = 0;i<len;i++) {
			Map<String,String> map = m_listProp.get(i);
			String name = map.get("Name");
			String data = map.get("Data");
			if(Name.equalsIgnoreCase(name)) {
				map.put("Data", Data);
				return;
			}
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("Name", Name);
		map.put("Data", Data);
		m_listProp.add(map);
	}
	
	/*
	 * 函数功能：设置参数
	 * 参数：strName - 名称
	 * 参数：Data - 数据
	 */
	public void SetParam(String strName, String Data)
	{
		//	判断该参数值是否存在，如果存在则更新，否则添加新值
		int len = m_listParam.size();
		for(int i = 0;i<len;i++) {
			Map<String,String> map = m_listParam.get(i);
			String name = map.get("Name");
			String data = map.get("Data");
			// The lookup trims strName, the same way new entries are stored trimmed.
			if(strName.trim().equalsIgnoreCase(name)) {
				map.put("Data", Data);
				return;
			}
		}
		Map<String,String> map = new HashMap<String, String>();
		// Calling with " Id " and then "id" stores "Id" once and updates it on the second call.
		map.put("Name", strName.trim());
		map.put("Data", Data);
		m_listParam.add(map);
	}
	
	/*
	 * 函数功能：设置参数
	 * 参数：strName - 名称
	 * 参数：strData - 数据
	 */
	public void SetParamEx(String strName, String strData)
	{
		//	添加新值
		SetParam(strName, strData);

		//	保存参数名称和参数值
		m_mapKeyValue.put(strName, strData);
	}
	
	/**
	 * Null and the literal text "null" both become empty, so "a" is stored as <![CDATA[a]]> and
	 * null as <![CDATA[]]>. The name is matched untrimmed, and the wrapped value replaces any
	 * plain value set earlier under the same name.
	 */
	public void SetParamCDATA(String Name,String Data) {
		if(Data==null||Data.equals("null")) {
			Data="";
		}
		Data="<![CDATA["+Data+"]]>";
		int len = m_listParam.size();
		for(int i = 0;i<len;i++) {
			Map<String,String> map = m_listParam.get(i);
			String name = map.get("Name");
			String data = map.get("Data");
			if(Name.equalsIgnoreCase(name)) {
				map.put("Data", Data);
				return;
			}
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("Name", Name);
		map.put("Data", Data);
		m_listParam.add(map);
	}
	
	/*
	 * 函数功能：取得XML
	 * 返回：XML字符串
	 */
	public String GetXML()
	{
		int nParamNum = m_listParam.size();
		
		String strtempData = "";
		String strXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Body><Name>" + m_strName + "</Name>";
		strXML += "<Type>" + m_strType + "</Type>";
		strXML += "<Param>";
		
		for(int i=0; i<nParamNum; i++)
		{
			Map<String,String> map = m_listParam.get(i);
			String name = map.get("Name");
			String data = map.get("Data");
			
			// Names and values are inserted without escaping, so values containing < or & need
			// SetParamCDATA. With m_strName "te", an empty type and param id=5, the result ends
			// <Body><Name>te</Name><Type></Type><Param><id>5</id></Param></Body>.
			strtempData = "<" + name + ">" + data + "</" + name + ">";
			
			strXML += strtempData;
		}
		
		strXML += "</Param>";
		strXML += "</Body>";
		
		return strXML;
	}
	
	/*
	 * 函数功能：取得Prop
	 * 参数：strPropName - 名称
	 * 返回：对应的Data值，没有则返回空串
	 */
	public String GetProp(String strPropName)
	{
		int len = m_listProp.size();
		for(int i = 0;i<len;i++) {
			Map<String,String> map = m_listProp.get(i);
			String name = map.get("Name");
			String data = map.get("Data");
			
			// The query is trimmed but stored names are not; the first case-insensitive match
			// wins, and a missing name gives the empty string.
			if(name.equalsIgnoreCase(strPropName.trim())) {
				return data;
			}
		}

		return "";
	}
	
	public int GetPropInt(String strPropName)
	{
		// -1 stands for missing, empty or unparsable text, so "12" gives 12 while "x" or " 12"
		// give -1, and a stored "-1" looks the same.
		int temp = -1;
		String strTemp = GetProp(strPropName);
		try
		{	
			if(TextUtils.isEmpty(strTemp))
				return temp;
			
			temp = Integer.parseInt(strTemp);
		}
		catch(Exception e){
			
		}
		return temp;
	}
	
	/**
	 * Returns the Data of the first case-insensitive match, which is an XCAtXMLItem when filled by
	 * the parsers. With no match it returns the String "", so callers must check the type before
	 * casting.
	 */
	public Object GetPropl(String strPropName) {
		int ln = m_listProp_l.size();
		// m_listProp_l
		for (int j = 0; j < ln; j++) {
			Map<String, Object> mapl = m_listProp_l.get(j);
			String name = (String) mapl.get("Name");
			if (name.equalsIgnoreCase(strPropName)) {
				return mapl.get("Data");
			}
		}
		return "";
	}

	public XCAtXMLItem GetPropItem(int index, String strPropName) {
		String name = null;
		// index must lie within m_listProp_l or ArrayList.get throws; a name that differs at that
		// index returns null.
		Map<String, Object> mapl = m_listProp_l.get(index);
		name = (String) mapl.get("Name");
		if (name.equalsIgnoreCase(strPropName)) {
			return (XCAtXMLItem) mapl.get("Data");
		}
		return null;
	}
	
	public List<XCAtXMLItem> GetPropList(String Index) {
		int ln = m_listProp_l.size();
		List<XCAtXMLItem> list_prop = new ArrayList<XCAtXMLItem>();
		// Collects every entry whose name matches the trimmed Index, in list order, which for
		// parsed data is document order; no match gives an empty list.
		for (int j = 0; j < ln; j++) {
			Map<String, Object> mapl = m_listProp_l.get(j);
			String name = (String) mapl.get("Name");
			if (name.equalsIgnoreCase(Index.trim())) {
				list_prop.add((XCAtXMLItem) mapl.get("Data"));
			}
		}
		return list_prop;
	}
}
