/*
 * Plain holder for a solar calendar date as year, month and day.
 */
package com.ixmevio.suzhou.activity.stadium.stadiumcalendar;

import com.ixmevio.suzhou.activity.EntryBean;

public class Gregorian extends EntryBean {

	// 1、阳历:格林尼治历/太阳历
	public int year;
	public int month;
	public int day;

}
