/*
 * Integer event codes shared across the app, one name per value. Every value here is distinct, so
 * code that compares or switches on a value never confuses two events. Values mostly rise by one
 * in declaration order from 0, but a few are declared out of order and one sits far above the
 * rest, so position in the class says nothing about the value.
 */
package com.syvalio.qd.constant;

public class EventConst {
    /**
     * Numbering starts at 0 and rises by one per line through 75; a new code must take a value
     * that no constant here already uses.
     */
    public static final int EVENT_REFRESH_DATA = 0;
    public static final int EVENT_LOAD_MORE_DATA = 1;

    public static final int EVENT_SET_PRESENTATION = 2;
    public static final int EVENT_PROFILE_END_REFRESH = 3;
    public static final int EVENT_PROFILE_END_LOAD_MORE = 4;
    public static final int EVENT_CONTACT_END_REFRESH = 5;
    public static final int EVENT_REFRESH_CHAT_MSG=6;//新的消息
    public static final int EVENT_LOAD_RECENT_MSG=7;
    public static final int EVENT_IM_LOGIN_SUCCESS=8;
    public static final int EVENT_IM_LOGIN_FAILED=9;
    public static final int EVENT_CLOSE_SELF=10;
    public static final int EVENT_REFRESH_MOMENT_LIST=11;
    public static final int EVENT_MAIN_PAGE_BUDGE=12;
    public static final int EVENT_REFRESH_COMPANY_INFO=13;
    public static final int EVENT_CATEGORY_C_SELECTED = 14;
    public static final int EVENT_ON_PRODUCT_ADDED = 15;
    public static final int EVENT_ON_REGISTER_FINISH = 16;
    public static final int EVENT_ON_COMPANY_DETAIL_INFO_MODIFIED = 17;
    public static final int EVENT_ON_COMPANY_ADDRESS_MODIFIED = 18;
    public static final int EVENT_ON_PERSONAL_INFO_MODIFIED = 19;
    public static final int EVENT_ON_COMMENT_RANKING_FINISHED = 20;
    public static final int EVENT_ON_SCAN_QR_CODE = 21;
    public static final int EVENT_ON_PRODUCT_MODIFY_FINISHED = 22;
    public static final int EVENT_ON_EMAIL_MODIFY_FINISHED = 23;
    public static final int EVENT_ON_EMAIL_MODIFIED = 24;
    public static final int EVENT_ON_UNBLOCK_CONTACT_FINISHED = 25;
    public static final int EVENT_UNBLOCK_CONTACT = 26;
    public static final int EVENT_ON_PRESENTATION_LOADED = 27;
    public static final int EVENT_HOME_GUIDE_STEP_3 = 28;
    public static final int EVENT_HOME_GUIDE_STEP_4=29;
    public static final int EVENT_ON_ADD_TO_CHAT_FINISHED = 30;
    public static final int EVENT_ON_RECEIVE_NEW_MESSAGE = 31;
    public static final int EVENT_ON_RECEIVE_MESSAGE_NOTIFY = 32;
    public static final int EVENT_IM_CONNECT_ERROR = 33;
    public static final int EVENT_ON_MESSAGE_SEND_FAILED = 34;
    public static final int EVENT_ON_MESSAGE_SEND_SUCCESS = 35;
    public static final int EVENT_ON_GROUP_CHAT_EDIT_FINISHED = 36;
    public static final int EVENT_PEDING_REQ_LIST_NONE = 37;
    public static final int EVENT_PEDING_REQ_LIST_MORE = 38;
    public static final int EVENT_LINKED_IN_REGISTER_FINISHED = 39;
    public static final int EVENT_CHECK_IN = 40;
    public static final int EVENT_LINKED_REGISTER_BACK = 41;
    public static final int EVENT_LINKED_IN_LOGIN = 42;
    public static final int EVENT_EDIT_GROUP_MEMBER_DONE = 43;
    public static final int EVENT_PROVIDER_SERVICE_NEXT_CLICKED = 44;
    public static final int EVENT_PROVIDER_SERVICE_SELECTED = 45;
    public static final int EVENT_SERVICE_ADDED = 46;
    public static final int EVENT_COMPANY_GROUP_ADDED = 47;
    public static final int EVENT_LIMIT_FRIEND_SELECTED = 48;
    public static final int EVENT_MESSAGE_UPDATE_TIME = 49;
    public static final int EVENT_WECHAT_LOGIN = 50;
    public static final int EVENT_TO_DO_LOGIN = 51;
    public static final int EVENT_WECHAT_LOGIN_FAILED = 52;
    public static final int EVENT_WECHAT_REGISTER_FINISHED = 53;
    public static final int EVENT_LINKIN_REGISTER_FINISHED = 54;
    public static final int EVENT_SIGN_SUCCESS = 55;
    public static final int EVENT_CREATE_TEAM_SUCCESS = 56;
    public static final int EVENT_ADD_DEVELOPER_SUCCESS = 57;
    public static final int EVENT_ADD_COMM_ADMIN_SUCCESS = 58;
    public static final int EVENT_ADD_TEAM = 59;
    public static final int EVENT_ADD_COMM_SUCCESS = 60;
    public static final int EVENT_ADD_TEAM_USER = 61;

    public static final int EVENT_ADD_GRETTING_SUCCESS = 62;

    /**
     * Constants without the EVENT_ prefix, such as this one, draw from the same number sequence
     * and must not reuse an EVENT_ value.
     */
    public static final int SEARCH_RESULT = 63;

    public static final int EVENT_NEW_FRIEND = 64;

    public static final int EVENT_FRIEND_ADDED = 65;

    public static final int EVENT_LOGIN_OUT = 66;

    public static final int EVENT_RECV_OFFLINE_MSG = 67;

    public static final int EVENT_RNM = 68;

    public static final int EVENT_DELETE_TEAM_USER = 69;

    public static final int EVENT_MODIFY_PWD = 70;

    public static final int EVENT_KICK_OUT = 71;

    public static final int EVENT_SIGN_OUT = 72;

    public static final int EVENT_REFRESH_SESSION_LIST= 73;

    public static final int EVENT_REFRESH_UNREAD_MSG= 74;

    public static final int EVENT_NEW_DISCOVERY= 75;

    /**
     * The value 123 is declared here, between 75 and 76; only the value matters, not where it is
     * declared.
     */
    public static final int EVENT_UPDATE_TEAM_SUCCESS= 123;

    public static final int EVENT_ADD_USER_LOG= 76;

    public static final int EVENT_UPDATE_COMM_SUCCESS= 77;

    public static final int DELETE_TEAM= 78;

    public static final int DISSOLVE_qd= 79;

    public static final int REFRESH_CONTACT_LIST= 80;

    public static final int REFRESH_qd= 81;

    public static final int REFRESH_MESSAGE_LIST= 82;

    public static final int APP_VERSION= 83;

    public static final int EVENT_ADD_TEAM_ADMIN_SUCCESS= 84;

    public static final int SHARE_SUCCESS= 85;

    public static final int EVENT_SCREEN_SHOT= 86;

    public static final int EVENT_ON_MSG_SEND= 87;

    public static final int EVENT_REMOVE_MAIN_ACTIVITY= 88;

    public static final int EVENT_ON_MSG_START_SEND= 89;

    public static final int EVENT_SHOW_PLUGIN = 90;

    public static final int LIMM = 91;

    public static final int LIMM_MTALK = 92;

    public static final int EVENT_NEW_MY_GROUP = 93;

    public static final int EVENT_DEL_MY_GROUP = 94;

    public static final int EVENT_RENAME_MY_GROUP = 95;

    public static final int EVENT_GROUP_ADD_MEMBER = 96;

    public static final int EVENT_GROUP_DEL_MEMBER = 97;

    /**
     * The value 99 follows 97 directly, and no constant in this class takes 98.
     */
    public static final int EVENT_NOTICE_LIST = 99;

    public static final int USER_INFO = 100;

    public static final int USER_INFO_MODIFY = 101;

    public static final int VIDEO_CHAT_AVReq= 102;

    public static final int AUDIO_CHAT_AVReq= 103;

    public static final int AUDIO_CHAT_AVEnd= 104;

    public static final int VIDEO_CHAT_AVEnd= 105;

    public static final int AUDIO_CHAT_AudioReq_Ret= 106;

    public static final int VIDEO_CHAT_AudioReq_Ret= 107;

    public static final int EVENT_REFRESH_DRAFT= 108;

    public static final int EVENT_IM_CONNECT_ERROR_RECONNECT= 109;

    public static final int EVENT_USR_ERROR= 110;

    public static final int EVENT_SEND_ERROR= 111;

    public static final int EVENT_GET_SEND= 112;

    /**
     * 115 follows 112 here; 114 is declared further down, and no constant takes 113.
     */
    public static final int EVENT_NOTICE_DETAIL= 115;

    public static final int TO_UNREAD= 116;

    public static final int BACK_INFO= 117;

    public static final int BACK_INFO_DEL= 118;

    public static final int EVENT_USR_SUCCESS= 119;

    public static final int EVENT_REFRESH_CHAT= 120;

    public static final int EVENT_NEW_TEAM= 121;
    /**
     * 202 lies well outside the 0 to 123 range of the other codes, so a check over that range
     * would not include it.
     */
    public static final int EVENT_IM_CONNECT_ERROR_NO_PRESSOPN = 202;

    /**
     * Declared out of order, this fills the value 114 skipped between 112 and 115.
     */
    public static final int UPLOAD_FILE= 114;

    /**
     * Declared last, after 121 and 202, and still distinct from every other code.
     */
    public static final int EVENT_DELETE_TEAM_USER_SUCC = 122;
}
