/*
 * Distinct integer request codes from 1 to 14, so a handler comparing values can tell every
 * request apart, plus one string key declared among them.
 */
package com.syvalio.qd.constant;

public class RequestCode {
    public final static int CAMERA = 1;

    public final static int ALBUM = 2;

    public final static int SEND_HB = 3;

    public final static int RQ_LOCATION = 4;
    public final static int RQ_VIDEO_RECORDER = 5;
    /**
     * A String key rather than a code, so it never takes part in the integer comparisons.
     */
    public final static String RQ_VIDEO_FILEPATH = "VIDEO_FILEPATH";

    public final static int USER_INFO = 6;

    public final static int CHAT =7;

    public final static int SCAN_CODE = 8;

    public final static int COMM_INFO = 9;

    public final static int TEAM_INFO = 10;

    public final static int USER_CFG = 11;

    public final static int REGISTER = 12;

    public final static int REQUEST_CODE_PICK_FILE=13;

    public final static int SELECT_USER=14;
}
