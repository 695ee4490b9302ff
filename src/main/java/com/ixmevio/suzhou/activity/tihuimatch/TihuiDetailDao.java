/*
 * Gson model for one match's detail reply: the main match record, its list of sub-items, an
 * attention flag and two integer status fields.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiDetailDao extends EntryBean {

    public MatchBean matchMain;
    public List<MatchItemsBean> matchItems;
    public boolean attention;
    public int status;
    public int statusCode;

    public static class MatchBean extends EntryBean {
        public int id;
        public int topic_id;
        public String title;
        public String banner_img;
        public String match_rule;
        public String detail;
        public String start_time;
        public String end_time;
        public String sign_start;
        public String sign_end;
        public int sign_num;
        public int sign_sum;
        public double price;
        public int state;
        public String score;
    }

    /**
     * Each sub-item carries its own money, size, total and enrolled counts and points back to its
     * match through match_id.
     */
    public static class MatchItemsBean extends EntryBean {
        public int id;
        public int match_id;
        public String title;
        public double match_item_money;
        public int match_item_size;
        public int total_num;
        public int enroll_num;
    }

}
