/*
 * Holds a user-info response: a status code and one user record with login, profile and token
 * fields.
 */
package com.ixmevio.suzhou.activity.mine;

import com.ixmevio.suzhou.activity.EntryBean;

public class SuzhouMyInfoDao extends EntryBean {
    public UserBean user;
    public int statusCode;

    public static class UserBean extends EntryBean {
        public int id;
        public String login_id;
        public String login_pwd;
        public String nickname;
        public String tel;
        public String name;
        public int sex;
        public String birthday;
        public String token;
        public String head_img;
    }
}
