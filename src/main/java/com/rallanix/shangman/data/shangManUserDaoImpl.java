/*
 * Keeps saved logins in one table. addUser inserts a row, searchUser reports whether a name has no
 * row yet, updateLoginState sets the flag by uid, and getLoginUser returns the newest row whose
 * loginstate is 1. Each method opens the database, runs one statement and closes it.
 */
package com.rallanix.shangman.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallanix.shangman.data.DBbean.shangManUser;

/**
 * Users who logged in on this device (table shangmanuser). Each call opens and closes the database.
 */
public class shangManUserDaoImpl {
	private DBHelper helper;

	public shangManUserDaoImpl(Context context) {
		helper = new DBHelper(context);
	}

	public synchronized void addUser(shangManUser user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("uid", user.getUid());
		cv.put("smu_name", user.getUsername());
		cv.put("password", user.getPassword());
		cv.put("loginstate", user.getLoginstate());
		// SQLite has no boolean type, so the flag is stored as 1 or 0.
		cv.put("isfristread", user.isIsfristread() ? 1 : 0);
		// Nothing here checks for duplicates; inserting the same uid again adds another row.
		db.insert(DBHelper.USER, null, cv);
		db.close();
	}

	// 用户名还未保存时返回true
	public synchronized boolean searchUser(String name) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(DBHelper.USER, new String[] { "_id" }, "smu_name=?", new String[] { name }, null, null, null);
		// true means the name is absent; a match of zero rows gives true.
		boolean none = c.getCount() == 0;
		c.close();
		db.close();
		return none;
	}

	public synchronized void updateLoginState(shangManUser user) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("loginstate", user.getLoginstate());
		// Changes every row with this uid.
		db.update(DBHelper.USER, cv, "uid=?", new String[] { String.valueOf(user.getUid()) });
		db.close();
	}

	// 记住登录的用户（loginstate为1），没有时返回null
	public synchronized shangManUser getLoginUser() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(DBHelper.USER, new String[] { "uid", "smu_name", "password", "loginstate", "isfristread" },
				"loginstate=?", new String[] { "1" }, null, null, "_id DESC");
		shangManUser user = null;
		if (c.moveToFirst()) {
			user = new shangManUser();
			user.setUid(c.getInt(0));
			user.setUsername(c.getString(1));
			user.setPassword(c.getString(2));
			user.setLoginstate(c.getInt(3));
			user.setIsfristread(c.getInt(4) == 1);
		}
		c.close();
		db.close();
		return user;
	}
}
