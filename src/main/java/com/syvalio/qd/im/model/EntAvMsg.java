/*
 * Plain data holder for a result code plus room, command and creator fields.
 */
package com.syvalio.qd.im.model;

public class EntAvMsg {
    public int nRet;
    public String strRoomID;
    public String strCmdID;
    public String strCreatorLoginName;
    public String strCreatorUserName;
}
