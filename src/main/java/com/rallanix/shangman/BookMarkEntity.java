package com.rallanix.shangman;

import java.io.Serializable;

/**
 * One bookmark as stored in sdcard/data.code. Only primitive and java.lang fields, as BookMark.Reader
 * admits no other class.
 */
public class BookMarkEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int chapter_id;// 章节id
	private int page;// 页
	private String title;// 名称
	private String chapter;// 章
	private String date;// 日期

	public BookMarkEntity(int chapter_id, int page, String title, String chapter, String date) {
		this.chapter_id = chapter_id;
		this.page = page;
		this.title = title;
		this.chapter = chapter;
		this.date = date;
	}

	public int getChapter_id() {
		return chapter_id;
	}

	public int getPage() {
		return page;
	}

	public String getTitle() {
		return title;
	}

	public String getChapter() {
		return chapter;
	}

	public String getDate() {
		return date;
	}
}
