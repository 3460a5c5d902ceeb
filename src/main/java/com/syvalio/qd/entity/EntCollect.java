/*
 * Serializable record of one collected item: its type, name, content, sizes, creation time,
 * attachment name and local path, media duration, and the local row id cl_id. DBCollectManager
 * writes these fields as columns of Tab_Link_Collect and rebuilds instances from query rows. Sizes
 * and the creation date are kept as plain strings and never parsed here. The fields are public and
 * also have getters and setters, so either form can be used.
 */
package com.syvalio.qd.entity;

import java.io.Serializable;

/**
 * 收藏信息
 */
@SuppressWarnings("serial")
public class EntCollect implements Serializable {

    /**
     * 本地序列
     */
    public int cl_id;
    /**
     * 收藏类型
     */
    public String collectType;
    /**
     * 收藏名字
     */
    public String name;
    /**
     * 收藏内容大小
     */
    public String contentSize;
    /**
     *  创建时间
     */
    public String createDate;
    /**
     * 附件大小
     */
    public String attachSize;
    /**
     * 附件名字
     */
    public String attachName;
    /**
     * 附件本地路径
     */
    public String localPath;
    /**
     * 收藏的内容
     */
    public String content;
    /**
     * 收藏多媒体的时长
     */
    public int timeLength;

    /**
     * collectType is printed without quotes while the other strings are quoted; null fields appear
     * as the text null.
     */
    @Override
    public String toString() {
        return "EntCollect{" +
                "cl_id=" + cl_id +
                ", collectType=" + collectType +
                ", name='" + name + '\'' +
                ", contentSize='" + contentSize + '\'' +
                ", createDate='" + createDate + '\'' +
                ", attachSize='" + attachSize + '\'' +
                ", attachName='" + attachName + '\'' +
                ", localPath='" + localPath + '\'' +
                ", content='" + content + '\'' +
                ", timeLength=" + timeLength +
                '}';
    }

    /**
     * Leaves cl_id and timeLength at 0 and every string null; DBCollectManager.getCollect starts
     * from this and then sets each field from the cursor.
     */
    public EntCollect() {
    }

    /**
     * Sets every field except cl_id, which stays 0; addCollect does not write cl_id either, so
     * this object carries no row id until it is read back from the database.
     */
    public EntCollect(String collectType, String name, String contentSize, String createDate, String attachSize, String attachName, String localPath, String content, int timeLength) {
        this.collectType = collectType;
        this.name = name;
        this.contentSize = contentSize;
        this.createDate = createDate;
        this.attachSize = attachSize;
        this.attachName = attachName;
        this.localPath = localPath;
        this.content = content;
        this.timeLength = timeLength;
    }

    public int getCl_id() {
        return cl_id;
    }

    /**
     * delCollect matches this value against the cl_ID column, so an item must carry the id it was
     * loaded with for a delete to hit its row.
     */
    public void setCl_id(int cl_id) {
        this.cl_id = cl_id;
    }

    public String getCollectType() {
        return collectType;
    }

    public void setCollectType(String collectType) {
        this.collectType = collectType;
    }

    public String getContentSize() {
        return contentSize;
    }

    public void setContentSize(String contentSize) {
        this.contentSize = contentSize;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getAttachSize() {
        return attachSize;
    }

    public void setAttachSize(String attachSize) {
        this.attachSize = attachSize;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
