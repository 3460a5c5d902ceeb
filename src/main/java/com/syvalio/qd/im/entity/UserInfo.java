package com.syvalio.qd.im.entity;

import com.syvalio.qd.entity.BaseBean;

/**
 * 查找用户 (SHU) 的结果：一个 &lt;User LoginName= Name= Pic=/&gt; 项。
 */
public class UserInfo extends BaseBean {

    /**
     * 登录名称
     */
    private String loginName;

    /**
     * 用户名称
     */
    private String name;

    /**
     * 头像
     */
    private String pic;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
