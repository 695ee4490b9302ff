/*
 * Gson-shaped model of a paged list of users, built the same way as CircleDao: a status code and a
 * page object carrying the paging counts and a list of user rows with identity, profile and head
 * image fields.
 */
package com.ixmevio.suzhou.activity.circle;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class CircleDetaUserDao extends EntryBean{

    public int statusCode;

    public PageBean page;

    public static class PageBean extends EntryBean{
        public int totalRow;
        public int totalPage;
        public boolean firstPage;
        public boolean lastPage;
        public int pageSize;

        public int pageNumber;

        public static class ListBean extends EntryBean{
            public int id;
            public String tel;
            public String login_id;
            public String name;
            public String nickname;
            public int sex;
            public String birthday;
            public String head_img;

        }

        public List<ListBean> list;
    }
}
