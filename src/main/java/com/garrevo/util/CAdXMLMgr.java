/*
 * Parses XML text with the JDK DOM parser, either into a tree kept on the instance or into
 * CAtXMLItem name/data lists. LoadXML stores the document in m_doc and its root in m_root.
 * GetNoteValue, GetAllAttrib and GetAllSubData then copy data from nodes of that tree into
 * caller-supplied parallel lists. The static parsers build a fresh document on each call. ParseXml
 * reads the children of Prop elements and passes nested groups to LoadSubList, while XParseXml
 * reads the root's direct children and passes groups to XLoadSubList.
 */
package com.garrevo.util;

import com.selrivex.devkit.util.TLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CAdXMLMgr {
	public Document 	m_doc 		= null;
	public Node 		m_root 		= null;
	
	/**
	 * Returns true only when the text parses. A null string throws instead of returning false,
	 * because getBytes runs before the try. When parsing throws, m_doc and m_root keep their
	 * earlier values.
	 */
	public boolean LoadXML (String xmldata)
	{
		boolean blRet = false;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		InputStream xmlinputstream = new ByteArrayInputStream(xmldata.getBytes());

		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			m_doc = db.parse(xmlinputstream);
			String strRootName = m_doc.getDocumentElement().getNodeName();
			TLog.d("",strRootName);
					
			// Document order starts at the document element, so item(0) is the root itself even if
			// deeper elements share its name.
			NodeList rootList= m_doc.getElementsByTagName(strRootName); 
			if (rootList.getLength() > 0)
			{
				m_root = rootList.item(0);	
			}
			else
				return false;
			
			blRet = true;
		} catch (Exception e) {
			blRet = false;
		}
		
		return blRet;
	}
	
	
	//功能：取XML结点的数值值（唯一子节点的值）
	public String GetNoteValue(Node note)
	{
		String strRet = "";
		
		// Reads only the first child: <A>x</A> gives x, <A/> gives "", and a first child that is
		// an element gives null.
		Node nodeValue = note.getFirstChild();
		
		if (nodeValue == null)
			return strRet;
		
		strRet = nodeValue.getNodeValue();
		
		return strRet;
	}
	
	
	//功能：获取某结点的所有属性
	public void GetAllAttrib(Node note,ArrayList<String> hsName,ArrayList<String> hsValue)
	{
		// Needs an element, since DOM returns null attributes for other node types. Names and
		// values are appended in pairs, which keeps index i of both lists aligned.
		NamedNodeMap attrlist = note.getAttributes();
		int nLen = attrlist.getLength();
		
		for (int i = 0;i < nLen; i++)
		{ 
			
			Node nodeAttr = attrlist.item(i); 
			String strAttrName = nodeAttr.getNodeName();
			
			hsName.add(strAttrName);
			Node nodeTemp = note.getAttributes().getNamedItem(strAttrName);
			hsValue.add(nodeTemp.getNodeValue());
		}
	}
	

	//功能：获取某结点下所有子结点的名称与值
	public void GetAllSubData(Node node, ArrayList<String> hsName,ArrayList<String> hsValue)
	{
		// All child nodes count, so whitespace between tags adds a "#text" name with "" as its
		// value, because text nodes have no children.
		NodeList nodelist = node.getChildNodes();
		int nLen = nodelist.getLength();
		for (int i = 0; i < nLen; i++)
		{
			Node nodeTemp = nodelist.item(i);
			String strNodeName = nodeTemp.getNodeName();
			hsName.add(strNodeName);
			
			String strValue = GetNoteValue(nodeTemp);
			hsValue.add(strValue);
		}
	}
	
	
	public static void log(String s){
		 TLog.d("", s);
	}
	
	/**
	 * Debug dump only. It logs each child's name, its first child's value, its own value (null for
	 * elements) and its attributes. Errors are printed, not thrown.
	 */
	public static void parsersXml(InputStream input) {
        
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
                db = dbf.newDocumentBuilder();
                Document doc = db.parse(input);
                Element rootElement = doc.getDocumentElement();
                log(rootElement.getNodeName());
                NodeList root = doc.getElementsByTagName(rootElement.getNodeName());
                
                int size1 = root.getLength();
                log("size1="+size1);
                for(int i=0;i<size1;i++){
                	Node node = root.item(i);
                	NodeList nodes = node.getChildNodes();
                	int size2 = nodes.getLength();
                	for(int j=0;j<size2;j++){
                		Node n = nodes.item(j);
                		if(n.hasChildNodes()){
                			TLog.d("",n.getNodeName()+" = "+n.getFirstChild().getNodeValue()+" = "+n.getNodeValue());
                			if(n.hasAttributes()){
                				NamedNodeMap attris = n.getAttributes();
                				int len = attris.getLength();
                				for(int k=0;k<len;k++){
                					Node attr = attris.item(k);
                					String key = attr.getNodeName();
                					String value = n.getAttributes().getNamedItem(key).getNodeValue();
                					TLog.d("",key +" = "+value);
                				}
                			}
                		}
                	}
                }
                
                
                
        } catch (ParserConfigurationException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        } catch (SAXException e) {
                e.printStackTrace();
        }
	}
	
	public static CAtXMLItem ParseXmlString(String xmlstring)
	{
		InputStream xmlinputstream 		= new ByteArrayInputStream(xmlstring.getBytes());
		return ParseXml(xmlinputstream);
	}
	
	/**
	 * Matches the layout GetXML writes, <Body><Prop><Name>v</Name></Prop></Body>, though Prop may
	 * sit at any depth below the root. Errors are printed and the items collected so far are
	 * returned, so the result is never null.
	 */
	public static CAtXMLItem ParseXml(InputStream xmlinputstream)
	{		
		CAtXMLItem xmlItem  			= new  CAtXMLItem();
		Document doc = null;
		DocumentBuilderFactory dbf 		= DocumentBuilderFactory.newInstance();
		
		try {
			DocumentBuilder db 			= dbf.newDocumentBuilder();
			doc 					= db.parse(xmlinputstream);
			Element rootElement 			= doc.getDocumentElement();
			NodeList propList 		= rootElement.getElementsByTagName("Prop");
			
			if(propList.getLength()==0){
				return xmlItem;
			}
			for(int i=0;i<propList.getLength();i++){
				Node propsNode = propList.item(i);
				if(propsNode.getNodeType()==Node.ELEMENT_NODE){
					NodeList nl = propsNode.getChildNodes();
					if(nl.getLength()==0){
						continue;
					}
					int len = nl.getLength();
					
					for(int j=0;j<len;j++){
						
						Node n = nl.item(j);
						String name = n.getNodeName();
						// Skips whitespace text nodes and empty elements, which have no children.
						if(n.getFirstChild()==null){
							continue;
						}
						String data = n.getFirstChild().getNodeValue();	
						// Text and CDATA give a value; an element gives null and is read as a
						// group. An indented group such as <G>\n<R>..</R></G> starts with
						// whitespace text, so it is stored flat with that whitespace as its data.
						if(data != null){
							Map<String,String> mp  	= new HashMap<String, String>();							
							mp.put("Name", name);
							mp.put("Data", data);
							xmlItem.m_listProp.add(mp);						
						}else{
							LoadSubList(xmlItem,n);
						}
					}					
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlItem;
	}
	
	/**
	 * Each element child that has children becomes a sub item, listed in m_listProp_l under
	 * xNodeChild's own name. So <L><R><A>1</A></R><R><A>2</A></R></L> yields two entries named L,
	 * and GetPropList("L") returns both. Only grandchildren whose first child is text are copied.
	 */
	public static void 	LoadSubList(CAtXMLItem xmlItem,Node xNodeChild)
	{
		NodeList nodes = xNodeChild.getChildNodes();
		
		int len = nodes.getLength();
		
		String name = xNodeChild.getNodeName();
		
		for(int i =0;i<len;i++){
			
			CAtXMLItem subItem 	= new CAtXMLItem();
			Node node 			= nodes.item(i);
			if(node.getNodeType()==Node.ELEMENT_NODE)
			{
				NodeList subNodes = node.getChildNodes();
				if(subNodes.getLength()==0){
					continue;
				}
				Map<String,Object> mp = new HashMap<String, Object>();
				mp.put("Name", name);
				mp.put("Data", subItem);		
				xmlItem.m_listProp_l.add(mp);
				
				
				int len2 = subNodes.getLength();
				
				for(int j = 0 ;j<len2;j++){
					Node sNode 		= subNodes.item(j);
					String subName 	= sNode.getNodeName();
					if(sNode.getFirstChild()==null){
						continue;
					}
					String subData 	= sNode.getFirstChild().getNodeValue();
					
					if(subData!=null){
						Map<String,String> mpSub = new HashMap<String, String>();
						mpSub.put("Name", subName);
						mpSub.put("Data", subData);
						subItem.m_listProp.add(mpSub);	
					}
				}
			}
		}
	}
	
	
	//只允许一层的数据格式
	public static  CAtXMLItem XParseXmlString(String xmlstring)
	{
		InputStream xmlinputstream 		= new ByteArrayInputStream(xmlstring.getBytes());
		return XParseXml(xmlinputstream);
	}
	
		
	//只允许一层的数据格式
	private static  CAtXMLItem XParseXml(InputStream xmlinputstream)
	{
		CAtXMLItem xmlItem  			= new  CAtXMLItem();
		Document doc = null;
		DocumentBuilderFactory dbf 		= DocumentBuilderFactory.newInstance();
		
		try {
			DocumentBuilder db 			= dbf.newDocumentBuilder();
			doc 					= db.parse(xmlinputstream);
			Element rootElement 			= doc.getDocumentElement();
			// Unlike ParseXml, this reads only the root's direct children, whatever the root is
			// called.
			NodeList nodes 		= rootElement.getChildNodes();
			
			if(nodes.getLength()==0){
				return xmlItem;
			}
			
			int len = nodes.getLength();
			for(int i=0;i<len;i++){
				Node propsNode = nodes.item(i);
				if(propsNode.getNodeType()==Node.ELEMENT_NODE){
					NodeList nl = propsNode.getChildNodes();
					// One child node means a flat value, so <N>a</N> gives N/a; more than one
					// child node means a group. As a result <G><U>x</U></G> is stored flat with
					// null data, and an empty <A/> matches neither branch and is dropped.
					if(nl.getLength()==1){
						String name = propsNode.getNodeName();
						String data = "";
						if(propsNode.getFirstChild()!=null){
							data = propsNode.getFirstChild().getNodeValue();
						}												
						Map<String,String> mp  	= new HashMap<String, String>();							
						mp.put("Name", name);
						mp.put("Data", data);
						xmlItem.m_listProp.add(mp);		
					}else if(propsNode.getChildNodes().getLength()>1){
						XLoadSubList(xmlItem,propsNode);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlItem;
	}

	/**
	 * Adds a single group named after xNodeChild, holding each element child as a flat entry. An
	 * empty child gets "", and non-element children such as whitespace are ignored.
	 */
	private static void XLoadSubList(CAtXMLItem xmlItem,Node xNodeChild)
	{
		String name= xNodeChild.getNodeName();		
		CAtXMLItem subItem 	= new CAtXMLItem();
		Map<String,Object> mp = new HashMap<String, Object>();
		mp.put("Name", name);
		mp.put("Data", subItem);		
		xmlItem.m_listProp_l.add(mp);
		for(int i=0;i<xNodeChild.getChildNodes().getLength();i++){
			Node sNode 		= xNodeChild.getChildNodes().item(i);
			if(sNode.getNodeType()==Node.ELEMENT_NODE){
				
				String subName 	= sNode.getNodeName();
				String subData 	= "";
				if(sNode.getFirstChild()!=null){
					subData 	= sNode.getFirstChild().getNodeValue();	
				}				
				Map<String,String> mpSub = new HashMap<String, String>();
				mpSub.put("Name", subName);
				mpSub.put("Data", subData);
				subItem.m_listProp.add(mpSub);
			}
		}
	}
	
}
