package com.ixmevio.suzhou.activity.stadium.bean;

import com.ixmevio.suzhou.activity.EntryBean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "book")
public class BookBean extends EntryBean {
	/**
	 * Primary key; autoGen lets xUtils assign it on insert.
	 */
	@Column(name = "id", isId = true, autoGen = true)
	public int id;
	@Column(name = "name")
	public String name;
}
