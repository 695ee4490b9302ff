/*
 * Pure data holder: a status code plus one nested paging block, whose fields give the page
 * position and totals and whose list carries one entry per item with ids, prices, a date range, a
 * rule text and a title.
 */
package com.ixmevio.suzhou.activity.stadium;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouCouponDao extends EntryBean {

    public int statusCode;

    public CouponBean coupon;

    public static class CouponBean  extends EntryBean{
        public int pageNumber;
        public boolean firstPage;
        public boolean lastPage;
        public int totalPage;
        public int pageSize;
        public int totalRow;

        public List<ListBean> list;

        /**
         * Dates are held as plain strings; no parsing happens in this class.
         */
        public static class ListBean  extends EntryBean{
            public int id;
            public int price;
            public int stadium_id;
            public String start_date;
            public String end_date;
            public String rule;
            public int required_price;
            public int getStatus;
            public String title;
        }
    }
}
