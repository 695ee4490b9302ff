/*
 * Gson target for a paged list of match items: myMatch carries the same paging fields as the
 * entrant reply, plus entries that each hold a date, an id, an image, an item title and a title.
 */
package com.ixmevio.suzhou.activity.match;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouMyMatchItemDao extends EntryBean {

    public MyMatchBean myMatch;
    public int statusCode;

    public static class MyMatchBean extends EntryBean {

        public boolean firstPage;
        public boolean lastPage;
        public int pageNumber;
        public int pageSize;
        public int totalPage;
        public int totalRow;
        public List<ListBean> list;

        public static class ListBean extends EntryBean {

            public String date;
            public int id;
            public String img;
            public String itemTitle;
            public String title;
        }
    }
}
