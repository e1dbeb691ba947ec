/*
 * Holds one comic's list fields as strings. They are set once in the constructor and only read
 * afterwards. topItemListAdapter hides a text view whose field is null, uses id to open Opus, and
 * uses cover as the image key.
 */
package com.rallanix.shangman;

//漫画列表的一项
public class topItem {
	private String cover;
	private String title;
	private String author;
	private String cartoon_theme;
	private String typenum;
	private String id;
	private String num;
	private String summary;

	public topItem(String cover, String title, String author, String cartoon_theme, String typenum, String id,
			String num, String summary) {
		this.cover = cover;
		this.title = title;
		this.author = author;
		this.cartoon_theme = cartoon_theme;
		this.typenum = typenum;
		this.id = id;
		this.num = num;
		this.summary = summary;
	}

	public String getCover() {
		return cover;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getCartoon_theme() {
		return cartoon_theme;
	}

	public String getTypenum() {
		return typenum;
	}

	public String getId() {
		return id;
	}

	public String getNum() {
		return num;
	}

	public String getSummary() {
		return summary;
	}
}
