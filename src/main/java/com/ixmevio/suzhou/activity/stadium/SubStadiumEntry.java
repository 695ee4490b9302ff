/*
 * One sub-venue as plain fields set by a caller from parsed JSON. Nothing is validated, so a field
 * the reply lacks stays null or false.
 */
package com.ixmevio.suzhou.activity.stadium;

import com.ixmevio.suzhou.activity.EntryBean;

/**
 * A sub-venue of the older venue detail reply (itsstadium[]), filled field by field from JSON.
 */
public class SubStadiumEntry extends EntryBean {

    private String url;
    private String title;
    private String pricemodel;
    private String visitor;
    /**
     * Held as text like the parent's stadiumid, so the id keeps any leading zeros or non-digits
     * from the reply.
     */
    private String substadiumid;
    private boolean single;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPricemodel() {
        return pricemodel;
    }

    public void setPricemodel(String pricemodel) {
        this.pricemodel = pricemodel;
    }

    public String getVisitor() {
        return visitor;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }

    public void setSubstadiumid(String substadiumid) {
        this.substadiumid = substadiumid;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }
}
