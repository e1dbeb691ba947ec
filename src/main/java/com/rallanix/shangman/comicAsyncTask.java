/*
 * Downloads the comic page at params[0] in the background through Util.getMHIMG, so it is on disk
 * before it is shown.
 */
package com.rallanix.shangman;

import android.os.AsyncTask;

//预先下载下一页漫画
public class comicAsyncTask extends AsyncTask<String, Integer, String> {
	@Override
	protected String doInBackground(String... params) {
		Util.getMHIMG(params[0]);
		return null;
	}
}
