/*
 * Public-field model of a server reply listing collected event tickets: a status code and one
 * page, which holds paging counters next to the list of ticket entries.
 */
package com.ixmevio.suzhou.activity.mine.collec;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * Desc:赛事票务
 */
public class TicketDao extends EntryBean {

    public int statusCode;
    public TicketPageBean ticketPage;

    public static class TicketPageBean extends EntryBean {

        public int pageSize;

        public boolean firstPage;
        public int pageNumber;
        public boolean lastPage;
        public int totalRow;
        public int totalPage;
        public List<ListBean> list;


        public static class ListBean extends EntryBean {

            /**
             * collectionId and id are separate fields; in the stadium list, collectionId is the
             * value a remove-collection request sends.
             */
            public int collectionId;
            public String detail;
            public int id;
            public int entry_id;
            public String img;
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
            public int type;
            public int user_id;
        }


    }
}
