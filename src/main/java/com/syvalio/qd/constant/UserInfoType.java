/*
 * Integer mode codes 0 to 3 that tell view, select, chat and modify apart.
 */
package com.syvalio.qd.constant;

public class UserInfoType {
    public final static int TYPE_TO_VIEW = 0;
    public final static int TYPE_TO_SELECT = 1;
    public final static int TYPE_TO_CHAT = 2;
    public final static int TYPE_TO_MODIFY = 3;

}
