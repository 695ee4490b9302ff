/*
 * Gson model for a reply with two lists, banners and matches, plus a status code; each entry maps
 * its JSON keys one-to-one onto fields.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiHomeDao extends EntryBean {

    /**
     * The field keeps the JSON key's spelling, since Gson matches names exactly.
     */
    public List<MatcheBannersBean> matche_banners;
    public List<MatchListBean> matchList;
    public int statusCode;

    public static class MatcheBannersBean extends EntryBean {
        public int id;
        public int match_id;
        public int banner_type;
        public String banner_img;
        public String url;
        public int order_num;
    }

    public static class MatchListBean extends EntryBean {
        public int id;
        public String title;
        public int sign_num;
        public String banner_img;
        public String start_time;
        public String sign_end;
    }
}
