/*
 * Holds only the static type; it adds nothing else to Activity.
 */
package com.rallanix.shangman.weibo;

import android.app.Activity;

//只用到type，作品页发表评论时设为4
public class WeiboInfoActivity extends Activity{
	public static int type;
}
