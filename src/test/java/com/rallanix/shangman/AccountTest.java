/*
 * Tests login and logout against the stub server. The first test seeds a shelf entry on the
 * server, logs in with remember ticked and checks the uid, the shelf synced into the local table,
 * the uid read back on a restart, cache file names free of the password, name suggestions and
 * logout from the MENU popup. The second test checks that empty and wrong passwords keep Login
 * open and logged out, and that a login without remember is forgotten on restart.
 */
package com.rallanix.shangman;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.TextView;

import com.rallanix.shangman.data.DBbean.shangManUserData;
import com.rallanix.shangman.data.shangManUserDaoImpl;
import com.rallanix.shangman.data.shangManUserDataDaoImpl;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppCase {
	/** A new start of the app: what MyApplication reads back. */
	static int nextStart() {
		// Clearing uid first means the returned value comes only from what onCreate reads back,
		// not from the running session.
		Util.uid = 0;
		((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
		return Util.uid;
	}

	/**
	 * Looks up the local row keyed by uid and comic mid.
	 */
	static boolean collected(int uid, String mid) {
		shangManUserData d = new shangManUserData();
		d.setUid(uid);
		d.setMid(mid);
		return new shangManUserDataDaoImpl(RuntimeEnvironment.getApplication()).isExists(d);
	}

	@Test
	public void loginStoresUserSyncsShelfRemembersAndLogsOut() throws Exception {
		// Puts comic 3 on uid 1001's shelf at the server before login, so the login has a shelf
		// entry to copy down.
		JSONProvider.getJSONDataFromWeb("http://api.x.example/member/member_controller/set_member_bookshelf/?uid=1001&mid=3");
		login(true);
		assertEquals("登录成功", toast());
		assertEquals(1001, Util.uid);
		assertFalse(new shangManUserDaoImpl(RuntimeEnvironment.getApplication()).searchUser("reader"));
		assertTrue(collected(1001, "3"));
		assertEquals(1001, nextStart());
		// the password goes in the request's body: no cached reply is named after it
		for (String f : new File("/sdcard/ShangMan").list())
			assertFalse(f, f.contains("123456"));

		// the name is suggested while typing
		MyCursorAdapter mca = new MyCursorAdapter(RuntimeEnvironment.getApplication(), null, "shangmanuser", "smu_name");
		// The prefix "rea" finds "reader"; "tes" finds nothing.
		Cursor c = mca.runQueryOnBackgroundThread("rea");
		assertTrue(c.moveToFirst());
		assertEquals("reader", mca.convertToString(c));
		assertFalse(mca.runQueryOnBackgroundThread("tes").moveToFirst());
		mca.close();

		// logout from the MENU popup
		Boutique top = open(Boutique.class);
		// MENU sets top.pop to the bottom popup, whose iv9 is the logout item.
		top.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(top.pop instanceof bottomPopupWindow);
		top.pop.getContentView().findViewById(R.id.iv9).performClick();
		assertEquals("退出成功", toast());
		assertEquals(0, Util.uid);
		assertFalse(top.pop.isShowing());
		assertEquals(0, nextStart());
	}

	@Test
	public void refusedLoginsStayAndUnrememberedLoginIsForgotten() {
		Login login = open(Login.class);
		// Empty fields get the same failure toast as a wrong password.
		click(login, R.id.img_login);
		assertEquals("登录失败，请重试", toast());
		((TextView) login.findViewById(R.id.et_uname)).setText("reader");
		((TextView) login.findViewById(R.id.et_pwd)).setText("wrong");
		click(login, R.id.img_login);
		assertEquals("登录失败，请重试", toast());
		assertFalse(login.isFinishing());
		assertEquals(0, Util.uid);
		assertTrue(new shangManUserDaoImpl(login).searchUser("reader"));

		((TextView) login.findViewById(R.id.et_pwd)).setText("123456");
		click(login, R.id.img_login);
		assertTrue(login.isFinishing());
		assertEquals(1001, Util.uid);
		// Without remember, the uid holds for this run but a restart reads back 0.
		assertEquals(0, nextStart());
	}
}
