/*
 * Runs a keyword search whose results fill a comic list, and opens the download manager. onCreate
 * works out the screen ratios and wires the search and download buttons to onClick. It also wires
 * the four bottom tabs to one shared menuClickListener and binds dataArray to a
 * topItemListAdapter. onClick refills dataArray from the server's JSON and then notifies the
 * adapter. The MENU key toggles a bottom popup, chosen by whether Util.uid is 0.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

//搜索界面，也是下载管理的入口
public class Search extends Activity implements OnClickListener{
	/**
	 * Width ratio of this screen to the 480-pixel design width; for example, 720 pixels gives 1.5.
	 * The adapter uses it to size cover images.
	 */
	public float Ratio;
	public float RatioV;
	PopupWindow pop;
	public static Activity theapp;//从作品页下载时打开本界面的作品页
	public static boolean searchFlag;
	EditText search_edit;
	topItemListAdapter adapter;
	/**
	 * Backing list of the adapter. It is cleared and refilled in place, so the adapter keeps the
	 * same reference.
	 */
	ArrayList<topItem> dataArray = new ArrayList<topItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Ratio = (float)dm.widthPixels/Util.baseWidth;
		RatioV = (float)dm.heightPixels/Util.baseHeight;
		setContentView(R.layout.search);
		search_edit = (EditText)findViewById(R.id.search_edit);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.search_download).setOnClickListener(this);
		OnClickListener imageViewOnClickListener = new menuClickListener(this);
		findViewById(R.id.boutique_imv_1).setOnClickListener(imageViewOnClickListener);
		findViewById(R.id.boutique_imv_2).setOnClickListener(imageViewOnClickListener);
		findViewById(R.id.boutique_imv_3).setOnClickListener(imageViewOnClickListener);
		findViewById(R.id.boutique_imv_4).setOnClickListener(imageViewOnClickListener);
		ListView searchItem = (ListView)findViewById(R.id.search_Item);
		adapter = new topItemListAdapter(this, dataArray, searchItem, Ratio);
		searchItem.setAdapter(adapter);
		//作品页选好下载章节后直接进入下载管理
		if ("fromopus".equals(getIntent().getStringExtra("opus")))
			startActivity(new Intent(this, DownloadTable.class));
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			String keyword = search_edit.getText().toString().trim();
			// An empty or all-blank entry only shows a toast; no request is sent.
			if (keyword.equals("")) {
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
				break;
			}
			// Cleared before the request, so a failed request leaves an empty list rather than the
			// old results.
			dataArray.clear();
			try{
				// Encoding as UTF-8 keeps spaces and Chinese characters valid in the query string.
				Boutique.addItems(JSONProvider.getJSONDataFromWeb("http://api.comics.example/comic/comic_controller/search_comic/?keyword="+URLEncoder.encode(keyword, "UTF-8")), dataArray);
			}catch(Exception e){
				// Any failure is only logged, and the list stays empty.
				e.printStackTrace();
			}
			// Runs after both success and failure, so the list view always redraws from dataArray.
			adapter.notifyDataSetChanged();
			break;
		case R.id.search_download:
			startActivity(new Intent(this, DownloadTable.class));
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// A new popup is built when none exists or the last one is no longer showing;
			// otherwise the showing one is closed.
			if (pop == null || !pop.isShowing())
				pop = Util.uid == 0 ? new bottomPopupWindow_Login(this, "search") : new bottomPopupWindow(this, "search");
			else
				pop.dismiss();
			// Returning true consumes MENU, so super.onKeyDown does not handle it as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
