/*
 * Gson target for the activity-detail reply: a top-level status and statusCode, one details
 * object, and a list of users. Gson matches JSON keys to these field names exactly. Absent keys
 * leave 0 or null, so renaming a field silently empties it.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiClubActionDetailDao extends EntryBean {

    public ClubActivityDetailsBean clubActivityDetails;
    /**
     * The detail screen branches on this value to set the sign-up button. Only -1, 0, 1, 2 and 10
     * have cases there.
     */
    public int status;
    public int statusCode;

    /**
     * Null when the key is absent. The detail screen then hides its player row.
     */
    public List<UsersBean> users;

    public static class ClubActivityDetailsBean extends EntryBean{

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
        /**
         * Read as a double and shown by string concatenation, so whole prices keep a ".0".
         */
        public double activity_price;

    }

    public static class UsersBean extends EntryBean{
        public int id;
        public int points;
        public int sex;
        public String head_img;
        public String nickname;
        public String name;
        public String birthday;
        public String tel;
    }
}
