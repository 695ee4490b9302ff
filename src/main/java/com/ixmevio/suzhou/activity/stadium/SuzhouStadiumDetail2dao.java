/*
 * Data holder for one venue's detail: a status code, the owning stadium's name, a field block, an
 * average score, a paged comment block, a collection flag, and lists of sub-cards and minimum
 * prices. StadiumFieldBean repeats the field entry of SuzhouStadiumFieldDao minus price and
 * access_amount, and CommentBean matches the comment block of SuzhouReplyItemDao field for field.
 */
package com.ixmevio.suzhou.activity.stadium;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouStadiumDetail2dao extends EntryBean {

    public int statusCode;
    public String stadiumName;

    public StadiumFieldBean stadiumField;
    public double averageScore;

    public CommentBean comment;
    public boolean collection;

    public List<SubCardBean> subCard;

    /**
     * Each element wraps a single double, so a value is read as minPrice.get(i).minPrice.
     */
    public List<MinPriceBean> minPrice;

    public static class StadiumFieldBean extends EntryBean{
        public int id;
        public String name;
        public int stadium_id;
        public int province;
        public int city;
        public int region;
        public String position;
        public String introduce;
        public int refundable;
        public String imgs;
        public String phone;
        public String business_hour;
        public int hour_start;
        public int hour_end;
        public int status;
        public String create_time;
        public double latitude;
        public double longitude;
        public int single;
        public int type;
    }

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

    /**
     * Carries price as a double and time_limit and times as ints, while SuzhouStadiumCardActivity
     * reads same-named extras as strings.
     */
    public static class SubCardBean extends EntryBean{
        public int id;
        public int stadium_id;
        public int stadium_field_id;
        public String name;
        public String details;
        public double price;
        public int time_limit;
        public int times;
        public int expiry_date;
        public int refundable;
        public String active_date;
        public int status;
    }

    public static class MinPriceBean extends EntryBean{
        public double minPrice;
    }
}
