/*
 * Reading-history list for the logged-in user. Rows come from the database by Util.uid, and a tap
 * opens ismRead at the stored chapter and page. Each row shows the name, the page counted from 1,
 * and a cover loaded through FinishImageLoader from the work's detail url; the view tag lets the
 * async callback find the row it belongs to.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallanix.shangman.data.DBbean.shangManUserData;
import com.rallanix.shangman.data.shangManUserDataDaoImpl;

import java.util.ArrayList;
import java.util.List;

//阅读记录，点击一项从记录的页继续阅读
public class Record extends Activity implements OnItemClickListener{
	List<shangManUserData> list = new ArrayList<shangManUserData>();
	FinishImageLoader imageLoader = new FinishImageLoader();
	ListView recordItem;
	String imsi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		TextView emptyText = (TextView)findViewById(R.id.record_empty);
		// With uid 0 the list stays empty, and the empty view keeps the text from its layout.
		if (Util.uid != 0) {
			list = new shangManUserDataDaoImpl(this).getReadRecord(Util.uid);
			emptyText.setText("还没有阅读记录");
		}
		// The subscriber id is used only in the cover urls; a null id is joined into them as the
		// text "null".
		imsi = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		recordItem = (ListView)findViewById(R.id.record_Item);
		recordItem.setEmptyView(emptyText);
		recordItem.setAdapter(new RecordAdapter());
		recordItem.setOnItemClickListener(this);
	}
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		shangManUserData userdata = list.get(arg2);
		Intent intent = new Intent(this, ismRead.class);
		intent.putExtra("id", userdata.getCurchapter());
		intent.putExtra("picpage", userdata.getCurpage());
		intent.putExtra("mid", userdata.getMid());
		// mmid is given the same mid value as mid.
		intent.putExtra("mmid", userdata.getMid());
		startActivity(intent);
	}
	class RecordAdapter extends BaseAdapter{
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return list.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.record_item, null);
			shangManUserData userdata = list.get(position);
			((TextView)convertView.findViewById(R.id.record_name)).setText(userdata.getBname());
			((TextView)convertView.findViewById(R.id.record_page)).setText("读到第"+(userdata.getCurpage()+1)+"页");
			//封面从作品详情取得，与作品页同一地址
			final String url = "http://api.mangaportal.example/comic/comic_controller/get_comic_detail_info/?imsi="+imsi+"&mid="+userdata.getMid();
			ImageView cover = (ImageView)convertView.findViewById(R.id.record_cover);
			// The url tag ties this view to this row. If the view is recycled for another row, its
			// tag changes and findViewWithTag no longer finds it under the old url, so a late
			// image is not put on the wrong row.
			cover.setTag(url);
			Drawable cachedImage = imageLoader.loadDrawable(position, url, new FinishImageLoader.ImageCallback(){
				public void imageLoaded(Drawable imageDrawable, int position) {
					ImageView imageViewByTag = (ImageView)recordItem.findViewWithTag(url);
					if (imageViewByTag != null)
						imageViewByTag.setImageDrawable(imageDrawable);
				}
			});
			// A null result shows the default cover; the callback may replace it later.
			if (cachedImage == null)
				cover.setImageResource(R.drawable.comic_default);
			else
				cover.setImageDrawable(cachedImage);
			return convertView;
		}
	}
}
