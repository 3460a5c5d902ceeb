/*
 * Shared codes for item IDs, item types and friend online status, held as public static fields
 * that any code can reassign.
 */
package com.garrevo.consant;

public class SdkConst {


    /**
     * Special item IDs are strings, so they must be compared with equals against item IDs, not as
     * numbers.
     */
    public static String ITEM_ID_1 = "0";
    public static String ITEM_ID_2 = "-1";
    public static String ITEM_ID_3 = "-3";
    public static int HS_ITEMTYPE_NONE = 0;									//未设置项目类型
    public static int HS_ITEMTYPE_USER = 1;									//成员好友
    public static int HS_ITEMTYPE_TEAM = 9;									//群组
    public static int HS_ITEMTYPE_VIEW = 10;									//人员分类
    /**
     * The negative types, -2 and -1, mark placeholder rows rather than real members, groups or
     * views.
     */
    public static int HS_ITEMTYPE_WAITE_LOAD = -2;							//目前还未加载成员数据

    public static int HS_ITEMTYPE_ADD_CUSGROUP = -1;			            //添加自定义分组项目
    public static int HS_ITEMTYPE_GROUP = 30;                                 //自定义分组项目
    public static int HS_ITEMTYPE_GROUP_CUSTOM = 31;                                 //自定义分组项目

    public static int HS_ITEMTYPE_SYSVIEW = 100;					   //系统默认分类项目
    public static int HS_ITEMTYPE_MYVIEW = 101;						   //用户自定义分类项目
    public static int HS_ITEMTYPE_MYTEAM = 102;						   //我的群组
    public static int HS_ITEMTYPE_MTALK = 103;						   //多方会话

    //好友状态
    public static int	ONLINESTATUS_NONE = 0;			//未在线
    /**
     * Online status codes are not consecutive: online is 5, not 2.
     */
    public static int	ONLINESTATUS_OFFLINE = 1;		//离线
    public static int	ONLINESTATUS_ONLINE = 5;		//在线

}
