/*
 * Data holder that Gson fills from the joined-circles response: a status code plus a list of
 * circle rows, each with creator, member count and admin flag.
 */
package com.ixmevio.suzhou.activity.circle;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * 我的圈子
 *
 */

public class MyCircleDao extends EntryBean {
	public int statusCode;
	public List<ListBean> list;

	public static class ListBean extends EntryBean {
		public int id;
		public String name;
		public int creator_id;
		public String creator_name;
		public String head_img;
		public String introduce;
		public int type;
		public String type_name;
		public int user_count;
		public int is_admin;
		public String create_time;
	}
}
