/*
 * Menu screen with four entries: help opens HelpAbout with key 2, about opens it with key 1,
 * feedback opens Feedback, and the last entry clears the cache. Clearing deletes plain files in
 * three SD card folders and returns before startActivity, because that intent has no target.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import java.io.File;

//菜单：帮助、关于、意见反馈、清除缓存
public class MenuActivity extends Activity implements OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuactivity);
		findViewById(R.id.menu_help).setOnClickListener(this);
		findViewById(R.id.menu_about).setOnClickListener(this);
		findViewById(R.id.menu_feedback).setOnClickListener(this);
		findViewById(R.id.menu_clear).setOnClickListener(this);
	}
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.menu_help:
			intent.setClass(this, HelpAbout.class);
			intent.putExtra("key", 2);
			break;
		case R.id.menu_about:
			intent.setClass(this, HelpAbout.class);
			intent.putExtra("key", 1);
			break;
		case R.id.menu_feedback:
			intent.setClass(this, Feedback.class);
			break;
		case R.id.menu_clear:
			//json缓存，封面图片和漫画页
			deleteFiles(new File("/sdcard/ShangMan/"));
			deleteFiles(new File("sdcard/ShangMan/"));
			deleteFiles(new File("sdcard/ShangMan/MH/"));
			Toast.makeText(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
			// Returning here keeps the empty intent from reaching startActivity.
			return;
		}
		startActivity(intent);
	}
	private void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File file : files)
				if (file.isFile())
					file.delete();
	}
}
