/*
 * Plain record for one shelf item; callers read and fill its public fields directly, and it has no
 * behavior.
 */
package com.rallanix.shangman;

import android.graphics.Bitmap;

public class AppElement {
	public String coverImageUrl;// 图片路径
	public String appName;// 名字
	public String cid;// id号
	public Bitmap textbg;// 文本的背景
	public Long ModifiedDate;// 最新更新时间
	public boolean delFlag;// 是否删除
	public String chapter_num;
	public Long readtime;
}
