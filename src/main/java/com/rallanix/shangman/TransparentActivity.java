/*
 * Shows two half-screen-wide tappable areas that both open ismRead and then close this screen; the
 * back key also opens ismRead but passes only the id.
 */
package com.rallanix.shangman;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TableLayout;

public class TransparentActivity extends rootActivity implements OnClickListener {
    TableLayout lYOU,lZUO;
    /**
     * Static, so it holds the id from the latest launch and is shared by all instances.
     */
    static public String id = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent);
		id = this.getIntent().getStringExtra("id");
		lZUO=(TableLayout)this.findViewById(R.id.tZUO);
		lYOU=(TableLayout)this.findViewById(R.id.tYOU);
		lZUO.setOnClickListener(this);
		lYOU.setOnClickListener(this);
		lZUO.setMinimumWidth( (int) (screenWidth/2) );
		lYOU.setMinimumWidth( (int) (screenWidth/2) );
	}

	public void onClick(View v) {
		Intent intent=new Intent();
		intent.putExtra("id", id);
		// A tap forwards id plus the mid and mmid extras this activity was started with.
		intent.putExtra("mid", this.getIntent().getStringExtra("mid"));
		intent.putExtra("mmid", this.getIntent().getStringExtra("mmid"));
		intent.setClass(this, ismRead.class);
		startActivity(intent);
		this.finish();
	}
	public boolean onKeyDown( int keyCode, KeyEvent msg){
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			Intent intent=new Intent();
			intent.putExtra("id", id);
			intent.setClass(this, ismRead.class);
			startActivity(intent);
			this.finish();
			break;

		}
		// Returns false for every key without calling super, so keys other than back get no
		// default handling here.
		return false;
	}
}
