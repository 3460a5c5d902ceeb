/*
 * Value object for a picked place that can be passed between components as a Parcelable; only the
 * thumbnail path can change after construction.
 */
package com.calrerex.amaplocation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的位置：经纬度（高德坐标）、地址和静态地图缩略图的本地路径。
 * 选点界面把它作为 "AMAP_RESULT"（Parcelable）放进结果 Intent 返回给聊天界面。
 */
public class LocationInfo implements Parcelable {

    private double latitude;
    private double longitude;
    private String address;
    /**
     * 缩略图文件路径，发送前由 FileHelper 保存后设置
     */
    private String thumbnail;

    public LocationInfo(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (two doubles, then address, then
     * thumbnail); reordering either side scrambles the values.
     */
    protected LocationInfo(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.readString();
        // A null thumbnail survives the round trip, since Parcel.writeString and readString carry
        // null.
        thumbnail = in.readString();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
        dest.writeString(thumbnail);
    }

    /**
     * Android finds this static field by name to rebuild instances, so it must stay public static
     * final and be named CREATOR.
     */
    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
