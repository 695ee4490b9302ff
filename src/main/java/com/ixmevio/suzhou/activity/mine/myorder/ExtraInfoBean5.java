package com.ixmevio.suzhou.activity.mine.myorder;

import com.ixmevio.suzhou.activity.EntryBean;

/**
 * Extra fields read when a ticket-type order item is paid or reviewed from the order list.
 */
public class ExtraInfoBean5 extends EntryBean {

    private String stadiumName;
    private String ticketId;

    public String getStadiumName() {
        return stadiumName;
    }

    public String getTicketId() {
        return ticketId;
    }
}
