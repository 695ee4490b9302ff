/*
 * Field holder for one ticket's detail data: a status code, the collection flag, an average score,
 * location and contact fields, the ticket itself, its prices and areas, and a page of comments.
 * Its public fields and static nested classes give each part its own shape, suited to
 * reflection-based mapping such as Gson.
 */
package com.ixmevio.suzhou.activity.ticket;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouTicketDetailDao extends EntryBean {

	public int statusCode;
	public boolean collection;
	public double averageScore;

	public TicketBean ticket;

	public List<PriceBean> price;
	public double longitude;
	public double latitude;
	public String address;
	public String phone;

	public CommentBean comment;

	public List<AreaBean> area;

	public static class TicketBean extends EntryBean{
		public int id;
		public String title;
		public String time;
		public String img;
		public String detail;
		public int stadium_id;
		public String stadium;
		public int total_num;
		public int reserved_num;
		public int need_select;
		public int status;
		public double price;
		public int refundable;
	}

	public static class PriceBean extends EntryBean{
		public double price;
	}

	/**
	 * Has the same paging fields as the comment list screen reads, totalRow and list, together
	 * with the page flags and counts.
	 */
	public static class CommentBean extends EntryBean{
		public int pageNumber;
		public boolean firstPage;
		public boolean lastPage;
		public int pageSize;
		public int totalPage;
		public int totalRow;

		public List<ListBean> list;

		public static class ListBean extends EntryBean{
			public String nickname;
			public String head_img;
			public String date;
			public String content;
			public int score;
		}
	}

	public static class AreaBean extends EntryBean{
		public int ticket_id;
		public String area;
		public int areaId;
		public String img;
		public double price;
		public String time;
	}

	/**
	 * Declares no fields of its own, only what EntryBean provides.
	 */
	public static class AverageScoreBean extends EntryBean{}
}
