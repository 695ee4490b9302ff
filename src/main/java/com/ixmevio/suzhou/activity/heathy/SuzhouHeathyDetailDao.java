/*
 * Public-field holder for one news item's detail data: a status code, a collection flag, and under
 * newsDetail the item fields of ListBean except img.
 */
package com.ixmevio.suzhou.activity.heathy;

import com.ixmevio.suzhou.activity.EntryBean;

public class SuzhouHeathyDetailDao extends EntryBean{
    public NewsDetailBean newsDetail;

    public boolean collection;
    public int statusCode;



    public static class NewsDetailBean extends EntryBean{
        public int id;
        public String post_date;
        public String title;
        public String content;
        public String author;
        public String status;

        public int scheduled;
        public String scheduled_date;
        public int stadium_id;
    }
}
