/*
 * Gson fills these public fields from the match-list JSON by matching field names to JSON keys, so
 * renaming a field stops that key from being read.
 */
package com.ixmevio.suzhou.activity.match;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouMatchListDao extends EntryBean {

    public MatchPageBean matchPage;
    public int statusCode;
    /**
     * A single bracketed, comma-separated string of sort names, which the list screen splits into
     * menu entries.
     */
    public String orderBy;
    public List<RegionBean> region;

    public static class MatchPageBean extends EntryBean {

        public int pageSize;
        public int pageNumber;
        public int totalRow;
        public boolean firstPage;
        public int totalPage;
        public boolean lastPage;
        /**
         * Is null when the server returns no rows; the list screen checks for that before using
         * it.
         */
        public List<ListBean> list;

        public static class ListBean extends EntryBean {

            public String title;
            public String date;
            public String start_time;
            public String end_time;
            public String end_date;
            public String img;
            public int stadium_id;
            public int stadium_field_id;
            public String location;
            public int id;
            public String introduce;
            public double price;
            public String result;
            public String agreement;
        }
    }

    public static class RegionBean extends EntryBean {

        public int id;
        public String name;

    }
}
