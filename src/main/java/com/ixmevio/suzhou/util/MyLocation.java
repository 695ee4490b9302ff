package com.ixmevio.suzhou.util;

/**
 * A named point for the map markers and for navigation. Note that the constructor takes the
 * longitude first.
 */
public class MyLocation {

    private double longitude;
    private double latitude;
    private String name;
    private String snippet;

    public MyLocation(double longitude, double latitude, String name, String snippet) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.snippet = snippet;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getName() {
        return name;
    }

    public String getSnippet() {
        return snippet;
    }
}
