/*
 * Data holder for a stadium listing: a status code, an ordering string, two lookup lists of type
 * and region entries, and one paging block whose list holds stadium entries. Type ids are strings
 * while region ids are ints, so matching them against the entries' int type and region fields
 * needs a conversion for types.
 */
package com.ixmevio.suzhou.activity.stadium;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouStadiumDao extends EntryBean {

    public int statusCode;
    public String orderBy;

    public List<TypeBean> type;

    public List<RegionBean> region;

    public StadiumBean stadium;

    public static class TypeBean extends EntryBean{
        public String id;
        public String name;
    }

    public static class RegionBean extends EntryBean{
        public int id;
        public String name;
    }

    public static class StadiumBean extends EntryBean{
        public int pageNumber;
        public boolean firstPage;
        public boolean lastPage;
        public int totalPage;
        public int pageSize;
        public int totalRow;

        public List<ListBean> list;

        public static class ListBean extends EntryBean{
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
            /**
             * couponStatus is the only field here that the stadium block of SuzhouStadiumFieldDao
             * lacks.
             */
            public int couponStatus;
        }
    }
}
