/*
 * Holds a response status code and a list of entries, each carrying a single date string.
 */
package com.ixmevio.suzhou.activity.stadium.place;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class PlaceDao extends EntryBean{
	
	public int statusCode;
	public List<DateBean> date;

	public static class DateBean extends EntryBean{
		public String date;
	}

}
