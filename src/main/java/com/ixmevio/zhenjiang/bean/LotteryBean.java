package com.ixmevio.zhenjiang.bean;

/**
 * A lottery outlet (lottery/getList), shown as a list row and as a map marker.
 */
public class LotteryBean {

    private String title;
    private String location;
    private double longitude;
    private double latitude;

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
