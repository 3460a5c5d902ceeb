/*
 * Ordered list of strings backed by a Vector, with a splitter that fills it from a delimited
 * string.
 */
package com.garrevo.base;

import java.util.Vector;

public class CStrArray {
    public Vector<String> m_vec = new Vector<>();

    public CStrArray() {
        Empty();
    }

    //置空
    public void Empty() {
        m_vec.removeAllElements();
    }

    //获取长度
    public int GetSize() {
        return m_vec.size();
    }

    //添加数据流
    public void AddData(String str) {
        m_vec.addElement(str);
    }
    //获取当前数据流
    public String GetData(int index) {
        // Returns an empty string for an index at or past the end; a negative index still reaches
        // elementAt and throws.
        if (index >= m_vec.size())
        {
            return "";
        }
        return m_vec.elementAt(index);
    }
    //分裂数据流
    public void SplitString(String strSource, char cSplit) {
        // Clears the list first; e.g. "a,b,,c" split on ',' gives a, b, an empty item and c, a
        // trailing separator gives a final empty item, and text without the separator gives one
        // item.
        Empty();

        while (true)
        {
            int nIndex = strSource.indexOf(cSplit);
            if (nIndex < 0)
                break;

            String str = strSource.substring(0, nIndex);
            AddData(str);

            strSource = strSource.substring(nIndex + 1);
            strSource.trim();
        }
        AddData(strSource);
    }
}
