/*
 * Role codes held as bytes: 0 is a common user, and 1 to 4 are creator and manager ranks.
 */
package com.syvalio.qd.constant;

public class UserRole {
    public final static byte COMMON = 0;
    public final static byte qd_CREATOR = 1;
    public final static byte qd_MANAGER = 2;
    public final static byte TEAM_CREATOR = 3;
    public final static byte TEAM_MANAGER = 4;
}
