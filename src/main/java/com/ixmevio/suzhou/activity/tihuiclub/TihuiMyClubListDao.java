/*
 * Gson maps the my-club response onto these public fields by name, so each field name must match
 * its JSON key exactly. A key that is missing leaves its field at the default: 0, or null for the
 * lists and strings. The activity therefore checks myCreate and myJoin for null before reading
 * their size.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiMyClubListDao extends EntryBean {

    public int statusCode;
    public List<MyCreateBean> myCreate;
    public List<MyJoinBean> myJoin;

    public static class MyCreateBean extends EntryBean {

        public int id;
        public int creator_id;
        public int club_type;
        public String club_synopsis;
        public int distinct;
        public double latitude;
        public double longitude;
        public String club_adress;
        /**
         * The activity reads id, is_son and parent_id and passes them on to the club detail
         * screen.
         */
        public int is_son;
        public int parent_id;
        public String head_banner;
        public int club_state;
        public int sign_num;
        public int sign_sum;
        public String create_time;
        public String typeName;
        public String title;
        public int province;
        public int city;
        public String banner_img;
    }

    /**
     * Field for field, this class matches MyCreateBean, so the same JSON shape parses into either
     * list.
     */
    public static class MyJoinBean extends EntryBean {

        public int id;
        public int creator_id;
        public int club_type;
        public String club_synopsis;
        public int distinct;
        public double latitude;
        public double longitude;
        public String club_adress;
        public int is_son;
        public int parent_id;
        public String head_banner;
        public int club_state;
        public int sign_num;
        public int sign_sum;
        public String create_time;
        public String typeName;
        public String title;
        public int province;
        public int city;
        public String banner_img;
    }
}
