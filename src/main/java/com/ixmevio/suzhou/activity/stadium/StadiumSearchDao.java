/*
 * Holds a paged stadium search response: a status code plus a page object whose list carries one
 * entry per stadium with its address, phone, coordinates, image path, opening hours and coupon
 * status.
 */
package com.ixmevio.suzhou.activity.stadium;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class StadiumSearchDao extends EntryBean{

    public int statusCode;

    public StadiumBean stadium;



    /**
     * Page wrapper: pageNumber, pageSize, totalPage and totalRow place this page in the whole
     * result, while firstPage and lastPage mark the ends.
     */
    public static class StadiumBean extends EntryBean{
        public int pageNumber;
        public int pageSize;
        public boolean firstPage;
        public int totalPage;
        public boolean lastPage;
        public int totalRow;

        public List<ListBean> list;

        /**
         * One stadium; latitude and longitude are doubles, and region, province and city are
         * integer codes.
         */
        public static class ListBean  extends EntryBean{
            public int city;
            public String create_time;
            public int access_amount;
            public double latitude;
            public String address;
            public int region;
            public String phone;
            public int province;
            public double longitude;
            public int id;
            public int type;
            public String name;
            public String introduce;
            public String business_hour;
            public String img;
            public int status;
            public int couponStatus;
        }
    }
}
