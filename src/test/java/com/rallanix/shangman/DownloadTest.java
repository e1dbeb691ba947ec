/*
 * Tests downloads end to end against the stub server. Chapters ticked in Opus's dialog become rows
 * in the local download table. DownloadTable starts DownloadService for a row, and the service
 * writes each page to sdcard/ShangMan/MH as cid_n.png. Robolectric only records service starts, so
 * the tests take each recorded intent with service() and run it by hand with run(). stateOf turns
 * a row into "state count", the form the assertions compare.
 */
package com.rallanix.shangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.rallanix.shangman.data.DBbean.shangManDownload;
import com.rallanix.shangman.data.shangManDownloadDaoImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class DownloadTest extends AppCase {
	/**
	 * A new DAO each call, so each read sees the current database.
	 */
	shangManDownloadDaoImpl dao() {
		return new shangManDownloadDaoImpl(RuntimeEnvironment.getApplication());
	}

	/**
	 * Null when no row has this cid.
	 */
	String stateOf(int cid) {
		for (shangManDownload d : dao().getDownloadList())
			if (d.getCid() == cid)
				return d.getState() + " " + d.getComepletesize();
		return null;
	}

	static Intent service() {
		// Each call takes the next recorded start intent off the queue; null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	static void run(Intent intent) {
		// Creates the service and delivers the intent once, with flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * The path is relative to the working directory, the same sdcard folder AppCase empties before
	 * each test.
	 */
	static boolean page(int cid, int n) {
		return new File("sdcard/ShangMan/MH/" + cid + "_" + n + ".png").isFile();
	}

	static String row(DownloadTable table, int position) {
		ListView list = table.findViewById(R.id.download_Item);
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** Opus's chapter dialog with the given rows ticked, then its enter button. */
	static void choose(Opus opus, int... rows) {
		click(opus, R.id.opus_download_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.opus_dialog_listview);
		// A null view is enough to tick row r.
		for (int r : rows)
			list.performItemClick(null, r, r);
		dialog.findViewById(R.id.opus_dialog_enterbtn).performClick();
	}

	@Test
	public void chaptersChosenInOpusDownloadToTheCardAndFinish() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Opus opus = open(Opus.class, new Intent().putExtra("id", "1"));
		waitFor(() -> opus.chapter_lin.getChildCount() > 0);
		// With nothing ticked, nothing is queued and a toast says so.
		choose(opus);
		assertEquals("您没有选中任何章节", toast());
		choose(opus, 0);
		// Row 0 is chapter 101: it is stored as waiting, with 0 pages done.
		assertEquals("wait 0", stateOf(101));
		Intent search = next(opus);
		assertEquals("fromopus", search.getStringExtra("opus"));
		// Opus hands over to Search with "fromopus", and Search opens DownloadTable at once.
		DownloadTable table = open(DownloadTable.class, next(open(Search.class, search)));
		assertEquals("|烈焰少年 第1话|下载中  0/4|", row(table, 0));
		Intent start = service();
		assertEquals(DownloadService.STATE_DOWNLOADING, start.getIntExtra("state", 0));
		assertEquals(101, start.getIntExtra("cid", 0));
		// The position is the row's index in the table.
		assertEquals(0, start.getIntExtra("position", -1));
		run(start);
		waitFor(() -> "finish 4".equals(stateOf(101)));
		for (int n = 1; n <= 4; n++)
			assertTrue(page(101, n));
		assertEquals("|烈焰少年 第1话|完成  4/4|", row(table, 0));
		// Two seconds of looper time clear the finished row from the list, while the database
		// keeps it, as the count below shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, ((ListView) table.findViewById(R.id.download_Item)).getAdapter().getCount());
		// the same chapter again: nothing new queued
		choose(opus, 0);
		assertEquals("所选章节已存在于下载列表中或已下载完成", toast());
		assertEquals(1, dao().getDownloadList().size());
	}

	/**
	 * A row of comic 1; cid % 100 names the chapter, so 102 gives "第2话".
	 */
	static shangManDownload entry(int cid, int size, int done, String state) {
		shangManDownload d = new shangManDownload();
		d.setMid(1);
		d.setCid(cid);
		d.setBname("烈焰少年");
		d.setCname("第" + cid % 100 + "话");
		d.setSize(size);
		d.setComepletesize(done);
		d.setState(state);
		d.setUrl("");
		return d;
	}

	@Test
	public void pauseResumeAndDeleteInTheDownloadTable() {
		shangManDownloadDaoImpl dao = dao();
		// Added as 102, 101, 103; the table lists them in that order, as rows 0, 1 and 2.
		dao.addDownload(entry(102, 5, 0, "wait"));
		dao.addDownload(entry(101, 4, 2, "pause"));
		dao.addDownload(entry(103, 3, 0, "wait"));
		DownloadTable table = open(DownloadTable.class);
		ListView list = table.findViewById(R.id.download_Item);
		// Opening the table starts the service for the first waiting row and marks it downloading.
		assertEquals(102, service().getIntExtra("cid", 0)); // the first waiting one
		assertEquals("downloading 0", stateOf(102));
		list.performItemClick(null, 0, 0); // pause it
		assertEquals("pause 0", stateOf(102));
		assertEquals("|烈焰少年 第2话|暂停  0/5|", row(table, 0));
		// Tapping paused 101 resumes it with completesize 2, so only pages 3 and 4 are fetched.
		list.performItemClick(null, 1, 1); // resume 101 where it stopped
		Intent start = service();
		assertEquals(101, start.getIntExtra("cid", 0));
		assertEquals(2, start.getIntExtra("completesize", 0));
		run(start);
		waitFor(() -> "finish 4".equals(stateOf(101)));
		assertTrue(page(101, 3) && page(101, 4));
		// Page 1 of 101 was never written, and 102 was paused before any page.
		assertFalse(page(101, 1) || page(102, 1));
		assertEquals("pause 0", stateOf(102));

		click(table, R.id.download_delete);
		assertEquals("请选择要删除的章节", toast());
		// r takes 0 and 2, ticking 102 and 103 but not the finished 101 in row 1.
		for (int r = 0; r <= 2; r += 2) // the two beside the finished one, while it is still listed
			list.getAdapter().getView(r, null, list).findViewById(R.id.download_check).performClick();
		click(table, R.id.download_delete);
		// The delete sends a service start that has to be run by hand.
		run(service());
		shadowOf(Looper.getMainLooper()).idle();
		List<shangManDownload> rows = dao.getDownloadList();
		assertEquals(1, rows.size());
		assertEquals(101, rows.get(0).getCid());
		assertEquals(1, list.getAdapter().getCount());
		// Nothing else was started after the delete.
		assertNull(service());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the finished one leaves the list
		assertEquals(0, list.getAdapter().getCount());
	}
}
