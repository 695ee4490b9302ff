/*
 * Data holder for a banner list reply: a status code plus entries with id, type, order, image, url
 * and entry id.
 */
package com.ixmevio.suzhou.activity.index;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouBannerDao extends EntryBean {

    public int statusCode;
    public List<ListBean> list;

    public static class ListBean extends EntryBean {

        public int id;
        public int type;
        public int order_num;
        public String img;
        public String url;
        public int entry_id;
    }
}
