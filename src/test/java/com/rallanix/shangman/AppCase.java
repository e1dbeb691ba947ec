package com.rallanix.shangman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallanix.shangman.data.DBbean.shangManUserData;
import com.rallanix.stubserver.ComicServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Shared set-up: a fresh stub server behind the proxy settings, empty caches, logged out. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected ComicServer server;

	@Before
	public void startServer() throws Exception {
		server = ComicServer.start();
		ComicServer.useProxy(server.port());
		delete(new File("/sdcard/ShangMan"));
		delete(new File("sdcard"));
		Util.uid = 0;
		Util.shuqiannum = 1;
		Util.app = null;
		Util.opus = null;
		BookMark.list = null;
		DownloadService.list.clear();
		DownloadService.state = 0;
		network(ConnectivityManager.TYPE_WIFI, 0, ""); // Wi-Fi as a phone reports it (Robolectric's subtype name is null)
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				delete(f);
		file.delete();
	}

	/** Runs the main looper while background work finishes, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The next screen the activity started, or null. */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Logs in through the Login screen as the stub's user reader/123456. */
	static void login(boolean remember) {
		Login login = open(Login.class);
		((TextView) login.findViewById(R.id.et_uname)).setText("reader");
		((TextView) login.findViewById(R.id.et_pwd)).setText("123456");
		if (remember)
			click(login, R.id.submitLine);
		click(login, R.id.img_login);
	}

	/** All texts shown under a view, joined by '|'. */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView)
			sb.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	/** Makes the active network a connected one of this type and subtype (TopList reads the subtype name). */
	static void network(int type, int subtype, String subtypeName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
		info.setSubtype(subtype, subtypeName);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	/** Opus opened as topItemListAdapter opens it, once its chapters and comments are in. */
	static Opus opus(String id) {
		Opus o = open(Opus.class, new Intent(RuntimeEnvironment.getApplication(), Opus.class).putExtra("id", id));
		waitFor(() -> o.chapter_lin.getChildCount() > 0 && o.viewFooter.getParent() == null);
		return o;
	}

	/** The local row of comic mid for the user reader (uid 1001). */
	static shangManUserData row(String mid) {
		shangManUserData d = new shangManUserData();
		d.setUid(1001);
		d.setMid(mid);
		return d;
	}
}
