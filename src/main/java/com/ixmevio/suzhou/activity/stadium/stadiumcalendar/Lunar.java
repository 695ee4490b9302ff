/*
 * Holds a lunar calendar date; isLeap flags a leap month.
 */
package com.ixmevio.suzhou.activity.stadium.stadiumcalendar;

import com.ixmevio.suzhou.activity.EntryBean;

public class Lunar extends EntryBean {
	
	public int year;
	public int month;
	public int day;
	public boolean isLeap;

}
