package com.rallanix.shangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The home screen and its tabs: NewArray's paging, TopList's rankings and Search. */
public class BrowseTest extends AppCase {
	static final String[] TITLE = { null, "烈焰少年", "爆笑校园日记", "星河恋曲", "迷雾侦探", "铁拳之路", "开心饭团", "暗夜追踪",
			"樱花约定", "龙之战士", "Happy Team 呆萌小队", "雨巷来信", "钟楼疑案" };
	/** AsyncTasks wait here until settle() runs them, so a prefetch is over before the next press. */
	PausedExecutorService bg = new PausedExecutorService();

	@Before
	public void holdTasks() {
		ShadowPausedAsyncTask.overrideExecutor(bg);
	}

	void settle() {
		do {
			bg.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (bg.hasQueuedTasks());
	}

	/** The home screen as the launcher opens it, loaded. */
	Boutique home() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.rallanix.shangman");
		assertEquals(Boutique.class.getName(), launch.getComponent().getClassName());
		Boutique b = open(Boutique.class, launch);
		settle();
		return b;
	}

	/** The screen a home tab opens. */
	<T extends Activity> T tab(int id, Class<T> screen) {
		Boutique b = home();
		click(b, id);
		T t = open(screen, next(b));
		settle();
		return t;
	}

	/** Waits for TopList's request threads: they add rows off the main thread, so the list must not lay out meanwhile. */
	static void requests() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof TopList.HttpThread)
				try {
					thread.join();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
	}

	/** One view of every comic row, joined by ','. */
	static String column(ListView list, int id) {
		ListAdapter a = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount() - list.getFooterViewsCount(); i++)
			sb.append(i == 0 ? "" : ",").append(((TextView) a.getView(i, null, list).findViewById(id)).getText());
		return sb.toString();
	}

	static String titles(int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(sb.length() == 0 ? "" : ",").append(TITLE[id]);
		return sb.toString();
	}

	/** The "more" button of the list's footer. */
	static View more(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.button);
	}

	@Test
	public void homeListsComicsAndTabsOpenScreens() {
		Boutique b = home();
		ListView list = b.findViewById(R.id.boutique_Item);
		assertEquals(View.GONE, b.findViewById(R.id.boutique_loadImg).getVisibility());
		assertEquals(titles(12, 11, 10, 9), column(list, R.id.title));
		assertEquals("雨巷来信|林溪||||雨巷尽头寄来的旧信。|", texts(list.getAdapter().getView(1, null, list)));
		int[] tabs = { R.id.boutique_imv_2, R.id.boutique_imv_3, R.id.boutique_imv_4, R.id.boutique_imv_5 };
		Class<?>[] screens = { NewArray.class, TopList.class, Bookrack.class, Search.class };
		for (int i = 0; i < tabs.length; i++) {
			click(b, tabs[i]);
			Intent intent = next(b);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(i == 2 ? "Boutique" : null, intent.getStringExtra("classname"));
		}
		assertTrue(b.isFinishing());
	}

	/** "More" gives pages 2 and 3, none skipped or repeated, also when tapped before the look-ahead pages are in. */
	@Test
	public void newArrayMoreAppendsPagesInOrder() {
		Boutique b = home();
		click(b, R.id.boutique_imv_2);
		NewArray a = open(NewArray.class, next(b));
		bg.runAll(); // page 1 only: the look-ahead task waits
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = a.findViewById(R.id.newarray_Item);
		assertEquals(titles(2, 6, 4, 8), column(list, R.id.title));
		assertEquals(View.VISIBLE, more(list).getVisibility());
		more(list).performClick();
		assertEquals(titles(2, 6, 4, 8), column(list, R.id.title));
		settle();
		more(list).performClick();
		assertEquals(titles(2, 6, 4, 8, 1, 7, 9, 3), column(list, R.id.title));
		settle();
		more(list).performClick();
		assertEquals(titles(2, 6, 4, 8, 1, 7, 9, 3, 5, 10, 11, 12), column(list, R.id.title));
		settle();
		more(list).performClick();
		assertEquals(titles(2, 6, 4, 8, 1, 7, 9, 3, 5, 10, 11, 12), column(list, R.id.title));
		assertEquals(View.VISIBLE, more(list).getVisibility());
	}

	@Test
	public void newArraySortsAndThemesReloadPageOne() {
		NewArray a = tab(R.id.boutique_imv_2, NewArray.class);
		ListView list = a.findViewById(R.id.newarray_Item);
		click(a, R.id.shangjia);
		settle();
		assertEquals(titles(12, 11, 10, 9), column(list, R.id.title));
		more(list).performClick();
		settle();
		assertEquals(titles(12, 11, 10, 9, 8, 7, 6, 5), column(list, R.id.title));
		click(a, R.id.shangjia); // already the sort shown: nothing reloads
		settle();
		assertEquals(titles(12, 11, 10, 9, 8, 7, 6, 5), column(list, R.id.title));
		click(a, R.id.gengxin);
		bg.runAll(); // page 1 only: the look-ahead task waits, and the theme below changes under it
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(titles(2, 6, 4, 8), column(list, R.id.title));
		// as on a phone, the Spinner reports the choice once, when the next frame lays it out
		// (Robolectric's setSelection(int) reports it a second time at once)
		((Spinner) a.findViewById(R.id.spinner)).setSelection(1, false); // 热血
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
		assertEquals(titles(1, 9, 5), column(list, R.id.title));
		click(a, R.id.shangjia);
		settle();
		assertEquals(titles(9, 5, 1), column(list, R.id.title));
	}

	@Test
	public void topListRanksByClicksCollectsAndComments() {
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, "GPRS"); // 10 rows a page
		Boutique b = home();
		click(b, R.id.boutique_imv_3);
		ActivityController<TopList> c = Robolectric.buildActivity(TopList.class, next(b)).create();
		requests();
		TopList t = c.start().postCreate(null).resume().visible().get();
		ListView list = t.findViewById(R.id.list_Item);
		int[] rankings = { 0, R.id.toplist_shoucang, R.id.toplist_pinglun, R.id.toplist_dianji };
		int[][] order = { { 9, 3, 7, 1, 6, 2, 4, 8, 10, 5 }, { 9, 7, 2, 6, 1, 3, 4, 8, 10, 5 }, { 1, 2, 4, 3, 5, 6, 7, 8, 9, 10 },
				{ 9, 3, 7, 1, 6, 2, 4, 8, 10, 5 } };
		String[] first = { "龙之战士|Stone|热血|点击:2750|No 1||", "龙之战士|Stone|热血|收藏:210|No 1||", "烈焰少年|风行|热血|评论:7|No 1||",
				"龙之战士|Stone|热血|点击:2750|No 1||" };
		for (int r = 0; r < rankings.length; r++) {
			if (r > 0)
				click(t, rankings[r]);
			requests();
			waitFor(() -> more(list).getVisibility() == View.VISIBLE);
			assertEquals(titles(order[r]), column(list, R.id.title));
			assertEquals(first[r], texts(list.getAdapter().getView(0, null, list)));
			assertEquals("No 1,No 2,No 3,No 4,No 5,No 6,No 7,No 8,No 9,No 10", column(list, R.id.num));
		}
		click(t, R.id.toplist_pinglun);
		click(t, R.id.toplist_dianji); // switched again while that request is out: only these rows
		requests();
		waitFor(() -> more(list).getVisibility() == View.VISIBLE);
		assertEquals(titles(order[0]), column(list, R.id.title));
		more(list).performClick(); // asks for 20 rows and appends only the 2 past the first 10
		requests();
		waitFor(() -> more(list).getVisibility() == View.VISIBLE);
		assertEquals(titles(order[0]) + "," + titles(11, 12), column(list, R.id.title));
		assertEquals("No 1,No 2,No 3,No 4,No 5,No 6,No 7,No 8,No 9,No 10,No 11,No 12", column(list, R.id.num));
		// no active network: a page of 20
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ListView all = open(TopList.class).findViewById(R.id.list_Item);
		requests();
		waitFor(() -> more(all).getVisibility() == View.VISIBLE);
		assertEquals(titles(order[0]) + "," + titles(11, 12), column(all, R.id.title));
	}

	@Test
	public void searchListsMatchesThatOpenOpus() {
		Search s = tab(R.id.boutique_imv_5, Search.class);
		assertNull(next(s));
		ListView list = s.findViewById(R.id.search_Item);
		TextView edit = s.findViewById(R.id.search_edit);
		edit.setText("  ");
		click(s, R.id.search_btn);
		assertEquals("请输入关键字", toast());
		assertEquals("", column(list, R.id.title));
		edit.setText("风行");
		click(s, R.id.search_btn);
		assertEquals(titles(1, 5), column(list, R.id.title));
		list.performItemClick(null, 1, 0);
		Intent opus = next(s);
		assertEquals(Opus.class.getName(), opus.getComponent().getClassName());
		assertEquals("5", opus.getStringExtra("id"));
		click(s, R.id.search_download);
		assertEquals(DownloadTable.class.getName(), next(s).getComponent().getClassName());
		// Opus sends the reader here after queueing chapters: the download table opens at once
		Search f = open(Search.class, new Intent().putExtra("opus", "fromopus"));
		assertEquals(DownloadTable.class.getName(), next(f).getComponent().getClassName());
	}
}
