/*
 * Read-only holder for one coach's profile: photo URL, name, position, coached project, unit,
 * phone and personal introduction, all as text. Only getters are declared, so nothing in this
 * class changes the values.
 */
package com.ixmevio.zhenjiang.bean;

/**
 * One coach (coach/getCoachInfo): the whole reply body is the coach.
 */
public class CoachDetailBean {

    private String head_image_url;
    private String name;
    private String positio;
    private String coaching_project;
    private String inaugural_unit;
    /**
     * The phone number is kept as text, not as a number.
     */
    private String telphone;
    private String personal_intro;

    public String getHead_image_url() {
        return head_image_url;
    }

    public String getName() {
        return name;
    }

    public String getPositio() {
        return positio;
    }

    public String getCoaching_project() {
        return coaching_project;
    }

    public String getInaugural_unit() {
        return inaugural_unit;
    }

    public String getTelphone() {
        return telphone;
    }

    public String getPersonal_intro() {
        return personal_intro;
    }
}
