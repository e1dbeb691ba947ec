/*
 * Shows the bookcase layout and keeps a reference to its view flipper. The activity implements
 * OnClickListener, but onCreate registers it on no view, and its onClick body is empty, so no
 * click here has any effect.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

/**
 * 我的书架
 */
public class BookCase extends Activity implements OnClickListener{

	private ViewFlipper flipper;
	private LinearLayout vector;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookcase);
        
        flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
    }

	@Override
	public void onClick(View v) {
		
	}

	
}
