/*
 * Gson target for the reply that lists collected news, with the same shape as MatchDao. It holds a
 * status code and one page with paging counts and a list of saved entries. Each entry carries its
 * collection id, the article id, and the article's title, dates, author, image, status and
 * content.
 */
package com.ixmevio.suzhou.activity.mine.collec;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * 收藏的资讯对象
 */
public class NewsDao extends EntryBean {

    public StadiumNewsPageBean stadiumNewsPage;
    public int statusCode;

    public static class StadiumNewsPageBean extends EntryBean {

        public int pageNumber;
        public boolean firstPage;
        public boolean lastPage;
        public int totalPage;
        public int pageSize;
        public int totalRow;
        public List<ListBean> list;

        public static class ListBean extends EntryBean{

            public int collectionId;
            public int user_id;
            public String post_date;
            public int stadium_id;
            public String title;
            public String scheduled_date;
            public int scheduled;
            public String img;
            public int id;
            public String author;
            public int type;
            public int entry_id;
            public String content;
            public String status;
        }
    }
}
