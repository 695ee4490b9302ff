/*
 * Holds a response status code and a list of club types, each with an id, a type name and two icon
 * strings.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiClubTypeDao extends EntryBean {

    public int statusCode;

    public List<ClubTypesBean> clubTypes;

    public static class ClubTypesBean extends EntryBean{

        public int id;
        public String type_name;
        public String icon_bright;
        public String icon_dark;
    }
}
