package com.ixmevio.suzhou.activity.index;

import com.ixmevio.suzhou.activity.EntryBean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * xUtils table "all"; id is filled by the database on insert.
 */
@Table(name = "all")
public class History extends EntryBean {

    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    @Column(name = "name")
    public String name;

}
