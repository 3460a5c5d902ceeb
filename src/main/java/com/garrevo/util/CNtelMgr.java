/*
 * Turns an XML document into a flat list of CNtelItem records, one for each element below the root
 * that has attributes or text children. parse builds the DOM with external entities replaced by
 * empty input and hands each element child of the root to parseChild. parseChild recurses depth
 * first and adds children to the list before their parent. main runs parse on a sample document,
 * and d is the logging hook used throughout.
 */
package com.garrevo.util;

import com.selrivex.devkit.tool.ToolNumber;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CNtelMgr {
	
	public static void main(String args[]) {
		String data ="<?xml version='1.0' encoding='utf-8'?>\n" +
				"\n" +
				"<NteList>\n" +
				"  <Group Type='Msg' FromServerName='132svr'>\n" +
				"    <Item Name='RMMSG' UmItemID='C6EC69F5C5FDE862DB47E5D2BA9FD8CF' UmItemType='9' Count='25'/>\n" +
				"    <Item MsgIndex='9144455' UmItemID='C6EC69F5C5FDE862DB47E5D2BA9FD8CF' UmItemType='9'><![CDATA[MSG\n" +
				"Account:test20\n" +
				"Charset:UTF-8\n" +
				"Content-Length:2\n" +
				"Content-Type:Text/Text\n" +
				"DataPath:Message/20190822\n" +
				"LoginFlag:2048\n" +
				"MsgID:{C203BC4D-8B3F-4593-9922-626443317A44}\n" +
				"MsgType:7\n" +
				"Receivers:test20,t20;test21,t21\n" +
				"SendDate:2019-08-22 08:50:15\n" +
				"Sender:test20\n" +
				"SenderName:t20\n" +
				"SessionID:0_{D4B1C427F208404B9A0F98B943514DEC}\n" +
				"TalkID:C6EC69F5C5FDE862DB47E5D2BA9FD8CF\n" +
				"TalkName:20dxd \n" +
				"\n" +
				"1d]]></Item>\n" +
				"    <Item MsgIndex='9144554' UmItemID='test21' UmItemType='1'><![CDATA[MSG\n" +
				"account:test21\n" +
				"attachment-count:0\n" +
				"cmdid:8\n" +
				"content-length:1\n" +
				"content-type:Text/Stf;FN=宋体;FS=-13\n" +
				"DataPath:Message/20190826\n" +
				"msgflag:64\n" +
				"msgid:{098B8A40-9F8B-4EB2-88E3-F990B6212794}\n" +
				"msgtype:0\n" +
				"pic:B7417FB3-442B-4242-8555-A253E22CBB02.jpg\n" +
				"receivers:test20\n" +
				"SendDate:2019-08-26 02:26:43\n" +
				"sender:test21\n" +
				"SenderMAC:E0-D5-5E-25-EA-24\n" +
				"sendername:t21\n" +
				"sessionid:0_{42878CA0988A47EB90AB280C5B7FE4BE}\n" +
				"\n" +
				"1]]></Item>\n" +
				"  </Group>\n" +
				"</NteList>\n";
		parse(data);
		
	}
	
	
	/**
	 * The root element itself is not turned into an item; only its element children are walked.
	 */
	public static List<CNtelItem> parse(String xmldata) {
		d("Start Parse...");
		
		List<CNtelItem> list = new ArrayList<CNtelItem>();

		InputStream in = null;
		try {
			in = new ByteArrayInputStream(xmldata.getBytes());
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			dBuilder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Any external entity reference is read as empty input rather than fetched.
					return new InputSource(new StringReader(""));
				}
			});
			// The bytes come from the platform default charset and are decoded by the encoding in
			// the XML declaration.
			Document doc = dBuilder.parse(in);
			
			//获取根节点
			Element rootEle = doc.getDocumentElement();
			d("Root Node Name:"+rootEle.getNodeName());
			
			NodeList nodeList = rootEle.getChildNodes();
			d(rootEle.getNodeName()+"'s Length:"+(nodeList==null?0:nodeList.getLength()));
			for(int i=0;i<nodeList.getLength();i++){
				Node node = nodeList.item(i);
				if(node instanceof Element){
					Element element = (Element)node;
					parseChild(element,list);
				}
						
			}
			
		} catch (Exception e) {
			// Errors are printed, and the items gathered before the failure are still returned.
			e.printStackTrace();
		} finally {
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		d("Parse Finished!");
		return list;	
	}
	
	/**
	 * Attributes create the item. A Text child, CDATA included, creates it if needed and sets its
	 * name to this element's name. Each non-blank text overwrites content, so the last one wins.
	 * In the sample, Group gets its attributes and the name Group, and each Item child is added
	 * before it. The self-closing Item has attributes but no text, so its name and content stay
	 * null.
	 */
	public static void parseChild(Element element,List<CNtelItem> list){
		d("Start Parse Child:"+element.getNodeName());
		CNtelItem ntelItem = null;
		
		if(element.hasAttributes()){
			d(element.getNodeName()+" hasAttributes");
			NamedNodeMap attributes = element.getAttributes();
			ntelItem = new CNtelItem();
			for(int i=0;i<attributes.getLength();i++){
				Node item = attributes.item(i);
				ntelItem.addAttr(item.getNodeName(), item.getNodeValue());
			}
		}
		
		if(element.hasChildNodes()){
			NodeList nodeList = element.getChildNodes();
			for(int i=0;i<nodeList.getLength();i++){
				Node node = nodeList.item(i);
				//Element/Text
				if(node instanceof Element){
					Element elementChild = (Element)node;
					parseChild(elementChild,list);
				}else if(node instanceof Text){
					if(ntelItem==null){
						ntelItem = new CNtelItem();
					}
					ntelItem.setName(node.getParentNode().getNodeName());
					if(node.getNodeValue()!=null&&node.getNodeValue().trim().length()>0){
						ntelItem.setContent(node.getNodeValue());
					}
				}
						
			}	
		}
		
		// Elements with neither attributes nor text children, such as a bare container, add
		// nothing themselves.
		if(ntelItem!=null)
			list.add(ntelItem);
		
		d("Child:"+element.getNodeName()+" Finished!");
	}
	
	//调试输出，已关闭
	public static void d(String msg){
	}
	
	
	/**
	 * Attributes are kept in two parallel lists in document order, with duplicates kept. getAttr
	 * returns the value of the first key matching ignoring case, or "" when absent.
	 */
	public static class CNtelItem{
		private String name;
		private String content;
		private List<String> attrKeyList = new ArrayList<String>();
		private List<String> attrValueList = new ArrayList<String>();
		
		public void addAttr(String key,String value){
			attrKeyList.add(key);
			attrValueList.add(value);
		}
		
		public String getAttr(String key){
			for(int i=0;i<attrKeyList.size();i++){
				if(attrKeyList.get(i).equalsIgnoreCase(key))
					return attrValueList.get(i);
			}		
			return "";
		}
		
		public int getAttrInt(String key){
			return ToolNumber.toInt(getAttr(key));
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getContent() {
			return content;
		}
		
	}
	
}
