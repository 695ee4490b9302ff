/*
 * Stores the values passed to its setters. coupons is a boolean, and every other field is a
 * String.
 */
package com.ixmevio.suzhou.activity.index.train.entry;

import com.ixmevio.suzhou.activity.EntryBean;

/**
 * A venue of the older list reply (stadiumlist[]), filled field by field from JSON.
 */
public class SuzhouStadiumbean extends EntryBean {

    private String id;
    private String title;
    private String url;
    private String visitor;
    private String location;
    private boolean coupons;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCoupons(boolean coupons) {
        this.coupons = coupons;
    }
}
