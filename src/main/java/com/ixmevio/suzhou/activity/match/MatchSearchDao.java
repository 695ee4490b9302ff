/*
 * Models a paged match search reply: a status code plus a page object with its paging flags, size,
 * number and counts, and the list of matches on that page. Each list entry carries the same event
 * fields as the detail reply's match except end_date.
 */
package com.ixmevio.suzhou.activity.match;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class MatchSearchDao extends EntryBean {


    public StadiumMatchBean stadiumMatch;
    public int statusCode;

    public static class StadiumMatchBean extends EntryBean{

        public boolean lastPage;

        public int totalPage;

        public int pageSize;

        public int pageNumber;

        public boolean firstPage;

        public int totalRow;

        public List<ListBean> list;

        public static class ListBean extends EntryBean{

            public int id;
            public String introduce;
            public double price;
            public String location;
            public String start_time;
            public String end_time;
            public String title;
            public String date;
            public String agreement;
            public String result;
            public String img;
        }
    }
}
