package com.ixmevio.suzhou.activity.stadium.stadiumcalendar;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One scheduled event of a venue (stadium/getSchedule, stadiumNewsList[]): a news item shown on
 * its scheduled_date. Also kept as an afinal row, so the calendar can look a day up; id is the
 * news id.
 */
@Table(name = "calendar_entry")
public class CalendarEntry {

    private int id;
    private String title;
    private String scheduled_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScheduled_date() {
        return scheduled_date;
    }
}
