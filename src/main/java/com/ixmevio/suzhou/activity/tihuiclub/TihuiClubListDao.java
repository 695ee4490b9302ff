/*
 * Gson target for the club list response. The top level holds the status and one page of clubs,
 * with the paging counters and rows nested beneath; fields are matched to JSON keys by name.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiClubListDao extends EntryBean {

    public ClubMainListBean clubMainList;
    public int statusCode;

    public static class ClubMainListBean extends EntryBean{

        public boolean firstPage;
        public boolean lastPage;
        public int pageNumber;
        public int pageSize;
        public int totalPage;
        /**
         * Total rows on the server. The list screen stops paging when its item count equals this
         * value.
         */
        public int totalRow;
        /**
         * Rows of one page. The list screen appends later pages to the first page's list.
         */
        public List<ListBean> list;

        public static class ListBean extends EntryBean{
            public String head_banner;

            public String city;
            public String club_adress;
            public String club_synopsis;
            public int club_type;
            public int creator_id;
            public String distinct;
            /**
             * A row click on the list screen passes id, is_son, parent_id and is_member to the
             * detail screen.
             */
            public int id;
            public int is_son;
            public double latitude;
            public int parent_id;
            public String province;
            public String title;
            public String typeName;
            public String banner_img;
            public int sign_sum;
            public int sign_num;
            public int is_member;
            public double longitude;
            public int club_state;
            public String create_time;
        }
    }
}
