/*
 * Gson target for a training-course collection reply: a status code plus one page of results, with
 * paging counters and the rows. Field names must match the JSON keys, since no other mapping is
 * declared.
 */
package com.ixmevio.suzhou.activity.mine.collec;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TrainDao extends EntryBean{

    public int statusCode;
    public StadiumTrainPageBean stadiumTrainPage;

    public static class StadiumTrainPageBean extends  EntryBean{

        public int pageSize;
        public int totalPage;
        public int pageNumber;
        public boolean firstPage;
        public boolean lastPage;
        public int totalRow;
        /**
         * Rows of this page. If the key is absent from the JSON, Gson leaves this null rather than
         * empty.
         */
        public List<ListBean> list;

        public static class ListBean extends  EntryBean{

            public int trainer_id;
            public int total_number;
            public int type;
            public String name;
            public String deadline;
            public String start_time;
            public int volume;
            public String content;
            public String end_time;
            public int stadium_id;
            public int entry_id;
            public String agreement;
            public int id;
            public int user_id;
            public int collectionId;
            public double price;
            public int reserved_number;
            public String brochure;
            public String img;
            public int stadium_field_id;
        }
    }
}
