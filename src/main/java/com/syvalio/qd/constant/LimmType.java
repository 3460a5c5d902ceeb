/*
 * Integer type codes numbered 0 to 3 in declaration order.
 */
package com.syvalio.qd.constant;

public class LimmType {
    public final static int SYSTEM = 0;
    public final static int FRIEND = 1;
    public final static int TEAM = 2;
    public final static int MTALK = 3;
}
