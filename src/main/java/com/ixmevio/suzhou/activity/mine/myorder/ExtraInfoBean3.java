/*
 * Plain data holder of a card id, details text, counts, dates and stadium names, each with a
 * getter and setter, built on EntryBean.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import com.ixmevio.suzhou.activity.EntryBean;

public class ExtraInfoBean3 extends EntryBean{

    /**
     * A String here, while ExtraInfoBean1 holds the same-named field as an int, so the two cannot
     * be read interchangeably.
     */
    private String stadiumFieldId;

    public String getStadiumFieldId() {
        return stadiumFieldId;
    }

    public void setStadiumFieldId(String stadiumFieldId) {
        this.stadiumFieldId = stadiumFieldId;
    }

    private int cardId;
    private String details;
    private int times;
    private int time_limit;
    /**
     * Typed Object, so any value can be stored, and callers must check its runtime type before
     * use.
     */
    private Object active_date;
    /**
     * An int, unlike active_date, so it always has a value and defaults to 0.
     */
    private int expiry_date;
    private String stadiumName;

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(int time_limit) {
        this.time_limit = time_limit;
    }

    public Object getActive_date() {
        return active_date;
    }

    public void setActive_date(Object active_date) {
        this.active_date = active_date;
    }

    public int getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(int expiry_date) {
        this.expiry_date = expiry_date;
    }

    public String getStadiumName() {
        return stadiumName;
    }

    public void setStadiumName(String stadiumName) {
        this.stadiumName = stadiumName;
    }
}
