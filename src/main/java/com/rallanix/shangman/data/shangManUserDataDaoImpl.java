/*
 * Every row lookup uses the uid and mid pair through WHERE and args. Writes update first and
 * insert only when no row changed. So AddUserData and UpdateContinueRead create a missing row,
 * while UpdateBookMarkRead only changes an existing one. getBookMark and getReadRecord share list,
 * which keeps rows where the given column is not null.
 */
package com.rallanix.shangman.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallanix.shangman.data.DBbean.shangManUserData;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's comics (table shangmanuserdata), one row per uid and mid: a row means collected; bmchapter,
 * bmpage and bmurl hold its bookmark, curchapter and curpage the reading progress.
 * Each call opens and closes the database.
 */
public class shangManUserDataDaoImpl {
	private static final String WHERE = "uid=? AND mid=?";
	private DBHelper helper;

	public shangManUserDataDaoImpl(Context context) {
		helper = new DBHelper(context);
	}

	private static String[] args(shangManUserData data) {
		return new String[] { String.valueOf(data.getUid()), data.getMid() };
	}

	// 收藏：只存uid、mid、名称；已有这一行时只更新名称
	public synchronized void AddUserData(shangManUserData data) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("uid", data.getUid());
		cv.put("mid", data.getMid());
		cv.put("bname", data.getBname());
		// update returns the number of rows changed, and 0 means no row yet. Collecting the same
		// comic again only rewrites bname and keeps its bookmark and progress.
		if (db.update(DBHelper.USERDATA, cv, WHERE, args(data)) == 0)
			db.insert(DBHelper.USERDATA, null, cv);
		db.close();
	}

	public synchronized boolean isExists(shangManUserData data) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(DBHelper.USERDATA, new String[] { "_id" }, WHERE, args(data), null, null, null);
		boolean exists = c.getCount() > 0;
		c.close();
		db.close();
		return exists;
	}

	public synchronized void DeletUserData(shangManUserData data) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(DBHelper.USERDATA, WHERE, args(data));
		db.close();
	}

	// "章节,页"，没有读过时"0,0"
	public synchronized String GetContinueRead(shangManUserData data) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The NOT NULL filter also makes a collected but unread row return "0,0".
		Cursor c = db.query(DBHelper.USERDATA, new String[] { "curchapter", "curpage" }, WHERE + " AND curchapter IS NOT NULL",
				args(data), null, null, null);
		String read = "0,0";
		if (c.moveToFirst())
			read = c.getString(0) + "," + c.getInt(1);
		c.close();
		db.close();
		return read;
	}

	// 阅读进度；还没有记录时插入一条
	public synchronized void UpdateContinueRead(shangManUserData data) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("curchapter", data.getCurchapter());
		cv.put("curpage", data.getCurpage());
		// The insert path adds uid, mid and bname so that later WHERE lookups match. Saving
		// progress therefore also makes isExists true for the comic.
		if (db.update(DBHelper.USERDATA, cv, WHERE, args(data)) == 0) {
			cv.put("uid", data.getUid());
			cv.put("mid", data.getMid());
			cv.put("bname", data.getBname());
			db.insert(DBHelper.USERDATA, null, cv);
		}
		db.close();
	}

	public synchronized void UpdateBookMarkRead(shangManUserData data) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("bmchapter", data.getBmchapter());
		cv.put("bmpage", data.getBmpage());
		cv.put("bmurl", data.getBmurl());
		cv.put("bname", data.getBname());
		// No insert follows, so a comic without a row gets no bookmark, and nothing signals it.
		db.update(DBHelper.USERDATA, cv, WHERE, args(data));
		db.close();
	}

	// 有书签的记录（id为0）
	public List<shangManUserData> getBookMark(int uid) {
		return list(uid, "bmchapter");
	}

	// 有阅读进度的记录
	public List<shangManUserData> getReadRecord(int uid) {
		return list(uid, "curchapter");
	}

	/**
	 * column is joined into the SQL text; both callers pass fixed names. Results are ordered by
	 * _id, and id is left at 0.
	 */
	private synchronized List<shangManUserData> list(int uid, String column) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(DBHelper.USERDATA, new String[] { "uid", "mid", "bname", "bmchapter", "bmpage", "bmurl", "curchapter", "curpage" },
				"uid=? AND " + column + " IS NOT NULL", new String[] { String.valueOf(uid) }, null, null, "_id");
		List<shangManUserData> list = new ArrayList<shangManUserData>();
		while (c.moveToNext()) {
			shangManUserData data = new shangManUserData();
			data.setUid(c.getInt(0));
			data.setMid(c.getString(1));
			data.setBname(c.getString(2));
			data.setBmchapter(c.getString(3));
			data.setBmpage(c.getInt(4));
			data.setBmurl(c.getString(5));
			data.setCurchapter(c.getString(6));
			data.setCurpage(c.getInt(7));
			list.add(data);
		}
		c.close();
		db.close();
		return list;
	}

	// 该用户的记录数，数据库出错时-1
	public synchronized int userDataCount(shangManUserData data) {
		// Any exception, including one from opening the database, gives -1.
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.query(DBHelper.USERDATA, new String[] { "_id" }, "uid=?", new String[] { String.valueOf(data.getUid()) },
					null, null, null);
			int count = c.getCount();
			c.close();
			db.close();
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
