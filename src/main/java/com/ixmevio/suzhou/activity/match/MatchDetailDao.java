/*
 * Holds the match-detail reply that SuzhouMatchDetailActivity fills with Gson: the event itself,
 * its enrollable items, whether the user has it as a favourite, and two status values. The
 * activity reads status to choose the sign-up button state. It compares each item's total_num with
 * enroll_num to decide whether that item is full.
 */
package com.ixmevio.suzhou.activity.match;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class MatchDetailDao extends EntryBean {


    public MatchBean match;
    public List<MatchItemBean> matchItem;
    public boolean collection;
    /**
     * The activity handles -1 and 0 alike, where the sign-up window decides the button. 1 gives
     * the in-progress, ended or already-signed-up labels, 2 shows the full label, and other values
     * leave the button as laid out.
     */
    public int status;
    public int statusCode;

    /**
     * Separate from the top-level MatchBean table class. date is parsed as a day, start_time and
     * end_time as full timestamps, and end_date as a day extended to its last second.
     */
    public static class MatchBean extends EntryBean{

        public int id;
        public String introduce;
        public double price;
        public String location;
        public String start_time;
        public String end_time;
        public String title;
        public String date;
        public String agreement;
        public String end_date;
        public String result;
        public String img;

    }

    public static class MatchItemBean extends EntryBean{
        public int enroll_num;
        public int id;
        public int match_id;
        public String title;
        public int size;
        public int type;
        public int total_num;
        public String memo;
    }
}
