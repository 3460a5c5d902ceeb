/*
 * Groups settings for a symmetric key, deletion on receipt and encryption.
 */
package com.garrevo.entity;

public class MsgConfig {
    /**
     * 对称输入的秘钥
     */
    public String password;
    /**
     * 接受时是否自动删除
     */
    public boolean autoDel;
    public boolean encrypt;
}
