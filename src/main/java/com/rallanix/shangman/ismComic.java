/*
 * Holds one comic's title, cid, cover URL and summary.
 */
package com.rallanix.shangman;

//漫画结构体
public class ismComic {
	String title;
	String cid;
	String coverUrl;
	String summary;
}
