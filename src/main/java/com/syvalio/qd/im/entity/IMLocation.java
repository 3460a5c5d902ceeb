/*
 * Carries an address with latitude and longitude. addr defaults to an empty string.
 */
package com.syvalio.qd.im.entity;

public class IMLocation {
    public String addr = "";
    public double lat;
    public double lng;
}
