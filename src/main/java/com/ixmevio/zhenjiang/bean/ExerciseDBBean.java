package com.ixmevio.zhenjiang.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One search term of the 晨晚练点 search history, in the xUtils table "exercise"; id is filled by the
 * database on insert.
 */
@Table(name = "exercise")
public class ExerciseDBBean {

    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    @Column(name = "name")
    public String name;

}
