/*
 * Holds a status code and a list of top-level clubs, each with a numeric id and a title.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiClubDao extends EntryBean {


    public int statusCode;
    public List<FatherClubListBean> fatherClubList;

    public static class FatherClubListBean extends EntryBean {

        public int id;
        public String title;
    }
}
