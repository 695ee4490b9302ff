/*
 * Public-field holder whose names match the getList response: statusCode, plus under news the
 * paging counters and the list of entries. The activity reads totalRow and list and appends later
 * pages' entries to list.
 */
package com.ixmevio.suzhou.activity.heathy;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouHeathyDao extends EntryBean{
    public NewsBean news;

    public int statusCode;

    public static class NewsBean extends EntryBean{
        public int pageNumber;

        public boolean firstPage;

        public boolean lastPage;
        public int totalPage;
        public int pageSize;
        public int totalRow;

        /**
         * The entries of one page, or of several once pages are appended.
         */
        public List<ListBean> list;

        public static class ListBean extends EntryBean{
            public int id;
            public String post_date;
            public String title;
            public String content;
            public String img;
            public String author;
            public String status;

            public int scheduled;
            public String scheduled_date;
            public int stadium_id;
        }
    }

}
