package com.syvalio.qd.im.entity;

/**
 * 用户团队关系：一行 Tab_UserTeam（所在团队、昵称、角色、关系）。
 */
public class UserTeam {

    /**
     * 关系ID (ut_TalkID)
     */
    private String teamId;

    /**
     * 登录名称
     */
    private String loginName;

    /**
     * 用户昵称
     */
    private String nikeName;

    /**
     * 关系
     */
    private String relation;

    /**
     * 成员角色
     */
    private int role;

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
