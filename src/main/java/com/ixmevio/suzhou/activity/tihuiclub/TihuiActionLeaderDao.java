/*
 * Holds a member list reply as public fields: a status code and the users with their profile data
 * and points.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * 俱乐部成员
 */

public class TihuiActionLeaderDao extends EntryBean {
    public int statusCode;
    public List<UsersBean> users;

    /**
     * One member's profile: ids, names, contact, birthday, sex and points.
     */
    public static class UsersBean extends EntryBean{

        public int id;
        public String nickname;
        public String head_img;
        public String birthday;
        public String name;
        public String tel;
        public int sex;
        public int points;
    }
}
