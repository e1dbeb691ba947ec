/*
 * Robolectric tests that drive the main-menu popup, the exit dialog, the reading record, the menu
 * screens (help, about, cache clearing, feedback) and the bookmark shelf through the calls a user
 * makes: key presses, clicks and touch events. Screens are opened with AppCase's helpers, and each
 * started intent is read back with next. The static helpers here wrap the MENU popup, the bookmark
 * grid and the bookmark file at sdcard/data.code, and ReaderTest reuses them. Within a test, later
 * steps depend on earlier ones: the collect and the paused reader create the record entry, and
 * bookmarks made in the reader are what BookMark later lists, pages and deletes.
 */
package com.rallanix.shangman;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MenuScreensTest extends AppCase {
	/**
	 * Sends only the ACTION_DOWN straight to onKeyDown, with no key-up and no dispatch through the
	 * view tree.
	 */
	static void key(rootActivity a, int code) {
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** Opens the MENU popup, taps one of its icons and returns the screen it started. */
	static Intent menu(rootActivity a, int icon) {
		key(a, KeyEvent.KEYCODE_MENU);
		a.pop.getContentView().findViewById(icon).performClick();
		key(a, KeyEvent.KEYCODE_MENU); // the flags still say open: this closes
		return next(a);
	}

	static String screen(Intent i) {
		// For a component in the app's package the short class name is package-relative with a
		// leading dot, so ".Record" becomes "Record"; any inner dots are removed as well.
		return i.getComponent().getShortClassName().replace(".", "");
	}

	@Test
	public void menuPopupsExitDialogAndRecord() throws Exception {
		Boutique b = open(Boutique.class);
		// Logged out, MENU shows bottomPopupWindow_Login, and a second press closes it again.
		key(b, KeyEvent.KEYCODE_MENU);
		assertTrue(b.pop instanceof bottomPopupWindow_Login && b.pop.isShowing());
		key(b, KeyEvent.KEYCODE_MENU);
		assertFalse(b.pop.isShowing());
		key(b, KeyEvent.KEYCODE_MENU);
		// iv10 on the logged-out popup opens Login, which is handed the calling screen in
		// comIntent.
		b.pop.getContentView().findViewById(R.id.iv10).performClick();
		Intent login = next(b);
		assertEquals("Login", screen(login));
		assertEquals("Boutique", login.getStringExtra("comIntent"));

		b = open(Boutique.class);
		// BACK does not finish Boutique at once: it shows a confirmation dialog, and only its
		// positive button lets the activity finish.
		key(b, KeyEvent.KEYCODE_BACK);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定退出尚漫吗？", shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(b::isFinishing);

		// comic 4 collected on its page, then read in chapter 402 up to page 4
		login(false);
		click(opus("4"), R.id.btn_shoucang);
		Opus o = opus("4");
		// The second chapter cell of comic 4 opens chapter 402.
		OpusTest.grid(o).findViewById(R.id.opus_chapter_item_text2).performClick();
		ActivityController<ismRead> reading = ReaderTest.reader(next(o));
		// Three flings from page 1 end on page 4; loaded waits after each one, so every fling
		// starts from a settled page.
		for (int i = 0; i < 3; i++) {
			reading.get().onFlingRight();
			ReaderTest.loaded(reading.get());
		}
		// The pause stores the position that Record lists below: 读到第4页, with picpage 3 as the
		// zero-based index of page 4.
		reading.pause();
		b = open(Boutique.class);
		key(b, KeyEvent.KEYCODE_MENU);
		// Logged in, the popup is bottomPopupWindow instead; the next press closes it so that
		// menu() can open it again.
		assertTrue(b.pop instanceof bottomPopupWindow);
		key(b, KeyEvent.KEYCODE_MENU);
		assertEquals("MenuActivity", screen(menu(b, R.id.iv4)));
		assertEquals("Search", screen(menu(b, R.id.iv_search)));
		Intent rec = menu(b, R.id.iv1);
		assertEquals("Record", screen(rec));
		Record r = open(Record.class, rec);
		ListView lv = (ListView) r.findViewById(R.id.record_Item);
		assertEquals("迷雾侦探|读到第4页|", texts(lv.getAdapter().getView(0, null, lv)));
		lv.performItemClick(null, 0, 0);
		Intent read = next(r);
		assertEquals("ismRead", screen(read));
		assertEquals("402", read.getStringExtra("id"));
		// The record reopens the reader at page 4 of chapter 402's 5 pages, which page() reports
		// as "402:4/5".
		assertEquals(3, read.getIntExtra("picpage", -1));
		assertEquals("4", read.getStringExtra("mid"));
		assertEquals("402:4/5", ReaderTest.page(ReaderTest.reader(read).get()));
	}

	@Test
	public void menuScreensAndFeedback() throws Exception {
		MenuActivity m = open(MenuActivity.class);
		click(m, R.id.menu_help);
		// Help and about are the same HelpAbout screen, told apart only by their titles.
		assertEquals("帮助", text(open(HelpAbout.class, next(m)), R.id.helpabout_title));
		click(m, R.id.menu_about);
		assertEquals("关于", text(open(HelpAbout.class, next(m)), R.id.helpabout_title));
		// One file sits in the cache root and one sits under MH; clearing the cache has to remove
		// both.
		File json = new File("/sdcard/ShangMan/a.json"), page = new File("sdcard/ShangMan/MH/p.jpg");
		page.getParentFile().mkdirs();
		json.getParentFile().mkdirs();
		// createNewFile returns true only when it creates the file, so this also proves that
		// neither file existed beforehand.
		assertTrue(json.createNewFile() && page.createNewFile());
		click(m, R.id.menu_clear);
		assertEquals("清除缓存成功", toast());
		assertFalse(json.exists() || page.exists());

		click(m, R.id.menu_feedback);
		Feedback f = open(Feedback.class, next(m));
		// With an empty message the submit shows a toast and the screen stays open; after text is
		// entered it finishes.
		click(f, R.id.img_submit);
		assertEquals("请填写反馈信息。", toast());
		assertFalse(f.isFinishing());
		((TextView) f.findViewById(R.id.et_message)).setText("很好看");
		click(f, R.id.img_submit);
		assertEquals("反馈成功。", toast());
		assertTrue(f.isFinishing());

		assertTrue(open(BookCase.class).findViewById(R.id.ViewFlipper01) instanceof ViewFlipper);
	}

	/**
	 * Serializes any object into sdcard/data.code, the file BookMark reads, so a test can plant
	 * content of the wrong type. The directory is made first because FileOutputStream does not
	 * create it.
	 */
	static void write(Object o) throws Exception {
		new File("sdcard").mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("sdcard/data.code"))) {
			out.writeObject(o);
		}
	}

	static AdapterView<?> grid(BookMark m) {
		// The bookmark grid has no id of its own: it is the first child of the FrameLayout fl.
		return (AdapterView<?>) ((FrameLayout) m.findViewById(R.id.fl)).getChildAt(0);
	}

	/** The reader's MENU → 书签 at a page of a comic's first chapter: the bookmark overlay shows. */
	static ismRead mark(String comic, int page) {
		// page is one-based, so page - 1 flings are made from page 1; for example, mark("11", 3)
		// flings twice.
		ismRead r = ReaderTest.firstChapter(comic);
		for (int i = 1; i < page; i++) {
			r.onFlingRight();
			ReaderTest.loaded(r);
		}
		ReaderTest.menu(r, 4);
		// The bookmark overlay consists of the layer fl, the image imgshuqian and the button
		// butshuqian, and all three must show.
		assertTrue(r.fl.isShown() && r.imgshuqian.isShown() && r.butshuqian.isShown());
		return r;
	}

	/** A quick horizontal swipe that stays inside a cell, from its middle, by part of its width (negative: to the left). */
	static void swipe(AdapterView<?> grid, int cell, float part) {
		View v = grid.getChildAt(cell);
		// The swipe starts at the cell's centre in grid coordinates. dx is part × width, so -0.45
		// moves 45% of the width to the left and ends inside the cell, whose edge is 50% away.
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f, dx = part * v.getWidth();
		// Event times of 0, 10 and 20 ms make the swipe quick, and the MOVE halfway along lets the
		// grid see motion before the UP.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	@SuppressWarnings("unchecked")
	static List<BookMarkEntity> stored() {
		// BookMark.Reader yields an Object; the cast is unchecked, so its elements are only
		// type-checked when they are used.
		return (List<BookMarkEntity>) BookMark.Reader("sdcard/data.code");
	}

	@Test
	public void bookMarksFromTheReaderOpenDeleteAndTurnPages() throws Exception {
		login(false);
		ismRead r = mark("12", 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // message 8 hides the overlay
		assertFalse(r.imgshuqian.isShown() || r.butshuqian.isShown());
		r = mark("11", 3);
		// butshuqian opens the BookMark shelf and finishes the reader.
		r.butshuqian.performClick();
		Intent shelf = next(r);
		assertEquals("BookMark", screen(shelf));
		assertTrue(r.isFinishing());
		BookMark m = open(BookMark.class, shelf);
		AdapterView<?> g = grid(m);
		// There are two bookmarks: comic 12's chapter 1201 first, then comic 11's chapter 1101.
		assertEquals(2, g.getAdapter().getCount());
		assertTrue(texts(g.getAdapter().getView(0, null, g)).startsWith("钟楼疑案|1201|"));
		assertTrue(texts(g.getAdapter().getView(1, null, g)).startsWith("雨巷来信|1101|"));
		// Opening item 1 finishes BookMark and reopens the reader at the saved page 3 of chapter
		// 1101.
		g.performItemClick(null, 1, 1);
		waitFor(m::isFinishing);
		r = ReaderTest.reader(next(m)).get();
		assertEquals("1101:3/5", ReaderTest.page(r));
		ReaderTest.menu(r, 3); // 收藏 in a reader opened with the chapter id alone: the comic of that chapter
		assertEquals("已经收藏了。", toast());

		// delete: long press for edit mode, pick the cell, press delete
		m = open(BookMark.class);
		AdapterView<?> edit = grid(m);
		// The long-click listener is called directly with a null view. Edit mode is shown by the
		// static GridViewInterceptorbook.flag, which is awaited so that the following click
		// selects the cell instead of opening it.
		edit.getOnItemLongClickListener().onItemLongClick(edit, null, 0, 0);
		waitFor(() -> GridViewInterceptorbook.flag);
		edit.performItemClick(null, 0, 0);
		m.findViewById(R.id.shanchuib).performClick();
		waitFor(m::isFinishing);
		// Deleting finishes BookMark and starts it again.
		assertEquals("BookMark", screen(next(m)));
		assertEquals(1, stored().size());
		assertEquals(1101, stored().get(0).getChapter_id());
		// The remaining 1101 bookmark keeps page 2, the zero-based index of the page 3 it was made
		// at.
		assertEquals(2, stored().get(0).getPage());

		// ten bookmarks make two pages: a swipe from any cell turns the page and opens no bookmark
		r = ReaderTest.firstChapter("10");
		// One bookmark here plus eight in the loop gives nine from comic 10; with the one left
		// from comic 11 that makes ten.
		ReaderTest.menu(r, 4);
		for (int i = 0; i < 8; i++) {
			r.onKeyDown(KeyEvent.KEYCODE_MENU, null); // the bookmark leaves the menu's flag set: this press clears it
			ReaderTest.menu(r, 4);
		}
		// cells starts at 1 and is reset to the on-screen child count in the first run, so the
		// loop covers every visible cell of page 1.
		for (int i = 0, cells = 1; i < cells; i++) {
			// shuqiannum holds the shelf page, as the 第1页 text shows; it is reset here because
			// each swipe changes it.
			Util.shuqiannum = 1;
			m = open(BookMark.class);
			assertEquals("第1页共2页", text(m, R.id.textnumber));
			cells = grid(m).getChildCount(); // those on screen
			// A leftward swipe turns to page 2. BookMark restarts itself, and the null that
			// follows shows that no reader was opened.
			swipe(grid(m), i, -0.45f);
			waitFor(m::isFinishing);
			assertEquals("BookMark", screen(next(m)));
			assertNull(next(m));
		}
		m = open(BookMark.class);
		assertEquals("第2页共2页", text(m, R.id.textnumber));
		// A rightward swipe on page 2 returns to page 1, which leaves shuqiannum at 1.
		swipe(grid(m), 0, 0.45f);
		waitFor(m::isFinishing);
		assertEquals("BookMark", screen(next(m)));
		assertNull(next(m));
		assertEquals(1, Util.shuqiannum);

		// a file that holds anything but bookmarks is refused
		ArrayList<Date> other = new ArrayList<>();
		other.add(new Date());
		// A serialized list of Date is not accepted as bookmarks: list stays null and the shelf
		// has a single empty page.
		write(other);
		m = open(BookMark.class);
		assertNull(BookMark.list);
		assertEquals("第1页共1页", text(m, R.id.textnumber));
	}
}
