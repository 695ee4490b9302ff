package com.ixmevio.suzhou.activity.index.train;

import com.ixmevio.suzhou.activity.EntryBean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Rows of this type are stored in the local "train" table.
 */
@Table(name = "train")
public class TrainBean extends EntryBean {
    /**
     * The database generates the primary key on insert.
     */
    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    @Column(name = "name")
    public String name;
}
