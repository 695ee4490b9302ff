/*
 * Field holder for a ticket list response: a status code, the sort key, one page of ticket rows
 * with paging totals, and a list of regions.
 */
package com.ixmevio.suzhou.activity.ticket;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouTicketItemDao extends EntryBean{

	public int statusCode;
	public String orderBy;

	public TicketPageBean ticketPage;

	public List<RegionBean> region;

	public static class TicketPageBean extends EntryBean{
		public int pageNumber;
		public boolean firstPage;
		public boolean lastPage;
		public int pageSize;
		public int totalPage;
		public int totalRow;

		public List<ListBean> list;

		/**
		 * Each row holds ticket fields such as title, price and seat counts alongside venue fields
		 * such as name, address, hours and coordinates.
		 */
		public static class ListBean extends EntryBean{
			public int id;
			public String name;
			public String img;
			public double latitude;
			public double longitude;
			public int city;
			public String business_hour;
			public String phone;
			public String create_time;
			public int type;
			public String introduce;
			public String address;
			public int stadium_id;
			public String stadium;
			public String time;
			public int total_num;
			public int reserved_num;
			public double price;
			public int province;
			public int region;
			public String title;
			public String detail;
			public int need_select;
			public int refundable;
			public int status;
			public int access_amount;
		}
	}

	/**
	 * Region entries pair a numeric id with a name.
	 */
	public static class RegionBean extends EntryBean{
		public int id;
		public String name;
	}
}
