/*
 * Holds a paged training-list result as public fields: a status code, an order-by string, paging
 * data with one entry per training, and region and type lists whose entries each pair a name with
 * an id.
 */
package com.ixmevio.suzhou.activity.index.train.entry;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouTrainListDao extends EntryBean {

    public int statusCode;

    public TrainBean train;
    public String orderBy;

    public List<RegionBean> region;

    public List<TypeBean> type;

    /**
     * These nested types match those in TrainSearchDao field for field, but they are distinct
     * classes, so an object of one cannot be assigned to a variable of the other.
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

    public static class RegionBean extends EntryBean {
        public String name;
        public int id;
    }

    public static class TypeBean extends EntryBean {
        public String name;
        public int id;
    }
}
