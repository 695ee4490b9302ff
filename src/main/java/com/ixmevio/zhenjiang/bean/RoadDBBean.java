package com.ixmevio.zhenjiang.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One search term of the 健身步道 search history, in the xUtils table "road"; id is filled by the
 * database on insert.
 */
@Table(name = "road")
public class RoadDBBean {

    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    @Column(name = "name")
    public String name;

}
