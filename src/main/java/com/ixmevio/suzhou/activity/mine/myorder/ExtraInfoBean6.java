package com.ixmevio.suzhou.activity.mine.myorder;

import com.ixmevio.suzhou.activity.EntryBean;

/**
 * Extra fields of a match sign-up order item: the match, the chosen item and the event date.
 */
public class ExtraInfoBean6 extends EntryBean {

    private String itemTitle;
    private String date;
    private String title;
    private String stadiumName;

    public String getItemTitle() {
        return itemTitle;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getStadiumName() {
        return stadiumName;
    }
}
