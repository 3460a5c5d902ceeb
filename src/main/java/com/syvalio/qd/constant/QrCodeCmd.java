/*
 * String command codes; being text, they compare with equals, not ==.
 */
package com.syvalio.qd.constant;

public class QrCodeCmd {

    public final static String ADD_FRIEND = "1";
    public final static String JOIN_TEAM = "2";
}
