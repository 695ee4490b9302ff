/*
 * Holds a paged ticket search reply as public fields: a status code and a ticket page with paging
 * flags, counts and a list of ticket entries.
 */
package com.ixmevio.suzhou.activity.ticket;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TicketSearchDao extends EntryBean {

    public int statusCode;
    public TicketBean ticket;

    /**
     * Paging data: pageNumber and pageSize describe this page, while totalPage and totalRow count
     * across all pages.
     */
    public static class TicketBean extends EntryBean{

        public boolean firstPage;
        public List<ListBean> list;
        public boolean lastPage;
        public int pageNumber;
        public int pageSize;
        public int totalPage;
        public int totalRow;

        /**
         * One ticket entry, with its venue, location, price, status and ticket counts.
         */
        public static class ListBean extends EntryBean{

            public String detail;
            public int id;
            public String img;
            public double latitude;
            public double longitude;
            public int need_select;
            public double price;
            public int refundable;
            public int reserved_num;
            public String stadium;
            public int stadium_id;
            public int status;
            public String time;
            public String title;
            public int total_num;


        }


    }


}
