/*
 * Holds the keys read from a training order item's extra_info text. There are only getters, so
 * values come only from deserialization, and a key missing from the text leaves its field null.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import com.ixmevio.suzhou.activity.EntryBean;

/**
 * Extra fields of a training order item.
 */
public class ExtraInfoBean4 extends EntryBean {

    private String startTime;
    private String endTime;
    private String stadiumFieldName;
    private String stadiumName;
    private String trainId;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStadiumFieldName() {
        return stadiumFieldName;
    }

    public String getStadiumName() {
        return stadiumName;
    }

    public String getTrainId() {
        return trainId;
    }
}
