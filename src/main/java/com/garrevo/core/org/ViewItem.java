/*
 * A view node that extends MemberItem with lists of sub-group, sub-user and sub-team IDs, plus
 * load and display flags. Members are stored as ID strings, not objects. findMember looks up
 * custom groups by exact ID, and looks up users by resolving each stored ID through
 * m_memberMgr.getUser, so m_memberMgr must be set before users are searched.
 */
package com.garrevo.core.org;

import com.garrevo.consant.SdkConst;

import java.util.Vector;

public class ViewItem extends MemberItem {
    // view
    public static int HS_VIEWTYPE_NONE = 0;
    public static int HS_VIEWTYPE_SYS = 1;
    public static int HS_VIEWTYPE_PERSON = 2;
    public static int HS_VIEWTYPE_ONLINE = 3;
    public static int HS_VIEWTYPE_CUSTOM = 4;
    public static int HS_VIEWTYPE_ADDIN = 5;
    public static int HS_VIEWTYPE_RSERVER = 6;
    public static int HS_VIEWTYPE_BULLETIN = 7;
    public static int HS_VIEWTYPE_GROUPS = 8;
    public static int HS_VIEWTYPE_MYLINKS = 9;

    public boolean m_bLoaded;
    public boolean m_bShowedView;
    public boolean m_bSortByState;

    public Vector<String> m_subGroup;// ids
    public Vector<String> m_subUser;
    public Vector<String> m_subTeam;

    public ViewItem() {
        m_nType = SdkConst.HS_ITEMTYPE_VIEW;
        m_nViewType = HS_VIEWTYPE_NONE;
        m_bLoaded = false;
        m_bShowedView = true;
        m_bSortByState = false;

        m_subGroup = new Vector<String>();
        m_subUser = new Vector<String>();
        m_subTeam = new Vector<String>();
    }

    /**
     * Returns a position in the matching ID list. Any other type gives -1, including plain
     * HS_ITEMTYPE_GROUP, although addSubMember also stores those in m_subGroup.
     */
    public int findMember(int type, String id) {
        if (type == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM) {
            return findGroupItem(id);
        } else if (type == SdkConst.HS_ITEMTYPE_USER) {
            return findUserItem(id);
        }
        return -1;
    }

    /**
     * contains compares with equals, so IDs that differ only in case are both kept.
     */
    public void AddTeam(String teamID) {
        if (!m_subTeam.contains(teamID)) {
            m_subTeam.addElement(teamID);
        }
    }

    /**
     * Both group types go into m_subGroup with no duplicate check; other types are ignored.
     */
    public void addSubMember(int nType, String strSubID) {
        if (nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM) {
            m_subGroup.addElement(strSubID);
        } else if (nType == SdkConst.HS_ITEMTYPE_GROUP) {
            m_subGroup.addElement(strSubID);
        } else if (nType == SdkConst.HS_ITEMTYPE_USER) {
            m_subUser.addElement(strSubID);
        }
    }

    /**
     * Removes only the first match, compared without regard to case, and returns at once, so the
     * cached count is never used after a removal.
     */
    public void RemoveSubGroup(String strSubID) {
        int count = m_subGroup.size();
        for (int i = 0; i < count; i++) {
            if (m_subGroup.elementAt(i).equalsIgnoreCase(strSubID)) {
                m_subGroup.remove(i);
                return;
            }
        }
    }

    /**
     * Exact, case-sensitive comparison that also treats two nulls as equal, unlike RemoveSubGroup.
     */
    private int findGroupItem(String strID) {
        String id;
        int count = m_subGroup.size();
        for (int i = 0; i < count; i++) {
            id = m_subGroup.elementAt(i);
            if (strID == id || (strID != null && strID.equals(id))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * getUser matches without regard to case, but the resolved user's m_strID is then compared
     * exactly. Stored IDs with no matching user are skipped.
     */
    private int findUserItem(String strUserItemID) {
        String id;
        int count = m_subUser.size();
        for (int i = 0; i < count; i++) {
            id = m_subUser.elementAt(i);
            IMUmItem userItem = m_memberMgr.getUser(id, false);
            if (userItem != null && userItem.m_strID.equals(strUserItemID)) {
                return i;
            }
        }
        return -1;
    }


}
