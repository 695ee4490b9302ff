/*
 * Gson-shaped model of the circle list response: a status code and one page carrying paging counts
 * and the list of circle rows. AllCircleFra parses responses into it, reads page.list and
 * totalRow, and edits is_join and user_count in place when a circle is joined or left.
 */
package com.ixmevio.suzhou.activity.circle;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class CircleDao extends EntryBean{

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
            public String name;
            public String introduce;
            public int id;
            public int type;
            public String create_time;
            public int creator_id;
            public String creator_name;
            public int is_join;
            public String head_img;
            public String type_name;
            public int user_count;
            public int is_admin;
        }

        public List<ListBean> list;
    }
}
