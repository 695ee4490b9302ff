package com.ixmevio.com179.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间差: how long ago a "yyyy-MM-dd HH:mm:ss" time was, as a short text ("刚刚", "5分钟前",
 * "3小时前", "2天前"), or the date itself when it is a month or more ago.
 */
public class TimeFlow {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public String getTimeElapse(String time) throws ParseException {
		if (time == null) {
			throw new ParseException("null", 0);
		}
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
		long elapsed = System.currentTimeMillis() - date.getTime();
		if (elapsed < MINUTE) {
			return "刚刚";
		}
		if (elapsed < HOUR) {
			return elapsed / MINUTE + "分钟前";
		}
		if (elapsed < DAY) {
			return elapsed / HOUR + "小时前";
		}
		if (elapsed < 30 * DAY) {
			return elapsed / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
