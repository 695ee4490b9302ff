/*
 * Data classes for the "my coupons" reply: a status code plus one page of coupons with its paging
 * counters.
 */
package com.ixmevio.suzhou.activity.mine;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouMyCouDao extends EntryBean {

    public int statusCode;
    public MyCouponBean myCoupon;

    /**
     * A single page: pageNumber and pageSize locate it, totalPage and totalRow give the totals,
     * and list holds its coupons.
     */
    public static class MyCouponBean extends EntryBean {

        public boolean firstPage;
        public boolean lastPage;
        public int pageNumber;
        public int pageSize;
        public int totalPage;
        public int totalRow;
        public List<ListBean> list;

        public static class ListBean extends EntryBean {

            public String end_date;
            public int id;
            public double price;
            public int required_price;
            public String rule;
            public String start_date;
            public int stadium_id;
            public String title;
        }
    }
}
