/*
 * Subclass screens get the screen size and ratios in onCreate, plus MENU and BACK handling. result
 * is true while the popup shows, and flag is false while it is open. MENU opens the popup when
 * closed and dismisses it when open. BACK dismisses a showing popup, or otherwise shows dialog 1,
 * whose confirm button finishes the activity.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.PopupWindow;

/**
 * Base of the app's screens: screen size and its ratios to the design size, the bottom MENU popup
 * and the exit confirmation on BACK.
 */
public class rootActivity extends Activity {
	public float Ratio;
	public float RatioV;
	public float screenWidth;
	public float screenHeight;
	public PopupWindow pop;
	//弹出菜单是否显示
	public boolean result = false;
	//弹出菜单是否可以打开
	public boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// 720x1280 gives a Ratio of 1.5 and a RatioV of about 1.499.
		Ratio = screenWidth / Util.baseWidth;
		RatioV = screenHeight / Util.baseHeight;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_MENU && result == false && flag == true) {
			flag = false;
			result = true;
			// Util.uid 0 picks the login variant of the popup.
			if (Util.uid == 0)
				pop = new bottomPopupWindow_Login(this, "not search");
			else
				pop = new bottomPopupWindow(this, "not search");
		} else if (keyCode == KeyEvent.KEYCODE_MENU && result == true) {
			result = false;
			flag = true;
			pop.dismiss();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (result) {
				result = false;
				flag = true;
				pop.dismiss();
			} else {
				showDialog(1);
			}
		}
		// Every key returns false and super.onKeyDown is never called.
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 is built here; other ids fall back to the default.
		if (id != 1)
			return super.onCreateDialog(id);
		//退出确认
		return new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出尚漫吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消", null).create();
	}
}
