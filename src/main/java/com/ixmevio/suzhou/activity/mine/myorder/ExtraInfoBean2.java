package com.ixmevio.suzhou.activity.mine.myorder;

import com.ixmevio.suzhou.activity.EntryBean;

/**
 * Extra fields of a ticket order item. A seat ticket has its area, row and column; a ticket
 * without seats has no area.
 */
public class ExtraInfoBean2 extends EntryBean {

    private String area;
    private String row;
    private String column;
    private String ticketId;
    private String stadiumName;

    public String getArea() {
        return area;
    }

    public String getRow() {
        return row;
    }

    public String getColumn() {
        return column;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getStadiumName() {
        return stadiumName;
    }
}
