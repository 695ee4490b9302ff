package com.ixmevio.suzhou.activity.index.train.entry;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * Holds the venues of the older list reply.
 */
public class SuZhouListStadiumEntry extends EntryBean {

    private List<SuzhouStadiumbean> stadiumlist;

    public void setStadiumlist(List<SuzhouStadiumbean> stadiumlist) {
        this.stadiumlist = stadiumlist;
    }
}
