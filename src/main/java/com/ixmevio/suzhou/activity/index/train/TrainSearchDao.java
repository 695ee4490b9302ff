/*
 * Holds a paged train search result as public fields: a status code, paging data such as page
 * number, page size and totals, and one list entry per train with its times, counts, price and
 * stadium ids.
 */
package com.ixmevio.suzhou.activity.index.train;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TrainSearchDao extends EntryBean {

    public int statusCode;

    public TrainBean train;

    /**
     * This nested TrainBean is a separate type from the table-mapped TrainBean in this package,
     * and the train field above refers to this nested one.
     */
    public static class TrainBean extends EntryBean {
        public int totalRow;
        public int pageNumber;
        public boolean firstPage;
        public boolean lastPage;
        public int totalPage;
        public int pageSize;

        public List<ListBean> list;

        public static class ListBean extends EntryBean {
            public int id;
            public String name;
            public String img;
            public String end_time;
            public int trainer_id;
            public String start_time;
            public int total_number;
            public String deadline;
            public String brochure;
            public int reserved_number;
            public String content;
            public double price;
            public int volume;
            public int stadium_field_id;
            public int stadium_id;
            public String agreement;
        }
    }
}
