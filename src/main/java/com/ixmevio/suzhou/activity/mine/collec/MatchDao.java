/*
 * Gson target for the reply that lists collected matches. It holds a top-level status code and one
 * page of results whose list holds the saved entries. MatchFra uses collectionId to remove an
 * entry and id to open its match detail.
 */
package com.ixmevio.suzhou.activity.mine.collec;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * 收藏的资源对象
 */
public class MatchDao extends EntryBean{

    public StadiumNewsPageBean stadiumNewsPage;
    public int statusCode;

    public static class StadiumNewsPageBean extends EntryBean {

        public int pageNumber;
        public boolean firstPage;
        public boolean lastPage;
        public int totalPage;
        public int pageSize;
        public int totalRow;
        /**
         * Gson leaves this null when the reply has no list field. MatchFra's adapter then reports
         * zero rows.
         */
        public List<ListBean> list;

        public static class ListBean extends EntryBean{

            public int collectionId;
            public String agreement;
            public String location;
            public int stadium_field_id;
            public int type;
            public int stadium_id;
            public String end_date;
            public String start_time;
            public String end_time;
            public String result;
            public int id;
            public String introduce;
            public int entry_id;
            public String date;
            public String title;
            public double price;
            public int user_id;
            public String img;
        }
    }
}
