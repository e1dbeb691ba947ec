package com.rallanix.shangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.migu.sdk.api.MiguSdk;
import com.rallanix.shangman.data.shangManUserDataDaoImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The comic page (Opus): details, chapters, comments, Directory, collecting, paid chapters. */
public class OpusTest extends AppCase {
	static ViewGroup grid(Activity a) {
		return (ViewGroup) a.findViewById(R.id.opus_chapter_linearlayout);
	}

	static ViewGroup comments(Activity a) {
		return (ViewGroup) a.findViewById(R.id.opus_item);
	}

	static void assertOpens(Intent i, Class<?> screen, String id) {
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("id"));
	}

	@Test
	public void showsComicChaptersCommentsMoreAndReload() {
		Opus o = opus("1");
		assertEquals("烈焰少年", text(o, R.id.opus_title));
		assertEquals("风行", text(o, R.id.opus_author));
		assertEquals("内容简介:少年踏上寻找火焰之心的旅程。", text(o, R.id.opus_introduce));
		assertEquals("7", text(o, R.id.num_pinglun));
		assertEquals("第1章|第2章|第3章||", texts(grid(o)));
		// newest five comments first; "more" adds the next page under them
		String first = texts(comments(o));
		assertTrue(first, first.contains("第7条评论") && first.contains("第3条评论") && !first.contains("第2条评论"));
		click(o, R.id.pinglun_show);
		click(o, R.id.pinglun_show); // again while that page loads: nothing more
		waitFor(() -> comments(o).getChildCount() == 7);
		assertTrue(texts(comments(o)).startsWith(first) && texts(comments(o)).contains("第1条评论"));
		// a chapter cell opens the reader on that chapter
		grid(o).findViewById(R.id.opus_chapter_item_text2).performClick();
		Intent read = next(o);
		assertOpens(read, ismRead.class, "102");
		assertEquals("1", read.getStringExtra("mmid"));
		// reload rebuilds the grid once and starts the comments again from page 1
		click(o, R.id.opus_reload);
		waitFor(() -> comments(o).getChildCount() == 5);
		assertEquals("第1章|第2章|第3章||", texts(grid(o)));
		assertEquals(first, texts(comments(o)));

		assertEquals("内容简介:暂无", text(opus("5"), R.id.opus_introduce));
	}

	@Test
	public void directoryListsChaptersAndOpensOne() {
		Opus o = opus("2");
		click(o, R.id.update_directory);
		Intent dir = next(o);
		assertOpens(dir, Directory.class, "2");
		Directory d = open(Directory.class, dir);
		ViewGroup rows = (ViewGroup) d.findViewById(R.id.mulu_list);
		waitFor(() -> rows.getChildCount() == 8);
		assertTrue(text(d, R.id.mulu_title).contains("爆笑校园日记"));
		assertTrue(texts(rows.getChildAt(2)).endsWith("第2话  [3P]|"));
		rows.getChildAt(2).performClick();
		assertOpens(next(d), ismRead.class, "202");
		assertTrue(d.isFinishing());
	}

	/** The reader as Directory opens it (with the chapter id alone) from row k of the comic's 目录. */
	static Intent fromDirectory(String comic, int k) {
		Opus o = opus(comic);
		click(o, R.id.update_directory);
		Directory d = open(Directory.class, next(o));
		ViewGroup rows = (ViewGroup) d.findViewById(R.id.mulu_list);
		waitFor(() -> rows.getChildCount() > 2 * k);
		rows.getChildAt(2 * k).performClick();
		return next(d);
	}

	@Test
	public void collectNeedsLoginThenStoresOnServerAndLocally() {
		Opus o = opus("1");
		click(o, R.id.btn_shoucang);
		assertEquals(Login.class.getName(), next(o).getComponent().getClassName());
		login(false);
		o = opus("1");
		click(o, R.id.btn_shoucang);
		assertEquals("收藏成功", toast());
		assertTrue(new shangManUserDataDaoImpl(o).isExists(row("1")));
		ShadowToast.reset();
		click(o, R.id.btn_shoucang); // again: collected already, nothing is sent or stored
		assertNull(toast());
		assertEquals(1, new shangManUserDataDaoImpl(o).userDataCount(row("1")));
		// the server's bookshelf, as Bookrack shows it
		ListView shelf = (ListView) open(Bookrack.class).findViewById(R.id.bookrack_listview);
		waitFor(() -> shelf.getAdapter().getCount() == 1);
		assertEquals("烈焰少年", ((AppElement) shelf.getAdapter().getItem(0)).appName);
		// the server out of reach: nothing is stored
		Opus two = opus("2");
		server.stop();
		click(two, R.id.btn_shoucang);
		assertEquals("网络异常，收藏失败", toast());
		assertFalse(new shangManUserDataDaoImpl(o).isExists(row("2")));
	}

	@Test
	public void loadCancelledBeforeItStartsOrFailed() {
		PausedExecutorService bg = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(bg);
		Opus o = open(Opus.class, new Intent().putExtra("id", "1"));
		ismAsyncTask.pdialog.cancel(); // BACK before the load has started: it goes on
		shadowOf(Looper.getMainLooper()).idle();
		bg.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("烈焰少年", text(o, R.id.opus_title));
		server.stop();
		Opus offline = open(Opus.class, new Intent().putExtra("id", "2"));
		bg.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络异常，加载失败", toast());
		assertFalse(offline.isFinishing());
	}

	@Test
	public void collectStopsAtThirtyComics() {
		login(false);
		shangManUserDataDaoImpl dao = new shangManUserDataDaoImpl(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 29; i++)
			dao.AddUserData(row("x" + i));
		click(opus("2"), R.id.btn_shoucang);
		assertEquals("收藏成功", toast());
		assertEquals(30, dao.userDataCount(row("2")));
		click(opus("3"), R.id.btn_shoucang);
		assertEquals("已经收藏了30部漫画，不能再收藏了。", toast());
		assertFalse(dao.isExists(row("3")));
		assertEquals(30, dao.userDataCount(row("3")));
	}

	/** Pays in the Jifeis the reader started (paid or, by default, not) and hands its result back. */
	static Jifeis pay(ismRead reader, boolean paid) {
		Intent buy = next(reader);
		assertEquals(Jifeis.class.getName(), buy.getComponent().getClassName());
		Jifeis j = open(Jifeis.class, buy);
		if (paid)
			MiguSdk.setTestResult(1);
		click(j, R.id.img_jifei);
		assertTrue(j.isFinishing());
		ShadowActivity s = shadowOf(j);
		shadowOf(reader).receiveResult(buy, s.getResultCode(), s.getResultIntent());
		return j;
	}

	static ismRead reader(String cid, String mid) {
		return open(ismRead.class, new Intent(RuntimeEnvironment.getApplication(), ismRead.class).putExtra("id", cid).putExtra("mmid", mid));
	}

	static void assertOpened(ismRead r) {
		waitFor(() -> ((ViewGroup) r.findViewById(R.id.ViewFlipper01)).getChildCount() > 0);
		assertEquals("1/5", text(r, R.id.textbuttom));
		assertFalse(r.isFinishing());
	}

	@Test
	public void paidChapterGoesThroughJifeis() {
		// from 目录 (the chapter id alone) the chapter is sold for its comic too
		Jifeis j = pay(open(ismRead.class, fromDirectory("3", 2)), false);
		assertEquals("3", j.getIntent().getStringExtra("mid"));
		Opus o = opus("3");
		grid(o).findViewById(R.id.opus_chapter_item_text3).performClick();
		Intent read = next(o);
		assertOpens(read, ismRead.class, "303");
		// unpaid: Jifeis answers RESULT_CANCELED and the reader closes
		ismRead r = open(ismRead.class, read);
		j = pay(r, false);
		assertEquals(1, j.getIntent().getIntExtra("from", 0));
		assertEquals("购买失败！", toast());
		assertTrue(r.isFinishing());
		// paid: the purchase is logged, the chapter opens, and opens later without paying
		r = open(ismRead.class, read);
		pay(r, true);
		assertEquals("购买成功", toast());
		assertOpened(r);
		r = open(ismRead.class, read);
		assertNull(next(r));
		assertOpened(r);
		r = open(ismRead.class, fromDirectory("3", 2));
		assertNull(next(r));
		assertOpened(r);
		// comic 7 is sold per chapter: "只看本章" buys that chapter alone
		j = pay(r = reader("702", "7"), true);
		assertEquals(3, j.getIntent().getIntExtra("from", 0));
		assertEquals("只看本章", text(j, R.id.txt_jifei));
		assertEquals(View.GONE, j.findViewById(R.id.double_buy).getVisibility());
		assertOpened(r);
		assertEquals(3, next(reader("703", "7")).getIntExtra("from", 0));
	}

	@Test
	public void chapterBoughtAfterTheStartButtonReturnsToOpus() {
		RuntimeEnvironment.getApplication().getSharedPreferences("shangman", 0).edit().putBoolean("isFirstRead", false).commit();
		Opus o = opus("7");
		click(o, R.id.startread);
		Intent read = next(o);
		ismRead r = ReaderTest.reader(read).get(); // 701: 4 free pages, then 702 is sold per chapter
		for (int i = 0; i < 4; i++) {
			r.onFlingRight();
			ReaderTest.loaded(r);
		}
		pay(r, true);
		assertOpened(r);
		r.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowActivity s = shadowOf(r);
		assertEquals(1, s.getResultIntent().getIntExtra("flush_flag", 0));
		shadowOf(o).receiveResult(read, s.getResultCode(), s.getResultIntent());
		assertFalse(o.isFinishing());
	}
}
