package com.migu.sdk.api;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Migu billing SDK (com.migu.sdk.api.MiguSdk) that Jifeis and Opus call to
 * charge for paid chapters. No payment service exists here: pay() always answers 2 (failed,
 * nothing paid). No key, setting, date or property changes that.
 *
 * Only tests may call setTestResult(int): it sets the answer of the next pay() call alone,
 * after which pay() answers 2 again.
 */
public class MiguSdk {
	private static int nextResult = 2;

	/** For tests only: the result code (1 paid, 2 failed, 3 cancelled) of the next pay() call. */
	public static void setTestResult(int code) {
		nextResult = code;
	}

	public static void initializeApp(Activity activity) {
	}

	public static void pay(Context context, String paycode, String billingXml, String a, String b, IPayCallback cb) {
		int code = nextResult;
		nextResult = 2;
		cb.onResult(code, new String[] { paycode }, code == 1 ? "" : "未支付");
	}

	public static void exitApp() {
	}

	public interface IPayCallback {
		void onResult(int resultCode, String[] itemIds, Object obj);
	}
}
