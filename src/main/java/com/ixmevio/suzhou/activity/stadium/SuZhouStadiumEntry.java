/*
 * Carries the older venue detail reply as plain fields that a caller sets one by one from parsed
 * JSON. Nothing is checked or derived, so each field holds exactly what was set, or its default
 * (null, 0.0, false) until then.
 */
package com.ixmevio.suzhou.activity.stadium;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * The older venue detail reply, filled field by field from JSON: header data, picture paths and
 * sub-venues.
 */
public class SuZhouStadiumEntry extends EntryBean {

    /**
     * Held as text, not an int, so comparing it with a numeric code needs a string comparison or a
     * parse.
     */
    private String statusCode;
    private String position;
    private String phone;
    private String introduce;
    private String type;
    private String stadiumid;
    private String details;
    /**
     * 0.0 is also the value when never set, so it cannot be told apart from a reply that sent
     * zero.
     */
    private double lat;
    private double lng;
    private boolean coupons;
    private boolean itinerary;
    /**
     * The setter stores the given list object itself, so later changes to the caller's list show
     * here.
     */
    private List<String> imalist;
    private List<SubStadiumEntry> itsstadium;

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStadiumid(String stadiumid) {
        this.stadiumid = stadiumid;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean isCoupons() {
        return coupons;
    }

    public void setCoupons(boolean coupons) {
        this.coupons = coupons;
    }

    public void setItinerary(boolean itinerary) {
        this.itinerary = itinerary;
    }

    public List<String> getImalist() {
        return imalist;
    }

    public void setImalist(List<String> imalist) {
        this.imalist = imalist;
    }

    public void setItsstadium(List<SubStadiumEntry> itsstadium) {
        this.itsstadium = itsstadium;
    }
}
