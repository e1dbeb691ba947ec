/*
 * Home screen that lists boutique comics. The list adapter is built over an empty array, and then
 * an ismAsyncTask loads one comic list from the server: initLoad parses the JSON into a private
 * list, and initEnd appends that list to the adapter's array and hides the logo. The four menu
 * images share one menuClickListener.
 */
package com.rallanix.shangman;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//精品界面，软件首页
public class Boutique extends rootActivity{
	ListView boutiqueItem;//漫画列表
	ImageView imgLoad;//软件logo
	topItemListAdapter adapter;
	/**
	 * The adapter holds this same list, so items appear only after the addAll and
	 * notifyDataSetChanged calls in initEnd.
	 */
	ArrayList<topItem> dataArray = new ArrayList<topItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boutique);
		imgLoad = (ImageView)findViewById(R.id.boutique_loadImg);
		View.OnClickListener imageViewOnClickListener = new menuClickListener(this);
		findViewById(R.id.boutique_imv_2).setOnClickListener(imageViewOnClickListener);
		findViewById(R.id.boutique_imv_3).setOnClickListener(imageViewOnClickListener);
		findViewById(R.id.boutique_imv_4).setOnClickListener(imageViewOnClickListener);
		findViewById(R.id.boutique_imv_5).setOnClickListener(imageViewOnClickListener);
		boutiqueItem = (ListView)findViewById(R.id.boutique_Item);
		// A cache color hint of 0 makes the list draw with a transparent background while it
		// scrolls.
		boutiqueItem.setCacheColorHint(0);
		adapter = new topItemListAdapter(this, dataArray, boutiqueItem, Ratio);
		boutiqueItem.setAdapter(adapter);
		//第一次加载，logo遮住界面，加载完成后移除
		new ismAsyncTask(this, true).execute(new Util.activityLoad(){
			// This list is kept apart from dataArray and merged in initEnd, so the adapter's array
			// changes in that one step only.
			List<topItem> list = new ArrayList<topItem>();
			public void onCancel() {
				finish();
			}
			public void initLoad() {
				try{
					addItems(JSONProvider.getJSONData("http://api.comics.example/comic/comic_controller/get_comic_list_with_type/?type=%E6%95%85%E4%BA%8B%E6%BC%AB%E7%94%BB&order=1&prepage=1"), list);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			public void initEnd() {
				dataArray.addAll(list);
				adapter.notifyDataSetChanged();
				imgLoad.setVisibility(View.GONE);
				ismAsyncTask.pdialog.dismiss();
			}
		});
	}
	//漫画列表json转为列表项，Search也用
	static void addItems(String json, List<topItem> list) throws JSONException{
		// Expects a top-level JSON array. Each object needs cover, Title, author, id and Summary;
		// a missing key makes getString throw JSONException, and the items already added stay in
		// list.
		JSONArray jsonObjs = new JSONArray(json);
		for (int i = 0; i < jsonObjs.length(); i++){
			JSONObject temJsonObj = jsonObjs.getJSONObject(i);
			// cover is a relative path appended to the image host. The three nulls fill topItem
			// fields that this feed does not carry.
			list.add(new topItem(
					"http://img.comics.example/"+temJsonObj.getString("cover"),
					temJsonObj.getString("Title"),
					temJsonObj.getString("author"),
					null,
					null,
					temJsonObj.getString("id"),
					null,
					temJsonObj.getString("Summary")));
		}
	}
}
