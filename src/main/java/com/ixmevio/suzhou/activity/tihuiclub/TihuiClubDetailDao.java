/*
 * Carries a club detail response: a status code, one details record and a list of users. The
 * details record holds display and share text, banner images, a location with latitude and
 * longitude, sign-up start and end strings, rules text, and numeric ids, type, state and sign-up
 * counts.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiClubDetailDao extends EntryBean {

    public int statusCode;
    public ClubDetailsBean clubDetails;
    public List<UsersBean> users;


    public static class ClubDetailsBean extends EntryBean {

        public String club_synopsis;
        public String share_des;
        public String share_url;
        public String share_title;
        public String title;
        public String banner_img;
        public String head_banner;
        public String location;
        public double latitude;
        public double longitude;
        public String club_adress;
        public String sign_start;
        public String sign_end;
        public String create_time;
        public String club_rule;
        public int id;
        public int topic_id;
        public int creator_id;
        public int club_type;
        public int parent_id;
        public int club_state;
        public int sign_sum;
        public int sign_num;
    }

    /**
     * Each user has an id, names, a sex code, birthday, phone, avatar and points.
     */
    public static class UsersBean extends EntryBean {

        public int id;
        public String nickname;
        public String name;
        public int sex;
        public String birthday;
        public String tel;
        public String head_img;
        public int points;
    }
}
