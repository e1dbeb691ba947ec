/*
 * Public-field record for one bookmark tile: cover, title, chapter, date and two bitmaps.
 */
package com.rallanix.shangman;

import android.graphics.Bitmap;

public class AppElementbook {
	public Bitmap image;//图片
	public String appNameTitle;//名称
	public String appNamezhang;//章
	public String appNamedate;//日期
	public Bitmap bgimage;
	public Bitmap textimg;
}
