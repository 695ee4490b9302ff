/*
 * Holds a status code and a list of area entries, each with an area name and id, a ticket id, a
 * price, an image and a time.
 */
package com.ixmevio.suzhou.activity.ticket;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouTicketSeleAreaDao extends EntryBean {

    int statusCode;
    List<TicketArea> ticketArea;

    class TicketArea extends EntryBean {
        String area;
        int areaId;
        int ticket_id;
        double price;
        String img;
        String time;
    }

}
