package com.ixmevio.zhenjiang.bean;

/**
 * A fitness trail (trail/getList). The detail screen gets its fields one by one, not the bean.
 */
public class RoadBean {

    private String title;
    private String location;
    private String shop_head_url;
    private String trail_describe;
    private double longitude;
    private double latitude;

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getShop_head_url() {
        return shop_head_url;
    }

    public String getTrail_describe() {
        return trail_describe;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
