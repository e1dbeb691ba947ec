/*
 * Maps the five bottom tab ids to their screens. It starts the chosen screen and then finishes the
 * current activity. The bookrack tab also passes the current activity's simple class name as
 * "classname". Any other view id is ignored.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The bottom tab bar: each tab replaces the current screen.
 */
public class menuClickListener implements View.OnClickListener {
	Activity app;

	public menuClickListener(Context context) {
		// The context must be an Activity, or the cast throws ClassCastException.
		app = (Activity) context;
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.boutique_imv_1:
			intent.setClass(app, Boutique.class);
			break;
		case R.id.boutique_imv_2:
			intent.setClass(app, NewArray.class);
			break;
		case R.id.boutique_imv_3:
			intent.setClass(app, TopList.class);
			break;
		case R.id.boutique_imv_4:
			//书架取消登录时返回当前界面
			intent.setClass(app, Bookrack.class);
			intent.putExtra("classname", app.getClass().getSimpleName());
			break;
		case R.id.boutique_imv_5:
			intent.setClass(app, Search.class);
			break;
		default:
			// Unknown ids return before startActivity and finish, so the current screen stays.
			return;
		}
		app.startActivity(intent);
		// Finishing the current screen means BACK does not return to it.
		app.finish();
	}
}
