package com.ixmevio.suzhou.activity.finalbean;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One row of the bundled area database (table "area"): a province, city or district, linked to
 * the area it belongs to by parentId (0 for provinces).
 */
@Table(name = "area")
public class AreaList {

    private int id;
    private String name;
    private int parentId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }
}
