package com.ixmevio.zhenjiang.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One search term of the 健身器材 search history, in the xUtils table "equipment"; id is filled by the
 * database on insert.
 */
@Table(name = "equipment")
public class EquipmentDBBean {

    @Column(name = "id", isId = true, autoGen = true)
    public int id;
    @Column(name = "name")
    public String name;

}
