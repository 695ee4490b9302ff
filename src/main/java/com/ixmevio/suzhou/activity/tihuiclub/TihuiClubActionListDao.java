/*
 * Gson model for a paged list of club activities. It holds page counters and flags plus a list of
 * entries whose fields repeat those of the detail reply's ClubActivityDetailsBean. Fields map to
 * JSON keys by exact name, and absent keys leave 0, false or null.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiClubActionListDao extends EntryBean{

    public ClubActivityListBean clubActivityList;
    public int statusCode;

    public static class ClubActivityListBean extends EntryBean{

        public int totalPage;
        public boolean firstPage;
        public int totalRow;
        public int pageSize;
        public boolean lastPage;
        public int pageNumber;

        /**
         * Null when the reply has no "list" key, so any reader must check it before iterating.
         */
        public List<ListBean> list;

        /**
         * The field set matches ClubActivityDetailsBean one for one, so a change to the server's
         * activity fields has to be made in both classes.
         */
        public static class ListBean extends EntryBean{
            public int activity_state;
            public String create_time;
            public int sign_sum;
            public String share_url;
            public String sign_start;
            public String end_time;
            public int club_id;
            public int id;
            public String share_des;
            public String start_time;
            public String activity_synopsis;
            public String club_adress;
            public String activity_details;
            public String banner_img;
            public String sign_rule;
            public String title;
            public int creator_id;
            public int sign_num;
            public String share_title;
            public String sign_end;
            public int topic_id;
            public int activity_type;
            public double activity_price;
        }
    }
}
