/*
 * Builds AppElementbook cells for one page of BookMark.list. Page Util.shuqiannum covers up to
 * nine entries starting at (page-1)*9, and each cell takes its grid image from Array.gridviewimg
 * by its slot within the page.
 */
package com.rallanix.shangman;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the current bookmark page: nine per page, page Util.shuqiannum (from 1).
 */
public class DataAccessbook {
	public static List<AppElementbook> getApps(Resources res) {
		List<AppElementbook> apps = new ArrayList<AppElementbook>();
		// A null list gives an empty page rather than an error.
		if (BookMark.list == null)
			return apps;
		// Page 2 starts at index 9; with 12 bookmarks the loop yields entries 9 to 11, which is
		// three cells.
		int start = (Util.shuqiannum - 1) * 9;
		for (int i = 0; i < 9 && start + i < BookMark.list.size(); i++) {
			BookMarkEntity entity = BookMark.list.get(start + i);
			AppElementbook app = new AppElementbook();
			app.image = BitmapFactory.decodeResource(res, Array.gridviewimg[i]);
			app.appNameTitle = entity.getTitle();
			app.appNamezhang = entity.getChapter();
			app.appNamedate = entity.getDate();
			apps.add(app);
		}
		return apps;
	}
}
