/*
 * Gson target for the entrant-list reply: order holds the paging fields and a list of groups, each
 * with a title, a price and the users entered in it. The activity reads order.list and
 * order.totalRow, each group's title, price and user list, and each user's date, name and status.
 */
package com.ixmevio.suzhou.activity.match;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouMatchUserDao extends EntryBean {

    public OrderBean order;
    public int statusCode;


    public static class OrderBean extends EntryBean {

        public boolean firstPage;
        public boolean lastPage;
        public int pageNumber;
        public int pageSize;
        public int totalPage;
        public int totalRow;
        /**
         * May be null when the reply has no list; the activity checks for that before showing
         * rows.
         */
        public List<ListBean> list;

        public static class ListBean extends EntryBean {

            public int id;
            public String memo;
            public int size;
            public String title;
            public int type;
            public int match_id;
            /**
             * Only a value above zero makes ItemAdapter show per-user status labels.
             */
            public double price;
            public int enroll_num;
            public int total_num;
            public List<UserBean> user;

            public static class UserBean extends EntryBean {

                public int id;
                public String date;
                public int match_id;
                public int match_item_id;
                public int user_id;
                /**
                 * Kept as text and compared with "10", "20" and "30".
                 */
                public String status;
                public String tel;
                public int id_type;
                public String id_num;
                public String name;
            }
        }
    }
}
