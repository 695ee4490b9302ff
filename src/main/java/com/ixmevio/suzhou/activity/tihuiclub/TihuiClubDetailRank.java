/*
 * Carries a step ranking response: a status code, one page of ranked entries with paging flags and
 * counts, and the current user's own entry. Each page entry and the user's own entry share the
 * same fields: rank, nickname, avatar, step count and user id.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiClubDetailRank extends EntryBean {

    public int statusCode;
    public ListBean list;
    public MystepBean mystep;

    public static class ListBean extends EntryBean {

        public boolean lastPage;
        public boolean firstPage;
        public int pageNumber;
        public int pageSize;
        public int totalPage;
        public int totalRow;
        public List<ListBeans> list;

        public static class ListBeans extends EntryBean {

            public int rank;
            public String nickname;
            public String head_img;
            public int step;
            public int user_id;
        }
    }

    public static class MystepBean extends EntryBean {

        public int rank;
        public String nickname;
        public String head_img;
        public int step;
        public int user_id;
    }
}
