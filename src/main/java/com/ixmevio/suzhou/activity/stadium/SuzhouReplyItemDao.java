/*
 * Data holder shaped like the coupon one: a status code and a single paging block whose list holds
 * entries with an avatar image string, a nickname, an integer score, text content and a date
 * string.
 */
package com.ixmevio.suzhou.activity.stadium;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouReplyItemDao extends EntryBean {

    public int statusCode;
    public CommentBean comment;

    public static class CommentBean extends EntryBean{
        public int pageNumber;
        public boolean firstPage;
        public boolean lastPage;
        public int totalPage;
        public int pageSize;
        public int totalRow;

        public List<ListBean> list;

        public static class ListBean extends EntryBean{
            public String head_img;
            public String nickname;
            public int score;
            public String content;
            public String date;
        }
    }
}
