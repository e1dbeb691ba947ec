/*
 * Builds a bar of four image buttons, anchored to the bottom of the screen and shown as soon as it
 * is constructed, where each tap opens an activity. The popup and its buttons are sized from the
 * host activity's Ratio and RatioV fields. The clz argument decides how the context is cast:
 * "Search" (any case) casts it to Search and attaches sbottomClickListener; any other value casts
 * it to rootActivity and attaches bottomClickListener. Both listeners close the host's pop field
 * first, then open Record, Search, MenuActivity or Login by view id. The context must be of the
 * chosen type, or the cast throws ClassCastException.
 */
package com.rallanix.shangman;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class bottomPopupWindow_Login extends PopupWindow{
	Context mContext;
	public bottomPopupWindow_Login(Context context, String clz) {
		super(context);
    	mContext = context;
		LayoutInflater inflater=LayoutInflater.from(context);
		View layout=inflater.inflate(R.layout.nomenulogin, null);
		
		
		
		// The comparison is case-insensitive, so "search" and "SEARCH" also choose the Search
		// branch; a null clz throws NullPointerException here.
		if(clz.equalsIgnoreCase("Search"))
		{
			Search sapp = (Search)context;
	    	// Four buttons of 116 units fill the 464-unit width before truncation. With Ratio 1.5
	    	// the popup is (int)696.0 = 696 px wide and each button is 174 px.
	    	setWidth((int)(464.0F * sapp.Ratio));
			setHeight((int)(106.0F * sapp.RatioV));
			setContentView(layout);
			
			ImageView img1 = (ImageView) layout.findViewById(R.id.iv1);
			ImageView img_search = (ImageView) layout.findViewById(R.id.iv_search);
			ImageView img4 = (ImageView) layout.findViewById(R.id.iv4);
			
			ImageView img10 = (ImageView) layout.findViewById(R.id.iv10);
			// This listener casts its context to Search, so it matches this branch's cast.
			sbottomClickListener clickListener = new sbottomClickListener(context);
			img1.setOnClickListener(clickListener);
			img4.setOnClickListener(clickListener);
			img10.setOnClickListener(clickListener);
			img_search.setOnClickListener(clickListener);
			img1.setLayoutParams(new LinearLayout.LayoutParams((int)(116.0F * sapp.Ratio), (int)(106.0F * sapp.RatioV)));
			img4.setLayoutParams(new LinearLayout.LayoutParams((int)(116.0F * sapp.Ratio), (int)(106.0F * sapp.RatioV)));
			img10.setLayoutParams(new LinearLayout.LayoutParams((int)(116.0F * sapp.Ratio), (int)(106.0F * sapp.RatioV)));
			img_search.setLayoutParams(new LinearLayout.LayoutParams((int)(116.0F * sapp.Ratio), (int)(106.0F * sapp.RatioV)));
		}
		else
		{
			// The ratios are copied into locals and feed the same 464/116 by 106 sizing as the
			// Search branch.
			rootActivity app = (rootActivity)context;
			float Ratio = app.Ratio;
			float RatioV = app.RatioV;
	    	setWidth((int)(464.0F * Ratio));
			setHeight((int)(106.0F * RatioV));
			setContentView(layout);
			
			ImageView img1 = (ImageView) layout.findViewById(R.id.iv1);
			ImageView img_search = (ImageView) layout.findViewById(R.id.iv_search);
			ImageView img4 = (ImageView) layout.findViewById(R.id.iv4);
			
			ImageView img10 = (ImageView) layout.findViewById(R.id.iv10);
			// This listener casts its context to rootActivity, matching this branch.
			bottomClickListener clickListener = new bottomClickListener(context);
			img1.setOnClickListener(clickListener);
			img4.setOnClickListener(clickListener);
			img10.setOnClickListener(clickListener);
			img_search.setOnClickListener(clickListener);
			img1.setLayoutParams(new LinearLayout.LayoutParams((int)(116.0F * Ratio), (int)(106.0F * RatioV)));
			img4.setLayoutParams(new LinearLayout.LayoutParams((int)(116.0F * Ratio), (int)(106.0F * RatioV)));
			img10.setLayoutParams(new LinearLayout.LayoutParams((int)(116.0F * Ratio), (int)(106.0F * RatioV)));
			img_search.setLayoutParams(new LinearLayout.LayoutParams((int)(116.0F * Ratio), (int)(106.0F * RatioV)));
		}
		
		setContentView(layout);
		// transparent background
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
    	// Parent is the inflated layout; gravity BOTTOM with zero offsets puts the bar at the
    	// bottom edge.
    	showAtLocation(layout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Handles taps for rootActivity hosts; the context passed in must be a rootActivity.
	 */
	public class bottomClickListener implements View.OnClickListener {
		rootActivity app;
		public bottomClickListener(Context context)
		{
			app = (rootActivity)context;
		}
		Intent intent;
		@Override
		public void onClick(View v) {
			// Dismisses whatever popup the host holds in pop before any launch, including for ids
			// that match no case.
			app.pop.dismiss();
			switch (v.getId()) {
			case R.id.iv1:
				intent = new Intent(app, Record.class);
				app.startActivity(intent);
				break;
			case R.id.iv_search:
				intent = new Intent(app, Search.class);
				app.startActivity(intent);
				break;
			case R.id.iv4:
				intent = new Intent(app, MenuActivity.class);
				app.startActivity(intent);
				break;
			case R.id.iv10:
			{
				intent = new Intent(app, Login.class);
				// Login receives the launching activity's simple class name under the key
				// "comIntent".
				intent.putExtra("comIntent", app.getClass().getSimpleName());
				app.startActivity(intent);
				break;
			}
			// Other view ids only close the popup.
			default:
				break;
			}
		}

	}
	/**
	 * Same routing as bottomClickListener, but for a Search host; it reads pop from Search and
	 * launches from it.
	 */
	public class sbottomClickListener implements View.OnClickListener {
		Search app;
		public sbottomClickListener(Context context)
		{
			app = (Search)context;
		}
		Intent intent;
		@Override
		public void onClick(View v) {
			app.pop.dismiss();
			switch (v.getId()) {
			case R.id.iv1:
				intent = new Intent(app, Record.class);
				app.startActivity(intent);
				break;
			case R.id.iv_search:
				intent = new Intent(app, Search.class);
				app.startActivity(intent);
				break;
			case R.id.iv4:
				intent = new Intent(app, MenuActivity.class);
				app.startActivity(intent);
				break;
			case R.id.iv10:
			{
				intent = new Intent(app, Login.class);
				intent.putExtra("comIntent", app.getClass().getSimpleName());
				app.startActivity(intent);
				break;
			}
			default:
				break;
			}
		}
	}
}
