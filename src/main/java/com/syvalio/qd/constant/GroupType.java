/*
 * Group type codes held as strings, so callers compare them with equals.
 */
package com.syvalio.qd.constant;

public class GroupType {
    public final static String qd = "1";
    public final static String TEAM = "2";
}
