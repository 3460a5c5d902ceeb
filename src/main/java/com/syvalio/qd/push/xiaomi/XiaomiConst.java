/*
 * App id and app key string constants for the xiaomi push package.
 */
package com.syvalio.qd.push.xiaomi;

public class XiaomiConst {
    public static final String AppID = "YOUR_XIAOMI_APP_ID";
    public static final String AppKey = "YOUR_XIAOMI_APP_KEY";
}
