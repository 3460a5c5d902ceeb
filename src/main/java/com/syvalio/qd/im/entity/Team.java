package com.syvalio.qd.im.entity;

/**
 * 团队：一行 Tab_TeamList。
 */
public class Team {

    /**
     * 团队标识
     */
    private String teamId;

    /**
     * 团队名称
     */
    private String teamName;

    /**
     * 团队图片
     */
    private String teamPic;

    /**
     * 创建者qd号
     */
    private String qdId;

    /**
     * 团队描述
     */
    private String remark;

    /**
     * 团队创建时间
     */
    private String createTime;

    /**
     * 团队修改时间
     */
    private String updateTime;

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTeamPic(String teamPic) {
        this.teamPic = teamPic;
    }

    public void setqdId(String qdId) {
        this.qdId = qdId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
