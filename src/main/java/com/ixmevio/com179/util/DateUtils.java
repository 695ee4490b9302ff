/*
 * Converts between dates, timestamps and strings, and does calendar arithmetic, all through static
 * methods. Text parsing goes through str2Date: digit strings are handed to object2Date, and other
 * text goes to transDate. transDate tries the shared format fields in a fixed order and falls back
 * to the current time. object2Date in turn sends strings that don't start with "-" back to
 * str2Date. The DateFormat fields are shared instances, while date2Str, getDate and parse build a
 * fresh SimpleDateFormat on each call. Calendar helpers start from Calendar.getInstance, so they
 * use the default time zone and locale.
 */
package com.ixmevio.com179.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {

	/**
	 * These are shared, mutable formatters. str2Date and transDate only call parse on them inside
	 * synchronized(""), and equal string literals are one interned object, so every such block
	 * takes the same lock.
	 */
	public static final DateFormat DATEFORMAT1 = new SimpleDateFormat(
			"yyyy/MM/dd");
	public static final DateFormat DATEFORMAT2 = new SimpleDateFormat(
			"yyyy-MM-dd");
	public static final DateFormat DATEFORMAT3 = new SimpleDateFormat(
			"dd/MM/yyyy");
	public static final DateFormat DATEFORMAT4 = new SimpleDateFormat(
			"MM/dd/yyyy");
	public static final DateFormat DATEFORMAT5 = new SimpleDateFormat(
			"yyyyMMdd");
	public static final DateFormat DATETIMEFORMAT1 = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");
	public static final DateFormat DATETIMEFORMAT2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static final DateFormat DATETIMEFORMAT3 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");


	public static final DateFormat DATETIMEFORMAT4 = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm");

	/**
	 * Matches the text produced by Date.toString(), so day names, month names and the zone must be
	 * read in English whatever the device locale is.
	 */
	public static final DateFormat DATETIMEFORMAT5 = new SimpleDateFormat(
			"EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
	/**
	 * Parses a compact yyyyMMdd string. On a parse failure it prints the trace and returns the
	 * current time it started with, so a caller can't tell a bad string from now.
	 */
	public static Date getDate(String strDate) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String formatDate(Context context,long timeStamp) {
		int formatFlags = android.text.format.DateUtils.FORMAT_SHOW_TIME
				| android.text.format.DateUtils.FORMAT_SHOW_DATE
				| android.text.format.DateUtils.FORMAT_CAP_AMPM
				| android.text.format.DateUtils.FORMAT_NO_NOON
				| android.text.format.DateUtils.FORMAT_NO_MIDNIGHT
				| android.text.format.DateUtils.FORMAT_ABBREV_ALL;
		return android.text.format.DateUtils.formatDateTime(context, timeStamp,
				formatFlags);
	}

	/**
	 * Picks a parser by the string's shape: blank text gives the current time, all-digit text
	 * becomes a number, M/d/yyyy goes to DATEFORMAT4, and anything else goes to transDate. It
	 * never returns null.
	 */
	public static Date str2Date(String dateStr) {
		Date result = null;
		if (StringUtils.isBlank(dateStr))
			result = new Date();
		else if (dateStr.matches("^\\d+$")) {
			Long longTime = null;
			try {
				longTime = Long.valueOf(dateStr);
			} catch (NumberFormatException e) {
				// Digits that overflow a long are retried with their last three digits dropped,
				// which reads the value as its quotient by 1000. If that still overflows, or the
				// string is too short to trim, a RuntimeException wraps the failure.
				if (dateStr.length() > 3) {
					try {
						longTime = Long
								.valueOf(dateStr.substring(0,
										dateStr.length() - 3));
					} catch (NumberFormatException e2) {
						throw new RuntimeException(
								"can't cast String to Long! might too long or contain error String value",
								e2);
					}
				} else {
					throw new RuntimeException(
							"can't cast String to Long! might too long or contain error String value",
							e);
				}
			}
			// A Long always lands in object2Date's Number branch, so this yields a Date. For
			// example, "86400000" is read as milliseconds, one day after the epoch. "25570" is at
			// most 1000000, so it is read as a day count and also gives one day after the epoch.
			result = object2Date(longTime, true);
		} else if (dateStr.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
			// DATEFORMAT4 reads the first field as the month. Because parsing is lenient, a first
			// field above 12 rolls into a later year instead of failing, so day-first text such as
			// 25/12/yyyy is accepted here and never reaches DATEFORMAT3.
			try {
				synchronized ("") {
					result = DATEFORMAT4.parse(dateStr);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				result = transDate(dateStr);
			}
		} else {
            result = transDate(dateStr);
		}
		return result;
	}


	/**
	 * Turns a Date, Calendar, Number or any other object into a Date. Other objects are converted
	 * to a string first: a leading "-" is parsed as negative milliseconds, which throws
	 * NumberFormatException for non-integer text, and anything else goes through str2Date.
	 */
	public static Date object2Date(Object dateObj, boolean returnNull) {
		Date result = null;
		if (dateObj instanceof Date)
			result = (Date) dateObj;
		else if (dateObj instanceof Calendar)
			result = ((Calendar) dateObj).getTime();
		else if (dateObj instanceof Number) {
			long longTime = ((Number) dateObj).longValue();
			// Numbers above 1000000 are epoch milliseconds. Smaller numbers are day counts in
			// which 25569 maps to the epoch, so 25570 gives 86400000 ms and 0 gives 25569 days
			// before the epoch.
			if (longTime > 1000000L)
				result = new Date(longTime);
			else
				result = new Date(
						(longTime - 25569L) * 1000L * 24L * 60L * 60L);
		} else if (dateObj != null) {
			String dateStr = StringUtils.objectToString(dateObj);
			if (dateStr.startsWith("-")) {
				result = new Date(Long.parseLong(dateStr));
			} else {
				result = str2Date(dateStr);
			}
		}
		// Only a null dateObj can leave result null here; with returnNull false it becomes the
		// current time.
		if (!returnNull && result == null)
			result = new Date();
		return result;
	}

	public static String date2Str(Date dateObj) {
		return date2Str(dateObj, "yyyy-MM-dd");
	}

	public static String dateTime2Str(Date dateObj) {
		return date2Str(dateObj, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Uses the default locale and time zone. A new formatter is built on each call, so, unlike the
	 * shared fields, it isn't locked.
	 */
	public static String date2Str(Date dateObj, String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(dateObj);
	}

	private static Date transDate(String dateStr) {

		Date convertDate = null;
		// Order matters because DateFormat.parse(String) reads from the start and ignores trailing
		// text. A date-only pattern would accept a full date-time and drop the time, so within
		// each separator family the longer patterns come first.
		DateFormat dataFormatArray[] = { DATETIMEFORMAT2, DATETIMEFORMAT1,
				DATETIMEFORMAT3, DATEFORMAT2, DATETIMEFORMAT4, DATETIMEFORMAT5,
				DATEFORMAT1, DATEFORMAT3 };
		int i = 0;
		for (int len = dataFormatArray.length; i < len; i++) {
			try {
				synchronized ("")  {
					convertDate = dataFormatArray[i]
							.parse(dateStr);
				}
				// The first format that parses wins; a ParseException only moves the loop on to
				// the next format.
				break;
			} catch (ParseException pe) {

			}
		}

		// If no format matches, the result is the current time, so unreadable text is silently
		// read as now.
		if (convertDate == null)
			convertDate = new Date();
		return convertDate;
	}

	/**
	 * Splits a count of seconds into hours, minutes and seconds with Chinese unit labels. For
	 * example, 3725 leaves temp = 125 and gives "1时2分5秒". Below 3600 the hour stays 0, so 125
	 * gives "0时2分5秒".
	 */
	public static String formatDuring(long second) {
		long countHour = 0;
		long countMin = 0;
		long countSec = 0;
		long temp = second % 3600;
		if (second >= 3600) {
			countHour = second / 3600;
			// 千万不要忘记小于60的数字
			if (temp != 0) {

				if (temp >= 60) {

					countMin = temp / 60;
					if (temp % 60 != 0) {
						countSec = temp % 60;
					}
				} else {
					countSec = temp;
				}

			}

		} else {
			countMin = second / 60;
			if (second % 60 != 0) {
				countSec = second % 60;
			}
		}
		return countHour + "时" + countMin + "分" + countSec + "秒";

	}

	/**
	 * Splits milliseconds into whole days, hours and minutes and drops leftover seconds. For
	 * example, 90061000 gives 1 day, 25−24 = 1 hour and 1501−1440−60 = 1 minute, so the result is
	 * "1天1小时1分钟".
	 */
	public static String formatDuring2(long mss) {
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss / (1000 * 60 * 60)) - (days * 24);
		long minutes = (mss / (1000 * 60)) - (days * 24 * 60) - (hours * 60);

		return days + "天" + hours + "小时" + minutes + "分钟";
	}

	/**
	 * 获取当月的最后一天
	 * 
	 * @return
	 */
	public static int getCurrentMonthLastDay() {
		Calendar a = Calendar.getInstance();
		a.set(Calendar.DATE, 1);// 把日期设置为当月第一天
		// roll changes only the day field, wrapping from 1 to the month's last day without
		// touching the month; add would move into the previous month instead.
		a.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
		return a.get(Calendar.DATE);
	}

	/**
	 * 获取指定某年某月的最后一天
	 * 
	 * @return
	 */
	public static int getMonthLastDay(int year, int month) {
		Calendar a = Calendar.getInstance();
		a.set(Calendar.YEAR, year);
		// month is 1-based here while Calendar.MONTH is 0-based, so month 2 selects February.
		a.set(Calendar.MONTH, month - 1);
		a.set(Calendar.DATE, 1);// 把日期设置为当月第一天
		a.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
		return a.get(Calendar.DATE);
	}

	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes this
		// Sunday-first array from 0 to 6.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

	/**
	 * Returns a Calendar.DAY_OF_WEEK value (1 = Sunday to 7 = Saturday) for a 1-based month, which
	 * is the form getWeekStr expects.
	 */
	public static int getWeek(int year, int month, int day) {
		Calendar a = Calendar.getInstance();
		a.set(Calendar.YEAR, year);
		a.set(Calendar.MONTH, month - 1);
		a.set(Calendar.DATE, day);
		return a.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Maps a Calendar.DAY_OF_WEEK value to its Chinese weekday name; any value outside 1 to 7
	 * returns null.
	 */
	public static String getWeekStr(int week) {
		String result = null;
		switch (week) {
		case Calendar.SUNDAY:
			result = "星期天";
			break;
		case Calendar.MONDAY:
			result = "星期一";
			break;
		case Calendar.TUESDAY:
			result = "星期二";
			break;
		case Calendar.WEDNESDAY:
			result = "星期三";
			break;
		case Calendar.THURSDAY:
			result = "星期四";
			break;
		case Calendar.FRIDAY:
			result = "星期五";
			break;
		case Calendar.SATURDAY:
			result = "星期六";
			break;
		}
		return result;
	}
	/**
	 * Returns null instead of throwing when the text doesn't match format, after printing the
	 * trace.
	 */
	public static Date parse(String strDate, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		try {
			return df.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	public static long getAgeByBirthDay(String strDate) {
		long age = 0;
		try {
			Date todayTH = new Date();
			Date birthday = DateUtils.parse(strDate, "yyyy-MM-dd");
			long c = todayTH.getTime();
			long b = birthday.getTime();
			// Whole days lived plus one, divided by 365 with integer division: 3650 days gives
			// 3651/365 = 10. An unparsable date makes parse return null, and the resulting
			// NullPointerException is swallowed, so the age is 0.
			age = ((c - b) / 1000 / 60 / 60/ 24 + 1)/365;
		} catch (Exception e) {
		}
		return age;
	}

	public static Date dateTime2Date(Date dt) {
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		// Keeps the year, month and day and zeroes the hour, minute and second; this set call
		// leaves the millisecond field from dt unchanged.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE), 0, 0, 0);
		return c.getTime();
	}

	public static Date getPreviousDay(Date dt) {
		return getPreviousDay(dt, -1);
	}

	/**
	 * Moves dt by dif days: a negative dif goes back, a positive one goes forward, and add carries
	 * across month and year boundaries.
	 */
	public static Date getPreviousDay(Date dt, int dif) {
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		c.add(Calendar.DATE, dif);
		return c.getTime();
	}

	public static Date getPreviousWeek(Date dt, int dif) {
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		// Steps back to the locale's first day of the week. With Sunday first and a Wednesday
		// date, (4−1+7)%7 = 3 days back. The +7 keeps the result non-negative, e.g. Monday first
		// and a Sunday date gives (1−2+7)%7 = 6.
		int d = c.get(Calendar.DATE)
				- (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
		// d can be zero or negative near the start of a month; the lenient Calendar carries it
		// into the previous month before dif weeks are added.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), d, 0, 0, 0);
		c.add(Calendar.DATE, dif * 7);
		return c.getTime();
	}

	public static Date getPreviousMonth(Date dt, int dif) {
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		// Snaps to the first of dt's month at 00:00:00 before moving dif months, so a shift from
		// the 31st can't spill into another month.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
		c.add(Calendar.MONTH, dif);
		return c.getTime();
	}

	public static Date getPreviousQuarter(Date dt, int dif) {
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		int m = c.get(Calendar.MONTH);
		// Subtracting m % 3 removes the offset within the quarter: MONTH 7 (August) becomes 6
		// (July), the first month of its quarter.
		m -= m % 3;
		c.set(c.get(Calendar.YEAR), m, 1, 0, 0, 0);
		c.add(Calendar.MONTH, dif * 3);
		return c.getTime();
	}

	public static Date getNextDay(Date dt) {
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		c.add(Calendar.DATE, 1);
		return c.getTime();
	}

	public static Date getLongDate() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.YEAR, 100);
		return c.getTime();
	}

	public static Date getLongBefore() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.YEAR, -100);
		return c.getTime();
	}

	public static Date getWeek(Date dt) {
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		c.add(Calendar.DATE, +7);
		return c.getTime();
	}

	public static Date getMouth(Date dt) {
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		// Adds a fixed 30 days, not one calendar month.
		c.add(Calendar.DATE, +30);
		return c.getTime();
	}

	public static long dateDif(Date d1, Date d2) {
		Calendar c = Calendar.getInstance();
		c.setTime(d1);
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		// Both calendars keep the current time of day from getInstance and only their dates are
		// replaced, so the difference is close to whole days. The division truncates toward zero,
		// and the result is positive when d2 is the later date.
		c1.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		c.setTime(d2);
		c2.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		return (c2.getTimeInMillis() - c1.getTimeInMillis()) / 86400000;
	}

	public static long minuteDif(Date d1, Date d2) {
		// Truncates toward zero: a difference of 119 seconds gives 1 minute, and −119 seconds
		// gives −1.
		return (d2.getTime() - d1.getTime()) / (60 * 1000);
	}

	public static long secondDif(Date d1, Date d2) {
		return (d2.getTime() - d1.getTime()) / 1000;
	}

	public static List<String> getDateStrList(int cnt) {
		Date d = new Date();
		List<String> l = new ArrayList<String>();
		// Produces cnt+1 entries, oldest first, ending with today; for example, cnt = 2 gives two
		// days ago, yesterday and today.
		for (int i = cnt; i >= 0; i--) {
			l.add(date2Str(getPreviousDay(d, i * -1), "yyyy-MM-dd"));
		}
		return l;
	}

	public static List<Date> getDateList(int cnt) {
		Date d = new Date();
		List<Date> l = new ArrayList<Date>();
		for (int i = cnt; i >= 0; i--) {
			l.add(getPreviousDay(d, i * -1));
		}
		return l;
	}

	public static List<Integer> getWeekList(int cnt) {
		// Ends at the week before the current WEEK_OF_YEAR and counts back. In week 10 with cnt 3
		// the list is 7, 8, 9, and early in the year the values can be zero or negative.
		int w = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) - 1;
		List<Integer> l = new ArrayList<Integer>();
		for (int i = cnt - 1; i >= 0; i--) {
			l.add(w - i);
		}
		return l;
	}

	public static List<String> getMonthList(int cnt) {
		Date d = new Date();
		List<String> l = new ArrayList<String>();
		// Produces cnt yyyy-MM entries ending with the current month; for example, cnt 3 gives two
		// months ago, last month and this month.
		for (int i = cnt - 1; i >= 0; i--) {
			l.add(date2Str(getPreviousMonth(d, i * -1), "yyyy-MM"));
		}
		return l;
	}

	public static void main(String[] args) {
	}

}
