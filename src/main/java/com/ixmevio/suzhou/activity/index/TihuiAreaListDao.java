/*
 * Data holder for the area list reply: a status code and areas with id, name, lv and pid, which
 * the activity turns into AreaDao.
 */
package com.ixmevio.suzhou.activity.index;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class TihuiAreaListDao extends EntryBean {

    public int statusCode;

    public List<AreaListBean> areaList;

    public static class AreaListBean extends EntryBean{
        public int id;
        public String name;
        public int lv;
        public int pid;

    }
}
