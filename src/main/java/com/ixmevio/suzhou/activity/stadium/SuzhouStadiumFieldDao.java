/*
 * Data holder pairing one stadium block with a list of its field entries, plus a status code. The
 * stadium block has the same fields as a SuzhouStadiumDao list entry except couponStatus, and each
 * field entry extends the detail response's field shape with a double price and an access_amount
 * count.
 */
package com.ixmevio.suzhou.activity.stadium;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouStadiumFieldDao extends EntryBean {

    public int statusCode;

    public StadiumBean stadium;

    public List<StadiumFieldBean> stadiumField;

    public static class StadiumBean extends EntryBean{
        public int id;
        public String name;
        public String address;
        public int type;
        public int province;
        public int city;
        public int region;
        public String introduce;
        public String img;
        public String phone;
        public String business_hour;
        public int access_amount;
        public int status;
        public String create_time;
        public double latitude;
        public double longitude;
    }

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
        /**
         * single and type are plain ints with no meaning fixed in this class; hour_start and
         * hour_end are ints too, unlike the string business_hour.
         */
        public int single;
        public int type;
        public double price;
        public int access_amount;
    }
}
