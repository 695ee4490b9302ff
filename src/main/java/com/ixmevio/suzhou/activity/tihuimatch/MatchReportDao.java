/*
 * Gson model for a reply whose entries are grouped under a yearMonth label, each group holding its
 * own list of trailer items.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class MatchReportDao extends EntryBean {

    public List<TrailerListBean> trailerList;
    public int statusCode;

    public static class TrailerListBean extends EntryBean {
        public String yearMonth;
        public List<MatchTrailersBean> matchTrailers;

        /**
         * One item in a group; its times and yearMonth stay raw strings, unparsed.
         */
        public static class MatchTrailersBean extends EntryBean {
            public int id;
            public int match_id;
            public String trailer_title;
            public int match_type;
            public String match_icon;
            public String trailer_time;
            public String match_yearMonth;
        }
    }
}
