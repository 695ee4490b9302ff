package com.ixmevio.zhenjiang.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * An instructor row of the list and search results (instructor/getList). The search screen also
 * keeps its history terms in the xUtils table "instructor" with this class: only id and name are
 * columns there.
 */
@Table(name = "instructor")
public class InstructorListItemBean {

    @Column(name = "id", isId = true, autoGen = true)
    private long id;
    @Column(name = "name")
    private String name;
    private String head_image_url;
    private String grade;
    private String responsible_area;
    private String guidance_project;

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

    public String getResponsible_area() {
        return responsible_area;
    }

    public String getGuidance_project() {
        return guidance_project;
    }
}
