/*
 * Creates the app's SQLite schema of three tables when the database file is first created.
 * onUpgrade is empty, so raising the version number leaves existing tables unchanged.
 */
package com.rallanix.shangman.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database shangman.db: users, their comics (collect, bookmark, reading progress) and downloads.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String USER = "shangmanuser";
	public static final String USERDATA = "shangmanuserdata";
	public static final String DOWNLOAD = "shangmandownload";

	public DBHelper(Context context) {
		// Version 1. onCreate runs only when shangman.db does not exist yet.
		super(context, "shangman.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The DAOs query these column names verbatim, so any rename here must match them.
		db.execSQL("CREATE TABLE " + USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,"
				+ " smu_name TEXT, password TEXT, loginstate INTEGER, isfristread INTEGER)");
		db.execSQL("CREATE TABLE " + USERDATA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,"
				+ " mid TEXT, bname TEXT, bmchapter TEXT, bmpage INTEGER, bmurl TEXT, curchapter TEXT, curpage INTEGER)");
		// mid and cid are INTEGER here, while USERDATA stores mid as TEXT.
		db.execSQL("CREATE TABLE " + DOWNLOAD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER,"
				+ " cid INTEGER, bname TEXT, cname TEXT, size INTEGER, comepletesize INTEGER,"
				+ " comepletetime INTEGER, state TEXT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
