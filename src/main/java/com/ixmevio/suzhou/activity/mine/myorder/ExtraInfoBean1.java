/*
 * Plain data holder of strings and an int id under stadium-related names, each with a getter and
 * setter, built on EntryBean.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import com.ixmevio.suzhou.activity.EntryBean;

public class ExtraInfoBean1 extends EntryBean {

    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    private String stadiumBlockName;

    public String getStadiumBlockName() {
        return stadiumBlockName;
    }

    public void setStadiumBlockName(String stadiumBlockName) {
        this.stadiumBlockName = stadiumBlockName;
    }

    /**
     * 预定时长
     */
    private String 预定时长;

    public String get预定时长() {
        return 预定时长;
    }

    public void set预定时长(String 预定时长) {
        this.预定时长 = 预定时长;
    }

    private String date;

    /**
     * Held as an int here, while ExtraInfoBean3 keeps a field of the same name as a String.
     */
    private int stadiumFieldId;

    private String stadiumName;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * These accessors are named getStadiumField and setStadiumField but read and write
     * stadiumFieldId, so the bean-style property name differs from the field name.
     */
    public int getStadiumField() {
        return stadiumFieldId;
    }

    public void setStadiumField(int stadiumFieldId) {
        this.stadiumFieldId = stadiumFieldId;
    }

    public String getStadiumName() {
        return stadiumName;
    }

    public void setStadiumName(String stadiumName) {
        this.stadiumName = stadiumName;
    }
}
