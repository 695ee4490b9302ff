/*
 * Gson model for a status code plus a list of entries, each with ids, an icon and a name.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import com.ixmevio.suzhou.activity.EntryBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CircleTypeDao extends EntryBean {

    public int statusCode;
    public List<ListBean> list;

    public static class ListBean extends EntryBean {
        public int id;
        public int sport_id;
        public String icon;
        public String name;
        /**
         * Maps the JSON key "default", which is a reserved word in Java.
         */
        @SerializedName("default")
        public int defaultX;
    }
}
