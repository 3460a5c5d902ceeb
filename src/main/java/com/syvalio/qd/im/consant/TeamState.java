/*
 * Integer codes 0, 1 and 2 naming the team states NORMAL, KICKED and DISSOLVE.
 */
package com.syvalio.qd.im.consant;

public class TeamState {
    public static final int NORMAL = 0;
    public static final int KICKED = 1;
    public static final int DISSOLVE = 2;
}
