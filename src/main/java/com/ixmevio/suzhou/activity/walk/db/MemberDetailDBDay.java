package com.ixmevio.suzhou.activity.walk.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * afinal row of one user's step count on one day (uploadDate "yyyy-MM-dd"). The step service and
 * the login keep a single row per day and user; id is the row key.
 */
@Table(name = "member_detail_day")
public class MemberDetailDBDay {

    private int id;
    private int userId;
    private int stepCount;
    private String uploadDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }
}
