/*
 * Plain holder for one notice row, filled one setter at a time by whoever reads the list item.
 * Every value, the attachment count included, stays as the text it was read as.
 */
package com.syvalio.qd.im.entity;

/**
 * 公告：CLBDMgr 从 DataList 的一项读出（ID、DBType、Subject、CreatorName、Date、FileCount）。
 */
public class Notice {

    /**
     * 公告ID
     */
    private String id;

    /**
     * 公告类型
     */
    private String dbType;

    /**
     * 标题
     */
    private String title;

    /**
     * 发布人
     */
    private String creator;

    /**
     * 发布时间
     */
    private String createTime;

    /**
     * 附件数量
     */
    private String fileCount;

    public void setId(String id) {
        this.id = id;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * The count is stored as text, for example "2", exactly as read, without parsing.
     */
    public void setFileCount(String fileCount) {
        this.fileCount = fileCount;
    }
}
