/*
 * Gson target for the reply read by JoinedMatchPage; its entries carry the same fields as
 * TihuiFocusMatchDao's, under the key myJoinMatch, and a null or empty list is shown as the empty
 * case.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiJoinMatchDao extends EntryBean {

    public int statusCode;
    public List<MyJoinMatchBean> myJoinMatch;

    public static class MyJoinMatchBean extends EntryBean {
        /**
         * Sent to the detail screen as the "id" extra when a row in JoinedMatchPage is tapped.
         */
        public int id;
        public int topic_id;
        public String title;
        public String banner_img;
        public String start_time;
        public String end_time;
        public String sign_start;
        public String sign_end;
        public int sign_num;
        public int sign_sum;
        public String match_rule;
        public double price;
        public String location;
        public String detail;
        public double lon;
        public double lat;
        public String share_title;
        public String share_url;
        public String share_des;
        public int state;
    }
}
