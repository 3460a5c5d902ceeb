/*
 * Integer relation codes; negative values mark blacklisted and deleted contacts, zero a stranger.
 */
package com.syvalio.qd.constant;

public class ContactRelation {
    public final static  int STRANGER =  0;
    public final static  int FRIEND = 1;
    public final static  int BLACKLIST = -1;
    public final static  int DELETED = -2;
}
