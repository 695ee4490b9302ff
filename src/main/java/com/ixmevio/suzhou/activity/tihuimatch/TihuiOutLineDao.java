/*
 * Data model for a paged list of offline matches: a statusCode, plus offlineMatch, which carries
 * the paging fields and rows with id, title, start time, sign-up count, sign-up end and banner
 * image.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiOutLineDao extends EntryBean{

    public int statusCode;

    public OfflineMatchBean offlineMatch;



    public static class OfflineMatchBean  extends EntryBean{
        public boolean firstPage;
        public boolean lastPage;
        public int pageNumber;
        public int pageSize;
        public int totalPage;
        public int totalRow;

        public List<ListBean> list;


        public static class ListBean extends EntryBean {
            public int id;
            public String title;
            public String start_time;
            public int sign_num;
            public String sign_end;
            public String banner_img;

        }
    }
}
