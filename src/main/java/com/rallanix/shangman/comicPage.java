/*
 * Holds one comic page's image name and whether it has loaded.
 */
package com.rallanix.shangman;

//comic中一帧imageView
public class comicPage {
	boolean isLoad;
	String imgName;
	public comicPage()
	{
		isLoad = false;
	}
}
