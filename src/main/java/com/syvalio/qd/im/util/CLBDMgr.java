/*
 * Parses an XML string and builds a list of Notice objects from the items under DataList, copying
 * six properties per item. The list is only readable through getNoticeList after LoadXML has run.
 */
package com.syvalio.qd.im.util;

import com.garrevo.util.XCAdXMLMgr;
import com.garrevo.util.XCAtXMLItem;
import com.syvalio.qd.im.entity.Notice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p/>
 * 公司传过来的本地公告
 */
public class CLBDMgr {


    /**
     * null until LoadXML finds at least one DataList item.
     */
    private List<Notice> m_listNotice;


    /**
     * Returns the live list, not a copy, so callers' changes affect this manager.
     */
    public List<Notice> getNoticeList() {
        return m_listNotice;
    }

    /**
     * 解析 XML 中 DataList 的公告列表
     *
     * @param value XML 字符串
     */
    public void LoadXML(String value) {
        List<XCAtXMLItem> list = XCAdXMLMgr.ParseXmlString(value).GetPropList("DataList");
        // A missing or empty DataList leaves m_listNotice untouched, so the previous list, or
        // null, stays visible.
        if (list != null && list.size() > 0) {
            // A fresh list is created on each successful load, so notices from earlier calls are
            // discarded rather than appended.
            m_listNotice = new ArrayList<Notice>();
            Iterator<XCAtXMLItem> it = list.iterator();
            while (it.hasNext()) {
                XCAtXMLItem tmpItem = it.next();

                Notice tmpDtoParam2 = new Notice();
                tmpDtoParam2.setId(tmpItem.GetProp("ID"));
                tmpDtoParam2.setDbType(tmpItem.GetProp("DBType"));
                tmpDtoParam2.setTitle(tmpItem.GetProp("Subject"));
                tmpDtoParam2.setCreator(tmpItem.GetProp("CreatorName"));
                tmpDtoParam2.setCreateTime(tmpItem.GetProp("Date"));
                tmpDtoParam2.setFileCount(tmpItem.GetProp("FileCount"));
                m_listNotice.add(tmpDtoParam2);
            }
        }

    }
}
