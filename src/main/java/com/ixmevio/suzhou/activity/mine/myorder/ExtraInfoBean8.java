/*
 * Plain data holder of club and club-activity ids, titles and a start value, built on EntryBean.
 * The fields are public and also have accessors, so direct access and getters read the same value.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import com.ixmevio.suzhou.activity.EntryBean;

public class ExtraInfoBean8 extends EntryBean{
    public int clubActivityId;

    public int getClubActivityId() {
        return clubActivityId;
    }

    public void setClubActivityId(int clubActivityId) {
        this.clubActivityId = clubActivityId;
    }

    public int getClubActivitySignId() {
        return clubActivitySignId;
    }

    public void setClubActivitySignId(int clubActivitySignId) {
        this.clubActivitySignId = clubActivitySignId;
    }

    public long getClubActivityStartTime() {
        return clubActivityStartTime;
    }

    public void setClubActivityStartTime(long clubActivityStartTime) {
        this.clubActivityStartTime = clubActivityStartTime;
    }

    public String getClubActivityTitle() {
        return clubActivityTitle;
    }

    public void setClubActivityTitle(String clubActivityTitle) {
        this.clubActivityTitle = clubActivityTitle;
    }

    public int getClubId() {
        return clubId;
    }

    public void setClubId(int clubId) {
        this.clubId = clubId;
    }

    public String getClubTitle() {
        return clubTitle;
    }

    public void setClubTitle(String clubTitle) {
        this.clubTitle = clubTitle;
    }

    /**
     * These fields are declared after the accessors that use them; the order of declarations has
     * no effect on those methods.
     */
    public int clubActivitySignId;
    public long clubActivityStartTime;
    public String clubActivityTitle;
    /**
     * Starts as 2 rather than 0 until a setter or a direct write changes it.
     */
    public int clubId=2;
    public String clubTitle;

}
