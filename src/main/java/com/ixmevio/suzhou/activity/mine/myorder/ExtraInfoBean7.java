/*
 * Plain data holder of a match title, start value and two ids, each with a getter and setter,
 * built on EntryBean.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import com.ixmevio.suzhou.activity.EntryBean;

public class ExtraInfoBean7 extends EntryBean{

    /**
     * The name starts with a capital letter, so the accessors are getMatchUserSign_Id and
     * setMatchUserSign_Id.
     */
    private int MatchUserSign_Id;

    public int getMatchUserSign_Id() {
        return MatchUserSign_Id;
    }

    public void setMatchUserSign_Id(int MatchUserSign_Id) {
        this.MatchUserSign_Id = MatchUserSign_Id;
    }

    private String match_title;
    /**
     * Held as a long, so it defaults to 0 until set.
     */
    private long match_startDate;
    private int match_Id;

    public String getMatch_title() {
        return match_title;
    }

    public void setMatch_title(String match_title) {
        this.match_title = match_title;
    }

    public long getMatch_startDate() {
        return match_startDate;
    }

    public void setMatch_startDate(long match_startDate) {
        this.match_startDate = match_startDate;
    }

    public int getMatch_Id() {
        return match_Id;
    }

    public void setMatch_Id(int match_Id) {
        this.match_Id = match_Id;
    }
}
