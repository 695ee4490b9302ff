package com.ixmevio.suzhou.activity.match;

import com.ixmevio.suzhou.activity.EntryBean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "match")
public class MatchBean extends EntryBean{

    @Column(name = "id", isId = true, autoGen = true)
    public int id;

    @Column(name = "name")
    public String name;
}
