package com.ixmevio.zhenjiang.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A referee row of the list and search results (referee/getList). The search screen also keeps
 * its history terms in the xUtils table "referee" with this class: only id and name are columns
 * there.
 */
@Table(name = "referee")
public class RefereeListItemBean {

    @Column(name = "id", isId = true, autoGen = true)
    private long id;
    @Column(name = "name")
    private String name;
    private String head_image_url;
    private String grade;
    private String inaugural_unit;
    private String referee_project;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public String getGrade() {
        return grade;
    }

    public String getInaugural_unit() {
        return inaugural_unit;
    }

    public String getReferee_project() {
        return referee_project;
    }
}
