/*
 * Each public method opens a database from the shared DBHelper, runs one statement or query, and
 * closes it again, so no connection is held between calls. Rows are found either by _id, which
 * addDownload writes back to the bean, or by cid. A chapter's page URLs are stored as one
 * comma-joined string.
 */
package com.rallanix.shangman.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallanix.shangman.data.DBbean.shangManDownload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chapters queued for download (table shangmandownload), one row per chapter id (cid).
 * Each call opens and closes the database; calls are synchronized as DownloadService uses one
 * instance from several threads.
 */
public class shangManDownloadDaoImpl {
	private DBHelper helper;

	public shangManDownloadDaoImpl(Context context) {
		helper = new DBHelper(context);
	}

	// 插入，并把新行的id设到bean上
	public synchronized void addDownload(shangManDownload d) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("mid", d.getMid());
		cv.put("cid", d.getCid());
		cv.put("bname", d.getBname());
		cv.put("cname", d.getCname());
		cv.put("size", d.getSize());
		cv.put("comepletesize", d.getComepletesize());
		cv.put("comepletetime", d.getComepletetime());
		cv.put("state", d.getState());
		cv.put("url", d.getUrl());
		// insert returns the new rowid, or -1 on failure, which becomes the bean's id.
		d.setId((int) db.insert(DBHelper.DOWNLOAD, null, cv));
		db.close();
	}

	// 按id删除，id为0时按cid
	public synchronized void deleteData(List<shangManDownload> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (shangManDownload d : list) {
			// An id of 0 means the bean has no stored id, so every row with its cid is deleted.
			if (d.getId() != 0)
				db.delete(DBHelper.DOWNLOAD, "_id=?", new String[] { String.valueOf(d.getId()) });
			else
				db.delete(DBHelper.DOWNLOAD, "cid=?", new String[] { String.valueOf(d.getCid()) });
		}
		db.close();
	}

	// 保存的图片地址，没有时为空列表
	public synchronized List<String> getUrl(int cid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(DBHelper.DOWNLOAD, new String[] { "url" }, "cid=?", new String[] { String.valueOf(cid) }, null, null, null);
		List<String> urls = new ArrayList<String>();
		// A null or empty column gives an empty list, since "".split(",") would give one empty
		// string. "a.jpg,b.jpg" gives [a.jpg, b.jpg]. Only the first matching row is read.
		if (c.moveToFirst() && c.getString(0) != null && c.getString(0).length() > 0)
			urls.addAll(Arrays.asList(c.getString(0).split(",")));
		c.close();
		db.close();
		return urls;
	}

	/**
	 * Not synchronized itself; it takes the lock through searchId.
	 */
	public boolean searchEntity(int cid) {
		return searchId(cid) != -1;
	}

	// 该章节的行id，没有时-1
	public synchronized int searchId(int cid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(DBHelper.DOWNLOAD, new String[] { "_id" }, "cid=?", new String[] { String.valueOf(cid) }, null, null, null);
		// If several rows share the cid, the first returned is used.
		int id = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		db.close();
		return id;
	}

	public void updateCompletePages(int id, int n) {
		ContentValues cv = new ContentValues();
		cv.put("comepletesize", n);
		update(cv, "_id=?", id);
	}

	public void updateState(int id, String state) {
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		update(cv, "_id=?", id);
	}

	/**
	 * Matches on cid, so every row of that chapter gets the new URL string.
	 */
	public void updateUrl(int cid, String urls) {
		ContentValues cv = new ContentValues();
		cv.put("url", urls);
		update(cv, "cid=?", cid);
	}

	/**
	 * Every update goes through here, so all updates share the instance lock. arg becomes a string
	 * because bind arguments are strings.
	 */
	private synchronized void update(ContentValues cv, String where, int arg) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update(DBHelper.DOWNLOAD, cv, where, new String[] { String.valueOf(arg) });
		db.close();
	}

	// 全部下载记录
	public synchronized List<shangManDownload> getDownloadList() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(DBHelper.DOWNLOAD, new String[] { "_id", "mid", "cid", "bname", "cname", "size", "comepletesize",
				"comepletetime", "state", "url" }, null, null, null, null, "_id");
		List<shangManDownload> list = new ArrayList<shangManDownload>();
		while (c.moveToNext()) {
			shangManDownload d = new shangManDownload();
			d.setId(c.getInt(0));
			d.setMid(c.getInt(1));
			d.setCid(c.getInt(2));
			d.setBname(c.getString(3));
			d.setCname(c.getString(4));
			d.setSize(c.getInt(5));
			d.setComepletesize(c.getInt(6));
			d.setComepletetime(c.getLong(7));
			d.setState(c.getString(8));
			d.setUrl(c.getString(9));
			list.add(d);
		}
		c.close();
		db.close();
		return list;
	}
}
