/*
 * Integer flags where 0 means no and 1 means yes.
 */
package com.syvalio.qd.constant;

public class Status {
    public final  static int NO = 0;
    public final  static int YES = 1;
}
