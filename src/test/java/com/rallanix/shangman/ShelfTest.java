/*
 * Robolectric tests for Bookrack, the bookshelf opened from Boutique's fourth tab. They cover the
 * login detour when logged out, listing and deleting shelved comics, the empty-shelf link to
 * Search, and the sliding bookmark panel. collect puts a comic on the server shelf for user 1001
 * by requesting the bookshelf URL directly. shelf opens Bookrack and waits until the shared
 * progress dialog has closed, so lists are read only after loading.
 */
package com.rallanix.shangman;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rallanix.shangman.data.DBbean.shangManUserData;
import com.rallanix.shangman.data.shangManUserDataDaoImpl;

import java.io.File;

import org.junit.Test;

public class ShelfTest extends AppCase {
	static void collect(int mid) throws Exception {
		// The fetch goes through JSONProvider for uid 1001, the same uid the local rows below use.
		JSONProvider.getJSONDataFromWeb("http://api.x.example/member/member_controller/set_member_bookshelf/?uid=1001&mid=" + mid);
	}

	/** Bookrack as the Boutique tab bar opens it, with its shelf loaded. */
	static Bookrack shelf() {
		Boutique b = open(Boutique.class);
		click(b, R.id.boutique_imv_4);
		Bookrack r = open(Bookrack.class, next(b));
		// pdialog is static on ismAsyncTask; once it is hidden, the shelf load has ended.
		waitFor(() -> !ismAsyncTask.pdialog.isShowing());
		return r;
	}

	static ListAdapter list(Activity a) {
		return ((ListView) a.findViewById(R.id.bookrack_listview)).getAdapter();
	}

	@Test
	public void loggedOutAsksLoginAndCancelReturns() {
		Boutique b = open(Boutique.class);
		click(b, R.id.boutique_imv_4);
		Bookrack r = open(Bookrack.class, next(b));
		Intent login = next(r);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals("Boutique", login.getStringExtra("comIntent"));
		// Cancelling Login sends the user back to Boutique and finishes Bookrack.
		shadowOf(r).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(Boutique.class.getName(), next(r).getComponent().getClassName());
		assertTrue(r.isFinishing());
	}

	@Test
	public void shelfListsAndDeletesOnceInAShortTime() throws Exception {
		collect(3);
		collect(5);
		login(false);
		shangManUserDataDaoImpl dao = new shangManUserDataDaoImpl(open(Boutique.class));
		shangManUserData row = new shangManUserData();
		row.setUid(1001);
		row.setMid("5");
		// Comics 3 and 5 were collected before the login, yet the local database has comic 5
		// afterwards.
		assertTrue(dao.isExists(row));

		Bookrack r = shelf();
		ListView lv = (ListView) r.findViewById(R.id.bookrack_listview);
		assertEquals(2, lv.getAdapter().getCount());
		View item = lv.getAdapter().getView(0, null, lv);
		assertTrue(texts(item).startsWith("铁拳之路|更新至第3章|"));
		// The delete button stays hidden until a long press turns on edit mode.
		assertEquals(View.GONE, item.findViewById(R.id.list_item_imgbtn_del).getVisibility());
		lv.getOnItemLongClickListener().onItemLongClick(lv, item, 0, 0);
		// The row is fetched again after the long press, because only a fresh view shows the
		// delete button.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.list_item_imgbtn_del).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		assertFalse(dao.isExists(row));
		// The cache file is named by replaceStr applied to the delete URL; it appears once the
		// delete request has been made.
		File cache = new File("/sdcard/ShangMan/" + JSONProvider.replaceStr(
				"http://api.mangashelf.example/member/member_controller/del_member_bookshelf/?uid=1001&mid=5") + ".json");
		waitFor(cache::exists);
		assertEquals(1, list(shelf()).getCount());

		// the same comic again, soon after: refused
		collect(5);
		r = shelf();
		lv = (ListView) r.findViewById(R.id.bookrack_listview);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.list_item_imgbtn_del).performClick();
		assertEquals("短时间内不能重复删除同一部漫画。", toast());
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void emptyShelfOffersSearch() {
		login(false);
		Bookrack r = shelf();
		assertEquals("买本漫画", text(r, R.id.bookrack_emptytext));
		// The empty-shelf text opens Search and finishes Bookrack.
		click(r, R.id.bookrack_emptytext);
		assertEquals(Search.class.getName(), next(r).getComponent().getClassName());
		assertTrue(r.isFinishing());
	}

	@Test
	public void bookmarkPanelOpensAndDeletesBookmarks() {
		login(false);
		shangManUserDataDaoImpl dao = new shangManUserDataDaoImpl(open(Boutique.class));
		shangManUserData row = new shangManUserData();
		row.setUid(1001);
		row.setMid("3");
		row.setBname("星河恋曲");
		dao.AddUserData(row);
		row.setBmchapter("302");
		row.setBmpage(2);
		// AddUserData creates the row, and UpdateBookMarkRead adds bookmark chapter 302 at page 2
		// to it.
		dao.UpdateBookMarkRead(row);

		Bookrack r = shelf();
		Panel panel = (Panel) r.findViewById(R.id.topPanel);
		assertFalse(panel.isOpen());
		click(r, R.id.panelHandle);
		assertTrue(panel.isOpen());
		GridView grid = (GridView) r.findViewById(R.id.bookmark_grid);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("星河恋曲|", texts(cell));
		// The close icon stays hidden until a long press.
		assertEquals(View.GONE, cell.findViewById(R.id.closeImageView).getVisibility());
		grid.performItemClick(cell, 0, 0);
		Intent read = next(r);
		assertEquals(ismRead.class.getName(), read.getComponent().getClassName());
		assertEquals("302", read.getStringExtra("id"));
		// The stored page 2 is passed on unchanged as picpage.
		assertEquals(2, read.getIntExtra("picpage", -1));
		assertEquals("3", read.getStringExtra("mid"));

		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0);
		cell = grid.getAdapter().getView(0, null, grid);
		cell.findViewById(R.id.closeImageView).performClick();
		// The close icon removes only the bookmark: the comic remains collected.
		assertEquals(0, grid.getAdapter().getCount());
		assertTrue(dao.getBookMark(1001).isEmpty());
		assertTrue(dao.isExists(row));
	}
}
