package com.rallanix.shangman;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rallanix.shangman.data.DBbean.shangManUserData;
import com.rallanix.shangman.data.shangManUserDataDaoImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MenuScreensTest extends AppCase {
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
		return i.getComponent().getShortClassName().replace(".", "");
	}

	@Test
	public void menuPopupsExitDialogAndRecord() throws Exception {
		Boutique b = open(Boutique.class);
		key(b, KeyEvent.KEYCODE_MENU);
		assertTrue(b.pop instanceof bottomPopupWindow_Login && b.pop.isShowing());
		key(b, KeyEvent.KEYCODE_MENU);
		assertFalse(b.pop.isShowing());
		key(b, KeyEvent.KEYCODE_MENU);
		b.pop.getContentView().findViewById(R.id.iv10).performClick();
		Intent login = next(b);
		assertEquals("Login", screen(login));
		assertEquals("Boutique", login.getStringExtra("comIntent"));

		b = open(Boutique.class);
		key(b, KeyEvent.KEYCODE_BACK);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定退出尚漫吗？", shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(b::isFinishing);

		login(false);
		shangManUserData row = new shangManUserData();
		row.setUid(1001);
		row.setMid("4");
		row.setBname("迷雾侦探");
		row.setCurchapter("402");
		row.setCurpage(3);
		b = open(Boutique.class);
		new shangManUserDataDaoImpl(b).UpdateContinueRead(row);
		key(b, KeyEvent.KEYCODE_MENU);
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
		assertEquals(3, read.getIntExtra("picpage", -1));
		assertEquals("4", read.getStringExtra("mid"));
	}

	@Test
	public void menuScreensAndFeedback() throws Exception {
		MenuActivity m = open(MenuActivity.class);
		click(m, R.id.menu_help);
		assertEquals("帮助", text(open(HelpAbout.class, next(m)), R.id.helpabout_title));
		click(m, R.id.menu_about);
		assertEquals("关于", text(open(HelpAbout.class, next(m)), R.id.helpabout_title));
		File json = new File("/sdcard/ShangMan/a.json"), page = new File("sdcard/ShangMan/MH/p.jpg");
		page.getParentFile().mkdirs();
		json.getParentFile().mkdirs();
		assertTrue(json.createNewFile() && page.createNewFile());
		click(m, R.id.menu_clear);
		assertEquals("清除缓存成功", toast());
		assertFalse(json.exists() || page.exists());

		click(m, R.id.menu_feedback);
		Feedback f = open(Feedback.class, next(m));
		click(f, R.id.img_submit);
		assertEquals("请填写反馈信息。", toast());
		assertFalse(f.isFinishing());
		((TextView) f.findViewById(R.id.et_message)).setText("很好看");
		click(f, R.id.img_submit);
		assertEquals("反馈成功。", toast());
		assertTrue(f.isFinishing());

		assertTrue(open(BookCase.class).findViewById(R.id.ViewFlipper01) instanceof ViewFlipper);
	}

	static void write(Object o) throws Exception {
		new File("sdcard").mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("sdcard/data.code"))) {
			out.writeObject(o);
		}
	}

	static AdapterView<?> grid(BookMark m) {
		return (AdapterView<?>) ((FrameLayout) m.findViewById(R.id.fl)).getChildAt(0);
	}

	@Test
	public void bookMarkPagesOpensDeletesAndRefusesOtherFiles() throws Exception {
		ArrayList<BookMarkEntity> marks = new ArrayList<>();
		for (int i = 1; i <= 10; i++)
			marks.add(new BookMarkEntity(100 + i, i, "漫画" + i, "第" + i + "章", "2024-01-0" + (i % 10)));
		write(marks);
		BookMark m = open(BookMark.class);
		assertEquals("第1页共2页", text(m, R.id.textnumber));
		assertEquals(9, grid(m).getAdapter().getCount());
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0);
		grid(m).dispatchTouchEvent(down);
		grid(m).dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
		grid(m).dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 100, 0));
		waitFor(m::isFinishing);
		m = open(BookMark.class, next(m));
		assertEquals("第2页共2页", text(m, R.id.textnumber));
		assertEquals(1, grid(m).getAdapter().getCount());
		grid(m).performItemClick(null, 0, 0);
		waitFor(m::isFinishing);
		Intent read = next(m);
		assertEquals("ismRead", screen(read));
		assertEquals("110", read.getStringExtra("id"));
		assertEquals(10, read.getIntExtra("picpage", -1));

		// delete: long press for edit mode, pick the cell, press delete
		Util.shuqiannum = 1;
		m = open(BookMark.class);
		AdapterView<?> g = grid(m);
		g.getOnItemLongClickListener().onItemLongClick(g, null, 0, 0);
		waitFor(() -> GridViewInterceptorbook.flag);
		g.performItemClick(null, 1, 1);
		m.findViewById(R.id.shanchuib).performClick();
		waitFor(m::isFinishing);
		m = open(BookMark.class, next(m));
		assertEquals(9, BookMark.list.size());
		assertEquals(103, BookMark.list.get(1).getChapter_id());
		assertEquals("第1页共1页", text(m, R.id.textnumber));

		ArrayList<Date> other = new ArrayList<>();
		other.add(new Date());
		write(other);
		m = open(BookMark.class);
		assertNull(BookMark.list);
		assertEquals("第1页共1页", text(m, R.id.textnumber));
	}
}
