package com.ixmevio.zhenjiang.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A coach row of the list and search results (coach/getList). The search screen also keeps its
 * history terms in the xUtils table "coach" with this class: only id and name are columns there.
 */
@Table(name = "coach")
public class CoachListItemBean {

    @Column(name = "id", isId = true, autoGen = true)
    private long id;
    @Column(name = "name")
    private String name;
    private String head_image_url;
    private String positio;
    private String inaugural_unit;
    private String coaching_project;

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

    public String getPositio() {
        return positio;
    }

    public String getInaugural_unit() {
        return inaugural_unit;
    }

    public String getCoaching_project() {
        return coaching_project;
    }
}
