/*
 * Shown after the last page of the last chapter. One button opens the work's Opus page with the id
 * extra; the other reopens ismRead with the chapter, page and mid extras this screen was started
 * with. Either way this screen finishes, so back does not return to it.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

//读完最后一章最后一页后的提示
public class OverActivity extends Activity implements OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.over);
		findViewById(R.id.over_opus).setOnClickListener(this);
		findViewById(R.id.over_lastpage).setOnClickListener(this);
	}
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.over_opus) {
			intent.setClass(this, Opus.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
		} else {
			intent.setClass(this, ismRead.class);
			intent.putExtra("id", getIntent().getStringExtra("chapter"));
			// The page defaults to 0 when the caller gave none.
			intent.putExtra("picpage", getIntent().getIntExtra("page", 0));
			intent.putExtra("mid", getIntent().getStringExtra("mid"));
			intent.putExtra("mmid", getIntent().getStringExtra("mmid"));
		}
		startActivity(intent);
		finish();
	}
}
