package com.ixmevio.zhenjiang.bean;

/**
 * One sport type of the catalogue the app loads at start (talent/getList). Its name is the label
 * the instructor and referee lists send as their type filter.
 */
public class SportTypeBean {

    private String name;

    public String getName() {
        return name;
    }
}
