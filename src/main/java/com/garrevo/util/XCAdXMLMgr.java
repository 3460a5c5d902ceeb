/*
 * Parses XML text or streams with DOM. It produces either a document kept on the instance or
 * XCAtXMLItem trees. LoadXML sets m_doc and m_root, and the instance helpers then read node names,
 * text and attributes into parallel lists. Each static parser builds its factory through
 * newFactory, parses, and walks a fixed pattern of levels. Text-valued elements become {Name,
 * Data} maps in m_listProp, and nested levels become m_listProp_l entries whose Data is a child
 * XCAtXMLItem. The string entry points strip CRLF and prepend a utf-8 declaration before
 * delegating to the stream versions; failures are printed and whatever item was built so far is
 * returned.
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

public class XCAdXMLMgr
{
	/**
	 * Set by a successful LoadXML; a failed parse throws before the assignment, so the previous
	 * document stays in place.
	 */
	public Document m_doc = null;
	/**
	 * After LoadXML this is the document element, the node callers pass to GetAllAttrib or
	 * GetAllSubData.
	 */
	public Node m_root = null;

	/*********************************** 方法 ***********************************/
	
	/*
	 * 函数功能：创建不加载外部实体的XML解析工厂
	 * 返回：解析工厂
	 */
	private static DocumentBuilderFactory newFactory()
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		
		try
		{
			// Turning off both kinds of external entity keeps the parser from pulling entity
			// content from outside the given text. If the first feature is rejected, the second is
			// never tried and the factory keeps its defaults.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			//	解析器不支持这些特性时保持默认设置
		}
		
		return dbf;
	}
	
	/*
	 * 函数功能：加载XML
	 * 参数：strXML - 要加载的XML字符串
	 * 返回：成功与否
	 */
	public boolean LoadXML(String strXML)
	{
		//	解析字符串
		DocumentBuilderFactory dbf = newFactory();

		ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(strXML.getBytes());
		
		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();

			m_doc = db.parse(localByteArrayInputStream);
			
			String strRoot = m_doc.getDocumentElement().getNodeName();

			TLog.d("",strRoot);
			
			// Searching the document for the root's own tag name returns matches in document
			// order, so item 0 is the root element itself; nested elements sharing that name come
			// after it.
			NodeList nDst = m_doc.getElementsByTagName(strRoot);

			if (nDst.getLength() <= 0)
			{
				return false;
			}

			m_root = nDst.item(0);
		}
		catch (Exception e)
		{
			// Any configuration, I/O or parse failure returns false and leaves m_root as it was.
			return false;
		}

		return true;
	}
	
	/*
	 * 函数功能：取得节点下边的文本内容
	 * 参数：node - 节点
	 * 返回：文本内容
	 */
	public String GetNoteValue(Node node)
	{
		// Only the first child is read. For <A>te</A> that is the text node and gives "te", an
		// element first child gives null from getNodeValue, and a childless node gives the empty
		// string.
		Node txtNode = node.getFirstChild();
		
		if(txtNode == null)
			return "";
		
		String strContent = txtNode.getNodeValue();
		
		return strContent;
	}
	
	/*
	 * 函数功能：获取所有的属性值
	 * 参数：node - 节点
	 * 参数：v - 属性名容器 
	 * 参数：d - 属性值容器
	 */
	public void GetAllAttrib(Node node , ArrayList<String> v , ArrayList<String> d)
	{
		// node should be an element, since DOM gives no attribute map for other node types.
		NamedNodeMap mpAttrib = node.getAttributes();
		
		int nNum = mpAttrib.getLength();
		
		// Names go to v and values to d at the same positions, so v.get(i) pairs with d.get(i);
		// earlier list contents are kept and the new pairs are appended after them.
		for(int i=0; i<nNum; i++)
		{
			String strAttribName = mpAttrib.item(i).getNodeName();
			
			v.add(strAttribName);
			
			String strAttribValue = node.getAttributes().getNamedItem(strAttribName).getNodeValue();
			
			d.add(strAttribValue);
		}
	}
	
	/*
	 * 函数功能：获取所有的子节点数据
	 * 参数：node - 节点
	 * 参数：v - 节点名容器 
	 * 参数：d - 节点值容器
	 */
	public void GetAllSubData(Node node , ArrayList<String> v , ArrayList<String> d)
	{
		// Every child is listed, including whitespace text between tags, which appears under the
		// DOM name "#text" with value "" because a text node has no children.
		NodeList allNode = node.getChildNodes();
		  
    	int nXMLNum = allNode.getLength();
    	
    	for(int i=0; i<nXMLNum; i++)
    	{
    		Node subNode = allNode.item(i);
    		
    		//	取得节点名字
    		String strNodeName = subNode.getNodeName();
    		
    		//	得到节点名
    		v.add(strNodeName);
    		
    		//	取得节点文本值
    		String strNodeVaule = GetNoteValue(subNode);
    		
    		//	得到节点值
    		d.add(strNodeVaule);
    	}
	}

	public static void parsersXml(InputStream inputStream) {
		// 得到一个XML解析工厂
		DocumentBuilderFactory factory = newFactory();

		try {
			// 创建XML解析器
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 解析XML
			Document document = builder.parse(inputStream);
			// 得到根节点
			NodeList rootNodeList = document.getElementsByTagName(document.getDocumentElement().getNodeName());

			// Matches include the root and any nested element with the same name. Children that
			// have children of their own are logged with their first child's value and then their
			// attributes; nothing is returned.
			for (int p = 0; p < rootNodeList.getLength(); p++) {
				Node rootNode = rootNodeList.item(p);// 拿到根节点
				NodeList childNodeList = rootNode.getChildNodes();
				for (int j = 0; j < childNodeList.getLength(); j++) {
					Node childNode = childNodeList.item(j);

					if (childNode.hasChildNodes()) {
						TLog.d("", childNode.getNodeName() + " = " + childNode.getFirstChild().getNodeValue() + " = "
								+ (childNode.getNodeValue()));
						if (childNode.hasAttributes()) {
							NamedNodeMap namedNodeMap = childNode.getAttributes();
							for (int i = 0; i < namedNodeMap.getLength(); i++) {
								TLog.d("", namedNodeMap.item(i).getNodeName() + " = " + childNode.getAttributes()
										.getNamedItem(namedNodeMap.item(i).getNodeName()).getNodeValue());
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			// Failures are only printed, and the method returns after logging whatever was
			// reached.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

	}
	
	public static XCAtXMLItem ParseXmlString(String strXML)
	{
		// Only CRLF pairs are removed; a lone \n and indentation stay and become text nodes in the
		// DOM.
		strXML = strXML.replace("\r\n","");
		
		// The declaration is prepended unconditionally, so strXML must not carry its own. A second
		// declaration makes the parse fail, and ParseXml then returns an empty item.
		strXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + strXML;
		
		InputStream inputStream  = null;
		
		inputStream = new ByteArrayInputStream(strXML.getBytes());
		
		return ParseXml(inputStream);
	}

	/**
	 * Scans every Prop element below the root, at any depth. For each child of Prop, its first
	 * child decides the shape: text gives a flat entry in m_listProp, while an element (value
	 * null) hands the child to LoadSubList. <Prop><Name>te</Name></Prop> yields the single prop
	 * Name=te.
	 */
	public static XCAtXMLItem ParseXml(InputStream inputStream) {
		XCAtXMLItem xmlItem = new XCAtXMLItem();
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document document = null;
		try {
			// 得到一个XML解析工厂
			factory = newFactory();
			// 创建XML解析器
			builder = factory.newDocumentBuilder();
			// 解析XML
			document = builder.parse(inputStream);
			// 得到根节点
			Element rootNode = document.getDocumentElement();
			// 获得到Prop节点
			NodeList propNodeList = rootNode.getElementsByTagName("Prop");
			if (propNodeList.getLength() != 0) {
				// 循环拿到Prop节点
				for (int k = 0; k < propNodeList.getLength(); k++) {
					// 拿到protyNode节点
					Node protyNode = propNodeList.item(k);
					// 拿到节点类型
					if (protyNode.getNodeType() == Node.ELEMENT_NODE) {
						// 获取protyNode的所有子节点
						NodeList protyElement = protyNode.getChildNodes();
						// 不为空
						if (protyElement.getLength() != 0) {
							// 循环得到protyElement的孩子节点
							for (int m = 0, il = protyElement.getLength(); m < il; m++) {
								Node attribute = protyElement.item(m);
								String name = attribute.getNodeName();
								// Children without a child of their own, such as whitespace
								// between tags or empty elements, are dropped. A child whose first
								// node is whitespace text followed by elements is stored as a flat
								// prop with that whitespace as its data.
								if (attribute.getFirstChild() != null) {
									String data = attribute.getFirstChild().getNodeValue();
									if (data != null) {
										// Listprop
										Map<String, String> mapl = new HashMap<String, String>();
										mapl.put("Name", name);
										mapl.put("Data", data);
										xmlItem.m_listProp.add(mapl);
									} else {
										// ListProp_l
										LoadSubList(xmlItem, attribute);
									}

								}
							}
						}

					}
				}
			}

			return xmlItem;

		} catch (Exception e) {
			// Exceptions are only printed; the caller gets the item filled up to the failure,
			// which is empty when the parse itself fails.
			e.printStackTrace();
		}
		return xmlItem;
	}
	
	/**
	 * Reads exactly two levels below the root. Each root child that has children becomes one
	 * m_listProp_l entry named after it, whose Data item collects the text-valued grandchildren.
	 * <R><Row><A>1</A></Row><Row><A>2</A></Row></R> yields two "Row" entries for
	 * GetPropList("Row").
	 */
	public static XCAtXMLItem ParseStairListXml(InputStream inputStream) {
		XCAtXMLItem xmlItem = new XCAtXMLItem();
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document document = null;
		try {
			// 得到一个XML解析工厂
			factory = newFactory();
			// 创建XML解析器
			builder = factory.newDocumentBuilder();
			// 解析XML
			document = builder.parse(inputStream);
			// 得到根节点
			Element rootNode = document.getDocumentElement();
			// 获得到根节点下的子节点s
			NodeList rootNodeList = rootNode.getChildNodes();
			if (rootNodeList.getLength() != 0) {
				// 循环拿到rootNodeList节点
				for (int k = 0; k < rootNodeList.getLength(); k++) {
					// 拿到rootNode1节点
					Node rootNode1 = rootNodeList.item(k);
					String info_sttirst = rootNode1.getNodeName();
						// 获取rootNode1的所有子节点
						NodeList protyElement = rootNode1.getChildNodes();
						// 不为空
						if (protyElement.getLength() != 0) {
							XCAtXMLItem xmlItem1 = new XCAtXMLItem();		// xmlItem1  保存属性List
							Map<String, Object> mapl = new HashMap<String, Object>();
							mapl.put("Name", info_sttirst);
							mapl.put("Data", xmlItem1);
							// The entry is added before its grandchildren are read, so a child
							// whose grandchildren carry no text still yields an entry holding an
							// empty item.
							xmlItem.m_listProp_l.add(mapl);					// xmlItem    嵌套  xmlItem1
							// 循环得到protyElement的孩子节点
							for (int m = 0; m < protyElement.getLength(); m++) {
								Node attribute = protyElement.item(m);
								String name = attribute.getNodeName();	// 得到属性名
								if (attribute.getFirstChild() != null) {
									String data = attribute.getFirstChild().getNodeValue();	// 得到属性值
									// A grandchild whose first child is an element has null data
									// and is skipped; nothing deeper than this level is read.
									if (data != null) {
										// Listprop
										Map<String, String> map = new HashMap<String, String>();
										map.put("Name", name);
										map.put("Data", data);
										xmlItem1.m_listProp.add(map);		// 保存到xmlItem1 的Listprop中
									} 
								}
							}
						}
				}
			}

			return xmlItem;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlItem;
	}
	
	/**
	 * For each element child of node that has children, appends a new m_listProp_l entry to
	 * xmlItem named after node itself. <List><Item><A>1</A></Item><Item><A>2</A></Item></List>
	 * therefore adds two "List" entries holding A=1 and A=2.
	 */
	public static void LoadSubList(XCAtXMLItem xmlItem , Node node) {

		NodeList protyElement = node.getChildNodes();
		int i, l;
		for (i = 0, l = protyElement.getLength(); i < l; i++) {
			Node item = protyElement.item(i);
			// 拿到节点类型
			if (item.getNodeType() == Node.ELEMENT_NODE) {
				NodeList item_child = item.getChildNodes();
				if (item_child.getLength() != 0) {
					XCAtXMLItem xmlItem_sub = new XCAtXMLItem();		// xmlItem_sub  保存属性List
					Map<String, Object> mapl = new HashMap<String, Object>();
					String name_ = node.getNodeName();  // 得到节点名
					mapl.put("Name", name_);				
					mapl.put("Data", xmlItem_sub);
					xmlItem.m_listProp_l.add(mapl);			// xmlItem 含有属性和属性列表List 方法{xmlItem_sub}
					// 循环得到protyElement的孩子节点
					for (int m = 0, ml = item_child.getLength(); m < ml; m++) {
						Node attribute = item_child.item(m);
						String name = attribute.getNodeName();
						if (attribute.getFirstChild() != null) {
							String data = attribute.getFirstChild().getNodeValue();
							// A text first child becomes a prop of the sub-item, while an element
							// first child recurses with the sub-item as target. XML nesting thus
							// maps to nested items with no fixed depth limit.
							if (data != null) {
								// Listprop
								Map<String, String> map = new HashMap<String, String>();
								map.put("Name", name);
								map.put("Data", data);
								xmlItem_sub.m_listProp.add(map);	// 保存到xmlItem_sub
							} else {
								// ListProp_l
								LoadSubList(xmlItem_sub, attribute);
							}
						}

					}
				}
			}
		}
	}
	
	/**
	 * Same CRLF stripping and declaration prefix as ParseXmlString, so the same rule against an
	 * existing declaration holds; parsing goes to XParseXml.
	 */
	public static XCAtXMLItem XParseXmlString(String strXML)
	{
		strXML = strXML.replace("\r\n","");
		
		strXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + strXML;
		
		InputStream inputStream  = null;
		
		inputStream = new ByteArrayInputStream(strXML.getBytes());
		
		return XParseXml(inputStream);
	}


	/**
	 * Each element under a child of Prop adds an entry named after that child, holding only the
	 * node's attributes. <Prop><Users><U id="1"/><U id="2"/></Users></Prop> gives two "Users"
	 * entries.
	 */
	public static XCAtXMLItem XParseXml(InputStream inputStream) {
		XCAtXMLItem xmlItem = new XCAtXMLItem();
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document document = null;
		try {
			// 得到一个XML解析工厂
			factory = newFactory();
			// 创建XML解析器
			builder = factory.newDocumentBuilder();
			// 解析XML
			document = builder.parse(inputStream);
			// 得到根节点
			Element rootNode = document.getDocumentElement();
			// 获得到Prop节点
			NodeList propNodeList = rootNode.getElementsByTagName("Prop");
			if (propNodeList.getLength() != 0) {
				// 循环拿到Prop节点
				for (int k = 0; k < propNodeList.getLength(); k++) {
					// 拿到protyNode节点
					Node protyNode = propNodeList.item(k);
					// 拿到节点类型
					if (protyNode.getNodeType() == Node.ELEMENT_NODE) {
						// 获取protyNode的所有子节点
						NodeList node_L1 = protyNode.getChildNodes();
						// 不为空
						if (node_L1.getLength() != 0) {
							// 循环得到protyNode的孩子节点
							String childname = null;
							// Each child of Prop is scanned whatever its node type; text children
							// have no children, so nodeL2 is empty and they add nothing.
							int il=node_L1.getLength();
							for (int m = 0; m < il; m++) {
								Node childnode = node_L1.item(m);
								childname = childnode.getNodeName();
								NodeList nodeL2 = childnode.getChildNodes();
								for(int i=0;i<nodeL2.getLength();i++) {
									Node l2 = nodeL2.item(i);
									// Text and other non-element nodes have no attributes and are skipped.
									if (l2.getNodeType() != Node.ELEMENT_NODE) {
										continue;
									}
									// ListProp_l
									XCAtXMLItem xmlItem_sub = new XCAtXMLItem();
									Map<String, Object> mapl = new HashMap<String, Object>();
									mapl.put("Name", childname);
									mapl.put("Data", xmlItem_sub);
									// The entry is created before attributes are read, so an
									// element with no attributes still adds an entry with an empty
									// item.
									xmlItem.m_listProp_l.add(mapl);
									NamedNodeMap attrs = l2.getAttributes();
									if(attrs.getLength()!=0) {
										for(int j=0; j<attrs.getLength();j++) {
											Node attribute = attrs.item(j);
											String name = attribute.getNodeName();
											// Values come from the attribute nodes with entity
											// references already resolved by the parser; their
											// order follows the NamedNodeMap.
											String data = attribute.getNodeValue();
											// Listprop
											Map<String, String> map = new HashMap<String, String>();
											map.put("Name", name);
											map.put("Data", data);
											xmlItem_sub.m_listProp.add(map);
										}
									}
								}
								
							}
						}

					}
				}
			}

			return xmlItem;

		} catch (Exception e) {
			// As in ParseXml, a failure returns whatever entries were added before it.
			e.printStackTrace();
		}
		return xmlItem;
	}

}
