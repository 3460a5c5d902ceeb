/*
 * Keeps in-memory lists of users, groups, views, teams and multi-talk items, with add, lookup and
 * remove operations over them. Lookups scan their list in order, skip null entries and compare IDs
 * without regard to case. Items added through the group, custom-group, team, view and multi-talk
 * adders get m_memberMgr set to this manager, which ViewItem uses to turn stored user IDs back
 * into user objects through getUser. SetUserInfo creates a user the first time a login name is
 * seen and fills it from XML properties. IsFriend walks the friend view's sub-group IDs, resolves
 * each to a group here, and asks that group for the login name.
 */
package com.garrevo.core.org;

import com.garrevo.consant.SdkConst;
import com.garrevo.util.CAtXMLItem;

import java.util.Vector;

public class MemberItemMgr {
    public Vector<IMUmItem> m_vectorUser;// 用户的集合
    public Vector<IMUmItem> m_vectorGroup;// 群组集合
    /**
     * Searched by getViewByID, which returns the first view whose ID matches without regard to
     * case; GetMyFriendView and GetMyTeamView are fixed-ID lookups into this list.
     */
    public Vector<ViewItem> m_vectorView;
    public Vector<IMUmItem> m_vectorTeam;
    public Vector<IMUmItem> m_vectorMTalk;

    public MemberItemMgr() {
        m_vectorUser = new Vector<IMUmItem>();
        m_vectorGroup = new Vector<IMUmItem>();
        m_vectorView = new Vector<ViewItem>();
        m_vectorTeam = new Vector<IMUmItem>();
        m_vectorMTalk = new Vector<IMUmItem>();
    }

    /**
     * getUser is called with bAdd true, so an unknown LoginName appends a new user with an empty
     * name. Each property overwrites its field only when present, so attributes missing from this
     * XML keep earlier values, and m_bInfoLoaded is set either way.
     */
    public void SetUserInfo(CAtXMLItem rootItem) {

        IMUmItem userItem = getUser(rootItem.GetProp("LoginName"), true);
        String strTemp;

        strTemp = rootItem.GetProp("NOTE");
        if (strTemp != null)
            userItem.m_strNote = strTemp;

        strTemp = rootItem.GetProp("MOBILE");
        if (strTemp != null)
            userItem.m_strMobile = strTemp;

        strTemp = rootItem.GetProp("PHONE");
        if (strTemp != null)
            userItem.m_strPhone = strTemp;

        strTemp = rootItem.GetProp("EMAIL");
        if (strTemp != null)
            userItem.m_strEMail = strTemp;

        strTemp = rootItem.GetProp("DEPTINFO");
        if (strTemp != null)
            userItem.m_strDeptInfo = strTemp;

        strTemp = rootItem.GetProp("PIC");
        if (strTemp != null)
            userItem.m_strPic = strTemp;

        strTemp = rootItem.GetProp("NAME");
        if (strTemp != null)
            userItem.m_strName = strTemp;

        // The match above ignores case, so this rewrites the stored ID with the XML's casing: a
        // user stored as "Bob" and matched by "bob" ends up with ID "bob".
        strTemp = rootItem.GetProp("LoginName");
        if (strTemp != null)
            userItem.m_strID = strTemp;

        strTemp = rootItem.GetProp("SEX");
        if (strTemp != null)
            userItem.m_strSex = strTemp;

        userItem.m_bInfoLoaded = true;
    }

    /**
     * Appends without checking for an existing ID; getUser is the path that avoids duplicates.
     */
    public IMUmItem addUserItem(String strID, String strName) {
        IMUmItem umItem = new IMUmItem();
        umItem.m_strID = strID;
        umItem.m_strName = strName;
        m_vectorUser.addElement(umItem);
        return umItem;
    }

    /**
     * Returns the new group's index, which is size minus one after the append. There is no
     * duplicate check, so when IDs repeat, findGroupItem and getGroupByID find the earlier entry.
     */
    public int addGroupItem(String strID, String strName, int nSortLevel) {
        IMUmItem umItem = new IMUmItem();
        umItem.m_nType = SdkConst.HS_ITEMTYPE_GROUP;
        umItem.m_strID = strID;
        umItem.m_strName = strName;
        umItem.m_nSortLevel = nSortLevel;
        umItem.m_memberMgr = this;
        m_vectorGroup.addElement(umItem);
        return m_vectorGroup.size() - 1;
    }

    /**
     * Same as addGroupItem except for the custom-group type; both kinds share m_vectorGroup, so
     * index lookups do not tell them apart.
     */
    public int addCusGroupItem(String strID, String strName, int nSortLevel) {
        IMUmItem group = new IMUmItem();
        group.m_nType = SdkConst.HS_ITEMTYPE_GROUP_CUSTOM;
        group.m_strID = strID;
        group.m_strName = strName;
        group.m_nSortLevel = nSortLevel;
        group.m_memberMgr = this;

        m_vectorGroup.addElement(group);
        return m_vectorGroup.size() - 1;
    }

    /**
     * Acts as an upsert. An existing team keeps its values unless nSortLevel is above zero or
     * strName is non-empty: a team at level 3 called with 0 and "" is returned unchanged. strName
     * must not be null, since equals is called on it.
     */
    public IMUmItem addTeamItem(String strID, String strName, int nSortLevel) {
        IMUmItem item = getTeamItem(strID);
        if (item != null) {
            if (nSortLevel > 0)
                item.m_nSortLevel = nSortLevel;

            if (!strName.equals(""))
                item.m_strName = strName;

            return item;
        }

        IMUmItem umItem = new IMUmItem();
        umItem.m_strID = strID;
        umItem.m_strName = strName;
        umItem.m_nSortLevel = nSortLevel;
        umItem.m_memberMgr = this;
        umItem.m_nType = SdkConst.HS_ITEMTYPE_TEAM;
        m_vectorTeam.addElement(umItem);
        return umItem;
    }

    /**
     * Appends without checking for duplicates; getViewByID returns the first match.
     */
    public ViewItem addViewItem(String strID, String strName, int nViewType, int nSortLevel) {
        ViewItem viewItem = new ViewItem();
        viewItem.m_strID = strID;
        viewItem.m_strName = strName;
        viewItem.m_nType = SdkConst.HS_ITEMTYPE_VIEW;
        viewItem.m_nViewType = nViewType;
        viewItem.m_nSortLevel = nSortLevel;
        viewItem.m_memberMgr = this;
        m_vectorView.addElement(viewItem);
        return viewItem;
    }

    /**
     * The new item is not added to any list here and its m_memberMgr is left unset, so the caller
     * decides where it goes. The given nType replaces the view type that the ViewItem constructor
     * set.
     */
    public MemberItem addMember(int nType, String strName, String strID,
                                int nSortLevel, String strStyle, int nViewType) {
        ViewItem memberItem = new ViewItem();
        memberItem.m_nType = nType;
        memberItem.m_strName = strName;
        memberItem.m_strID = strID;
        memberItem.m_nSortLevel = nSortLevel;
        memberItem.m_strStyle = strStyle;
        memberItem.m_nViewType = nViewType;

        return memberItem;

    }

    /**
     * Returns the first user whose ID matches without regard to case. Otherwise, if bAdd is true,
     * it creates a user with an empty name, and if not, it returns null.
     */
    public IMUmItem getUser(String strID, boolean bAdd) {
        for (int i = 0; i < m_vectorUser.size(); i++) {
            IMUmItem umItem = (IMUmItem) m_vectorUser.elementAt(i);
            if (umItem == null)
                continue;

            if (umItem.m_strID.equalsIgnoreCase(strID))
                return umItem;
        }

        if (bAdd == true)
            return addUserItem(strID, "");
        else
            return null;
    }

    /**
     * Matches on name, not ID, and returns an index or -1. Users created by getUser have the name
     * "", so findUserItem("") returns the first of them.
     */
    public int findUserItem(String strName) {
        for (int i = 0; i < m_vectorUser.size(); i++) {
            IMUmItem umItem = (IMUmItem) m_vectorUser.elementAt(i);
            if (umItem == null)
                continue;

            if (umItem.m_strName.equalsIgnoreCase(strName))
                return i;
        }
        return -1;
    }

    /**
     * Returns the position of the first ID match, which is what getGroupByID uses to index
     * m_vectorGroup.
     */
    public int findGroupItem(String strID) {
        for (int i = 0; i < m_vectorGroup.size(); i++) {
            IMUmItem umItem = (IMUmItem) m_vectorGroup.elementAt(i);
            if (umItem == null)
                continue;

            if (umItem.m_strID.equalsIgnoreCase(strID))
                return i;
        }
        return -1;
    }

    public ViewItem GetMyFriendView() {
        return getViewByID("-1");
    }

    public ViewItem GetMyTeamView() {
        return getViewByID("-3");
    }

    public IMUmItem getGroupByID(String strID) {
        int nPos = findGroupItem(strID);
        if (nPos < 0)
            return null;

        return m_vectorGroup.elementAt(nPos);
    }

    /**
     * Later elements shift down by one, so indices returned earlier by findUserItem no longer
     * point at the same users.
     */
    public void removeUserItem(int nPos) {
        m_vectorUser.removeElementAt(nPos);
    }

    /**
     * Removes only the first element equal to umItem and does nothing if it is absent.
     */
    public void removeUserItem(IMUmItem umItem) {
        m_vectorUser.removeElement(umItem);
    }

    public int getUserCount() {
        return m_vectorUser.size();
    }

    public ViewItem getViewByID(String strID) {
        for (int i = 0; i < m_vectorView.size(); i++) {
            ViewItem viewItem = (ViewItem) m_vectorView.elementAt(i);
            if (viewItem == null)
                continue;

            if (viewItem.m_strID.equalsIgnoreCase(strID))
                return viewItem;
        }
        return null;
    }

    /**
     * No duplicate check. The login name is recorded through SetRecLoginName after the item is
     * already in m_vectorMTalk.
     */
    public IMUmItem addMTalk(String strID, String strName, String loginname) {
        IMUmItem mtalkItem = new IMUmItem();
        mtalkItem.m_strID = strID;
        mtalkItem.m_strName = strName;
        mtalkItem.m_memberMgr = this;
        mtalkItem.m_nType = SdkConst.HS_ITEMTYPE_MTALK;
        m_vectorMTalk.addElement(mtalkItem);
        mtalkItem.SetRecLoginName(loginname);
        return mtalkItem;
    }

    /**
     * Used by addTeamItem to decide between updating an existing team and adding a new one.
     */
    public IMUmItem getTeamItem(String strID) {
        for (int i = 0; i < m_vectorTeam.size(); i++) {
            IMUmItem umItem = (IMUmItem) m_vectorTeam.elementAt(i);
            if (umItem == null)
                continue;

            if (umItem.m_strID.equalsIgnoreCase(strID))
                return umItem;
        }
        return null;
    }

    public IMUmItem getMTalk(String strID) {
        for (int i = 0; i < m_vectorMTalk.size(); i++) {
            IMUmItem mtalkItem = (IMUmItem) m_vectorMTalk.elementAt(i);
            if (mtalkItem == null)
                continue;

            if (mtalkItem.m_strID.equalsIgnoreCase(strID))
                return mtalkItem;
        }
        return null;
    }

    /**
     * Returns false when no friend view is registered. Sub-group IDs with no matching group are
     * skipped, and the first group whose FindSubUser gives a non-negative position returns true.
     */
    public boolean IsFriend(String loginname) {

        ViewItem myfriends = GetMyFriendView();
        if (myfriends == null)
            return false;

        int groupItemCount = myfriends.m_subGroup.size();
        for (int i = 0; i < groupItemCount; i++) {
            String strGroupID = myfriends.m_subGroup.elementAt(i);
            IMUmItem groupItem = getGroupByID(strGroupID);
            if (groupItem == null)
                continue;
            int position = groupItem.FindSubUser(loginname);
            if (position >= 0) {
                return true;
            }

        }
        return false;
    }

}
