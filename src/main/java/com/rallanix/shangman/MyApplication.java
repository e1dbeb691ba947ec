package com.rallanix.shangman;

import android.app.Application;
import android.content.Context;

import com.rallanix.shangman.data.DBbean.shangManUser;
import com.rallanix.shangman.data.shangManUserDaoImpl;

/**
 * Holds the logged-in uid and the current screen. A login kept with the remember box is read back
 * at start.
 */
public class MyApplication extends Application {
	private String uid;
	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		shangManUser user = new shangManUserDaoImpl(this).getLoginUser();
		if (user != null) {
			Util.uid = user.getUid();
			setUid(String.valueOf(user.getUid()));
		}
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
