/*
 * Offline-message bookkeeping for one item type: index range, last shown ID, count.
 */
package com.garrevo.entity;

/**
 * 离线消息
 */
public class OfflineMsg {
    public int umItemType;
    /**
     * 上次退出时的最大id
     */
    public long maxMsgIndex;
    /**
     * 上次退出时的最小id
     */
    public long minMsgIndex;
    /**
     * 最后一条显示的id
     */
    public String lastMsgId;
    /**
     * 离线消息数量
     */
    public int count;

}
