/*
 * Search mode codes 0 to 4, declared as byte so each fits a byte field.
 */
package com.syvalio.qd.constant;

public class SearchUserType {
    public final static byte ADD_FRIEND = 0;
    public final static byte TEAM_ADD = 1;
    public final static byte TEAM_REMOVE = 2;
    public final static byte qd_MANAGER_ADD = 3;
    public final static byte TEAM_MANAGER_ADD = 4;

}
