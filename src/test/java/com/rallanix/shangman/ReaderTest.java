/*
 * Robolectric tests that drive ismRead, the comic reader. They cover page turns by fling, tap and
 * seek bar, crossing chapter boundaries, the chapter dialog, the end screen OverActivity, the
 * first-read overlay, the position saved on pause, the reader's four-item menu, and chapters that
 * fail to load. The static helpers are shared with MenuScreensTest and OpusTest: reader builds and
 * sets up the activity, loaded waits until its locks and background task are done, and page
 * reports "chapter:page/total". Page turns are followed by loaded so that each assertion sees a
 * settled page.
 */
package com.rallanix.shangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.rallanix.shangman.data.DBbean.shangManUserData;
import com.rallanix.shangman.data.shangManUserDataDaoImpl;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ReaderTest extends AppCase {
	static ActivityController<ismRead> reader(Intent intent) {
		// setup carries the activity through create, start and resume, so it is visible before the
		// first load is awaited.
		ActivityController<ismRead> c = Robolectric.buildActivity(ismRead.class, intent).setup();
		loaded(c.get());
		return c;
	}

	/** ismRead as Opus opens it from the first chapter of its directory. */
	static ismRead firstChapter(String comic) {
		Opus o = opus(comic);
		// The text1 cell of chapter_lin's first row is the comic's first chapter.
		o.chapter_lin.getChildAt(0).findViewById(R.id.opus_chapter_item_text1).performClick();
		return reader(next(o)).get();
	}

	static void loaded(ismRead r) {
		// The reader counts as settled when both locks are zero and its task is absent or
		// finished; a null task counts as done.
		waitFor(() -> r.lock == 0 && r.rightLock == 0 && (r.task == null || r.task.getStatus() == AsyncTask.Status.FINISHED));
	}

	static String page(ismRead r) {
		// Gives, for example, "101:2/4": chapter 101, page 2 of 4, as textbuttom shows it.
		return r.cid + ":" + text(r, R.id.textbuttom);
	}

	static void tap(ismRead r, float x) {
		// A tap is an ACTION_UP at x with a fixed y of 100. Near the right edge it turns forward,
		// near the left edge it turns back, and the middle third does nothing.
		r.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0));
		loaded(r);
	}

	@Test
	public void pagesChaptersSeekBarDirectoryAndTheEnd() {
		ismRead r = firstChapter("1"); // chapters 101 (4 pages), 102 (5), 103 (3)
		assertEquals("101:1/4", page(r));
		r.onFlingLeft(); // no chapter before the first
		assertEquals("101:1/4", page(r));
		// screenWidth - 1 is the right edge, so the page moves forward.
		tap(r, r.screenWidth - 1);
		assertEquals("101:2/4", page(r));
		tap(r, r.screenWidth / 2); // the middle third turns no page
		assertEquals("101:2/4", page(r));
		r.onFlingRight();
		loaded(r);
		r.onFlingRight();
		assertEquals("101:4/4", page(r));
		// x = 1 is the left edge, so the page goes back one.
		tap(r, 1);
		assertEquals("101:3/4", page(r));
		// The seek bar is zero-based: page 3 is progress 2.
		assertEquals(2, r.sbbuttom.getProgress());
		r.onFlingRight();
		loaded(r);
		r.onFlingRight(); // past the last page: the next chapter
		loaded(r);
		assertEquals("102:1/5", page(r));
		r.onFlingLeft(); // before page 0: the previous chapter's last page
		loaded(r);
		assertEquals("101:4/4", page(r));
		// the seek bar jumps to a page
		SeekBar.OnSeekBarChangeListener seek = shadowOf(r.sbbuttom).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(r.sbbuttom);
		r.sbbuttom.setProgress(1);
		seek.onStopTrackingTouch(r.sbbuttom);
		loaded(r);
		assertEquals("101:2/4", page(r));
		// currPage is zero-based too: 1 here is page 2.
		assertEquals(1, r.currPage);
		// the chapter dialog
		r.mulutop.performClick();
		// Item 2 of the chapter dialog is the third chapter, 103.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		loaded(r);
		assertEquals("103:1/3", page(r));
		r.onFlingRight();
		loaded(r);
		r.onFlingRight();
		r.onFlingRight(); // after the last page of the last chapter
		Intent over = next(r);
		assertEquals(OverActivity.class.getName(), over.getComponent().getClassName());
		assertEquals("1", over.getStringExtra("id"));
		// page is zero-based: 2 is page 3 of 3, where the reader stopped.
		assertEquals(2, over.getIntExtra("page", -1));
		assertEquals("103", over.getStringExtra("chapter"));
		assertTrue(r.isFinishing());
		OverActivity end = open(OverActivity.class, over);
		// over_lastpage reopens the reader on the last page it showed, 103:3/3.
		click(end, R.id.over_lastpage);
		ismRead back = reader(next(end)).get();
		assertEquals("103:3/3", page(back));
		end = open(OverActivity.class, over);
		click(end, R.id.over_opus);
		Intent o = next(end);
		assertEquals(Opus.class.getName(), o.getComponent().getClassName());
		assertEquals("1", o.getStringExtra("id"));
	}

	@Test
	public void firstReadThroughOverlayAndContinueReadSavedOnPause() {
		login(false);
		Opus o = opus("1");
		click(o, R.id.btn_shoucang);
		click(o, R.id.startread); // the first read shows the overlay
		Intent first = next(o);
		assertEquals(TransparentActivity.class.getName(), first.getComponent().getClassName());
		TransparentActivity overlay = open(TransparentActivity.class, first);
		// tYOU closes the overlay and starts the reader with the comic's mid.
		click(overlay, R.id.tYOU);
		Intent read = next(overlay);
		assertTrue(overlay.isFinishing());
		assertEquals(ismRead.class.getName(), read.getComponent().getClassName());
		assertEquals("1", read.getStringExtra("mid"));
		ActivityController<ismRead> c = reader(read);
		ismRead r = c.get();
		assertEquals("101:1/4", page(r));
		r.onFlingRight();
		loaded(r);
		r.onFlingRight();
		loaded(r);
		// Two flings from page 1 reach page 3, so the pause stores "101,2": the chapter and the
		// zero-based page.
		c.pause();
		shangManUserDataDaoImpl dao = new shangManUserDataDaoImpl(RuntimeEnvironment.getApplication());
		assertEquals("101,2", dao.GetContinueRead(row("1")));
		// Opus now offers to continue, without the overlay
		o = opus("1");
		// The start button now uses the continue-reading drawable.
		assertEquals(R.drawable.acmic_yuedujixu, shadowOf(o.startread.getBackground()).getCreatedFromResId());
		click(o, R.id.startread);
		Intent again = next(o);
		assertEquals(ismRead.class.getName(), again.getComponent().getClassName());
		assertEquals("101:3/4", page(reader(again).get()));
		// a reader opened without mid (not collected) saves nothing
		ActivityController<ismRead> plain = reader(new Intent().putExtra("id", "201").putExtra("mmid", "2"));
		plain.pause();
		assertEquals("0,0", dao.GetContinueRead(row("2")));
	}

	/**
	 * item is one-based: 1 comment, 2 share, 3 collect, 4 bookmark. The popup must show after
	 * MENU; a press while the menu's flag is still set closes it instead.
	 */
	static void menu(ismRead r, int item) {
		r.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertTrue(r.mPopupWindow.isShowing());
		ImageView[] items = { r.img1, r.img2, r.img3, r.img4 };
		items[item - 1].performClick();
	}

	@Test
	public void menuBookmarkCollectAndShare() {
		login(false);
		ismRead r = firstChapter("1");
		r.onFlingRight();
		loaded(r);
		menu(r, 4); // bookmark
		// Bookmarking also collects the comic. The stored page 1 is the zero-based index of the
		// page 2 reached by one fling.
		assertEquals("收藏成功且加入书签", toast());
		assertFalse(r.mPopupWindow.isShowing());
		List<shangManUserData> marks = new shangManUserDataDaoImpl(r).getBookMark(1001);
		assertEquals(1, marks.size());
		assertEquals("101", marks.get(0).getBmchapter());
		assertEquals(1, marks.get(0).getBmpage());
		ListView shelf = (ListView) open(Bookrack.class).findViewById(R.id.bookrack_listview);
		waitFor(() -> shelf.getAdapter().getCount() == 1);
		assertEquals("烈焰少年", ((AppElement) shelf.getAdapter().getItem(0)).appName);
		r.onKeyDown(KeyEvent.KEYCODE_MENU, null); // the bookmark leaves the menu's flag set: this press clears it
		menu(r, 3); // collected already
		assertEquals("已经收藏了。", toast());
		assertEquals(R.drawable.shoucang_suc, shadowOf(r.imgshoucang.getDrawable()).getCreatedFromResId());
		menu(r, 2); // share
		// The share toast comes later, so it is polled.
		waitFor(() -> "分享成功".equals(toast()));
	}

	@Test
	public void chapterOrDirectoryThatFailsToLoad() {
		// Chapter 999 cannot be loaded: the reader shows 章节加载失败 and finishes.
		ismRead gone = open(ismRead.class, new Intent().putExtra("id", "999").putExtra("mmid", "1"));
		waitFor(gone::isFinishing);
		assertEquals("章节加载失败", toast());
		PausedExecutorService bg = new PausedExecutorService();
		// The paused executor holds background tasks until runAll, so the server can be stopped
		// between opening the reader and running its loads.
		ShadowPausedAsyncTask.overrideExecutor(bg);
		ismRead r = open(ismRead.class, new Intent().putExtra("id", "101").putExtra("mmid", "1"));
		server.stop(); // the page list is in, the chapter list can't be had
		bg.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		r.mulutop.performClick(); // no chapter dialog: the latest is still the loading one
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertFalse(r.isFinishing());
	}

	@Test
	public void menuFromDirectoryStoresThatComic() {
		login(false);
		// Opened from the directory with the chapter id alone, chapter 402's bookmark still stores
		// mid 4 in the database and chapter 402 in data.code.
		ismRead r = reader(OpusTest.fromDirectory("4", 1)).get();
		menu(r, 4); // bookmark
		assertEquals("收藏成功且加入书签", toast());
		shangManUserDataDaoImpl dao = new shangManUserDataDaoImpl(r);
		assertEquals("4", dao.getBookMark(1001).get(0).getMid());
		assertEquals(402, MenuScreensTest.stored().get(0).getChapter_id());
		// Collecting from comic 6's first chapter also stores comic 6, so the server shelf now
		// lists two comics.
		r = reader(OpusTest.fromDirectory("6", 0)).get();
		menu(r, 3); // collect
		assertEquals(R.drawable.shoucang_suc, shadowOf(r.imgshoucang.getDrawable()).getCreatedFromResId());
		assertTrue(dao.isExists(row("6")));
		ListView shelf = (ListView) open(Bookrack.class).findViewById(R.id.bookrack_listview);
		waitFor(() -> shelf.getAdapter().getCount() == 2);
	}

	@Test
	public void menuCollectWhenLoggedOutGoesThroughLogin() {
		ismRead r = firstChapter("2");
		// Logged out, comment asks for Login with request code 3; cancelling it leaves the reader
		// open.
		menu(r, 1); // comment
		ShadowActivity.IntentForResult login = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(3, login.requestCode);
		shadowOf(r).receiveResult(login.intent, Activity.RESULT_CANCELED, new Intent()); // BACK in Login
		assertFalse(r.isFinishing());
		menu(r, 4); // bookmark
		login = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		// Bookmark uses request code 1 and collect uses 2, and nothing is stored before login.
		assertEquals(1, login.requestCode);
		r.onKeyDown(KeyEvent.KEYCODE_MENU, null); // clears the menu's flag left set
		menu(r, 3); // collect
		login = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(2, login.requestCode);
		assertTrue(new shangManUserDataDaoImpl(r).getBookMark(1001).isEmpty());
		assertFalse(new File("sdcard/data.code").exists());
		login(false);
		// RESULT_OK for request 2 carries on with the collect: the icon shows, the row is stored
		// and the popup is closed.
		shadowOf(r).receiveResult(login.intent, Activity.RESULT_OK, new Intent()); // the collect goes on
		assertTrue(r.imgshoucang.isShown());
		assertEquals(R.drawable.shoucang_suc, shadowOf(r.imgshoucang.getDrawable()).getCreatedFromResId());
		assertTrue(new shangManUserDataDaoImpl(r).isExists(row("2")));
		assertFalse(r.mPopupWindow.isShowing());
	}
}
