/*
 * Plain carrier for a user's display name, login name and picture.
 */
package com.garrevo.entity;

/**
 * 用于对外的im用户实体类
 */
public class IMUser {
    public String userName;
    public String loginName;
    public String pic;
}
