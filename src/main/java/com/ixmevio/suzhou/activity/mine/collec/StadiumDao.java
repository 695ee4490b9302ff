/*
 * Holds a paged list of venue records in public fields: a statusCode and a page object whose
 * counters place the list within the full result.
 */
package com.ixmevio.suzhou.activity.mine.collec;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class StadiumDao extends EntryBean {

    public int statusCode;
    public StadiumFieldPageBean stadiumFieldPage;

    /**
     * pageNumber, pageSize, totalPage and totalRow describe the whole result; firstPage and
     * lastPage flag the ends; list holds this page's rows.
     */
    public static class StadiumFieldPageBean extends EntryBean {

        public int pageSize;
        public boolean firstPage;
        public boolean lastPage;
        public int totalPage;
        public int pageNumber;
        public int totalRow;
        public List<ListBean> list;

        /**
         * Each row keeps id and collectionId as separate fields, like the news rows above, where
         * id opens the detail and collectionId is sent when removing the entry.
         */
        public static class ListBean extends EntryBean {

            public int hour_start;
            public String business_hour;
            public String introduce;
            public int type;
            public String create_time;
            public double latitude;
            public int access_amount;
            public int stadium_id;
            public int single;
            public double longitude;
            public int refundable;
            public String imgs;
            public int id;
            public String phone;
            public int hour_end;
            public String name;
            public int status;
            public int collectionId;
            public int entry_id;
            public int region;
            public String position;
            public int city;

            public int user_id;
            public int province;
        }
    }
}
