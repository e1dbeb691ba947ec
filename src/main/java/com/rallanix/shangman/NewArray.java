/*
 * Shows a paged comic list fetched as JSON, sorted by one of two orders and filtered by a theme
 * picked in a spinner, above a bottom icon bar sized to the screen. A reset from the spinner or a
 * sort button clears the list and state, sets action to 1 and calls initLoad, which runs a task
 * that fetches page prepage and then, on the UI thread, appends it and messages the handler. The
 * handler switches action to 2 and starts a prefetch task that fills the two slots map1 and map2
 * with the next two pages. Each later tap on the footer's more button takes the matching page from
 * a slot and messages the handler again so the emptied slot is refilled.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//新连载界面
public class NewArray extends rootActivity implements OnItemSelectedListener,OnItemClickListener{
	/**
	 * Set from the launching intent; while true, a full-screen logo image covers the screen until
	 * the first page's items reach the list, after which fullscreen is cleared and the logo
	 * hidden.
	 */
	private static boolean firstLoad = false;
	private static ImageView imgLoad;
	topItemListAdapter adapter;
	Button footerButton;
	ImageView shangjia;
	ImageView gengxin;
	LinearLayout footerProgressBarLayout;//尾部item更多
	View footerView;
	Intent intent;
	MyApplication myApp; //自定义的静态变量保存了一些上下文环境参数
	ListView newArrayItem;//漫画列表
	/**
	 * Sent as the theme query value and built into the slot keys; starts at the first spinner
	 * entry.
	 */
	String type = Util.THEME[0];
	/**
	 * Page last requested; initLoad increments it before building a slot key, and at 10 or more
	 * the more button stays hidden.
	 */
	int prepage = 0;
	/**
	 * 0 is set by the gengxin button and 1 by the shangjia button; sent as the order query value
	 * and part of every slot key.
	 */
	int order = 0;//排序
	/**
	 * Read on the background thread as well, to pick which branch a task runs.
	 */
	private int action = 1;//判断是什么动作1为最初加载，2为异步加载
	/**
	 * Next page the prefetch loop asks for; set to prepage + 1 after a first-page fetch and
	 * advanced by one per filled slot.
	 */
	private int mPrepage = 0;//保存用户保存以后的位置
	private Handler handler;
	private RelativeLayout bottom_rellayout; //底部图标列表
	private LinearLayout bottom_linlayout ;
	private ImageView bottomimg;
	private LinearLayout bottomlin1;
	private LinearLayout bottomlin2 ;
	private LinearLayout bottomlin3 ;
	private LinearLayout bottomlin4 ;
	private LinearLayout bottomlin5 ;
	/**
	 * Base query of the current order and theme with no page number; each task appends the page
	 * itself.
	 */
	private String newArrayUrl;
	/**
	 * Each slot is either empty or holds "data", a list of items, and "type", the key naming the
	 * order, theme and page it holds.
	 */
	private Map<String, Object> map1;
	private Map<String, Object> map2;
	/**
	 * This instance is only ever cancelled, by the handler and by a first-page load. Actual loads
	 * always use newly created tasks.
	 */
	private newArrayAsyncTask newTask = new newArrayAsyncTask();
	/**
	 * Backing list of the adapter; changed only in UI-thread callbacks, each followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<topItem> dataArray = new ArrayList<topItem>();//扩展数组
	public View.OnClickListener imageViewOnClickListener = new menuClickListener(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*判断是否第一次加载界面，显示软件logo*/
		setContentView(R.layout.newarray);
		// Created before initialView, since the sort and spinner listeners it installs clear both
		// maps.
		map1 = new ConcurrentHashMap<String, Object>();//预取任务在后台写入
		map2 = new ConcurrentHashMap<String, Object>();
		Intent intent = this.getIntent();
		firstLoad = intent.getBooleanExtra("firstLoad", false) ;
		// The logo stays up until a page is placed on the list, by onPostExecute or by initLoad's
		// slot path.
		if (firstLoad == true){
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
			          WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			imgLoad = (ImageView)findViewById(R.id.newArryloadImg);
			imgLoad.setVisibility(View.VISIBLE);
		}
		//设置中间部分  
        if( screenHeight != Util.baseHeight){
        	// On screens other than the base height, the centre area takes the full screen width
        	// and 690 or 686 design units scaled by RatioV, and the top bar 88 units scaled by
        	// screen height over base height; e.g. a screen twice the base height gets a 176 px
        	// top bar.
        	LinearLayout viewLayout = (LinearLayout)findViewById(R.id.bg);
   		 	RelativeLayout.LayoutParams lp;
   		 	if (screenHeight == 960f){
   		 	 lp  = new RelativeLayout.LayoutParams(
	      				(int)screenWidth,
	      				(int)(690f*RatioV));
      		 	viewLayout.setLayoutParams(lp);
   		 	}else {
   		 		lp  = new RelativeLayout.LayoutParams(
    	      				(int)screenWidth,
    	      				(int)(686f*RatioV));
       		 	viewLayout.setLayoutParams(lp);
   		 	}
   		 	LinearLayout topBackLayout = (LinearLayout)findViewById(R.id.top_newarray_background);
   		 	LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) topBackLayout.getLayoutParams();
   		 	lps.height = (int) (88f*screenHeight/Util.baseHeight);
   		 	topBackLayout.setLayoutParams(lps);
   		}
		// initialView reads this context back to build the list adapter, so it must be set first.
		myApp = (MyApplication)getApplication();
		myApp.setContext(NewArray.this);
		initialView();
		// Runs on the main thread, so each message replaces the prefetch task from the UI thread;
		// cancelling the old one first makes its loop break before it writes another slot.
		handler = new Handler(){

			@Override//Somthing in UI Thread
			public void handleMessage(Message msg) {
				// With action 2 the new task takes the prefetch branch and initLoad reads from the
				// slots.
				action = 2;
				newTask.cancel(true);
				newTask = new newArrayAsyncTask();
				newTask.execute(newArrayUrl);
			}
		};
	}
	//初始化加载的函数，通过获取不同type以及order，prepage参数获取json
	public void initLoad(){
		/*初始化更多按钮*/
		final Button footerButton = (Button)footerView.findViewById(R.id.button);
		// Locals for the same footer views; the button is hidden and the progress bar shown until
		// a page is placed.
		LinearLayout footerProgressBarLayout = (LinearLayout)footerView.findViewById(R.id.linearlayout);	
		footerButton.setVisibility(View.GONE);
		footerProgressBarLayout.setVisibility(View.VISIBLE);
		// Page being asked for: 1 on the first load after a reset, then 2, 3 and so on per more
		// tap.
		prepage++;
		// Base query with a fixed type value; order is always added and theme only when a specific
		// entry is picked.
		String url = "http://api.comics.example/comic/comic_controller/get_comic_list_with_type/?type=%E6%95%85%E4%BA%8B%E6%BC%AB%E7%94%BB";
		url += "&order="+String.valueOf(this.order);
		// Selecting 全部 sends no theme parameter.
		if (!type.equals("全部"))
			url += "&theme="+this.type;
		this.newArrayUrl = url;
		if (action == 1){
			newTask.cancel(true);// 旧的预取不再写入，也不再触发handler
			// This task fetches page prepage itself; its onPostExecute restarts prefetching
			// through the handler.
			new newArrayAsyncTask().execute(url);
		}else {
			List<topItem> list = new ArrayList<topItem>();
			// The key must match order, theme and page exactly; e.g. order 0, theme X and page 2
			// give order0typeXprepage2, so a slot holding a different page is skipped.
			if (map1.get("type") != null && String.valueOf(map1.get("type")).equals("order"+order+"type"+type+"prepage"+prepage)){
				list = (ArrayList<topItem>)map1.get("data");
				for (int i = 0;i < list.size(); i++){
					dataArray.add(list.get(i));
				}
				// Emptying the slot and then messaging the handler makes the new prefetch task
				// refill only this slot, with page mPrepage.
				map1.clear();
				handler.sendEmptyMessage(1);
			}
			else if(map2.get("type") != null && String.valueOf(map2.get("type")).equals("order"+order+"type"+type+"prepage"+prepage)){
				list = (ArrayList<topItem>)map2.get("data");
				for (int i = 0;i < list.size(); i++){
					dataArray.add(list.get(i));
				}
				map2.clear();
				handler.sendEmptyMessage(1);
			}
			else
				prepage--;// 这一页还没取到：这次点击不翻页
			adapter.notifyDataSetChanged();//刷新列表
			/*如果没有数据刷新，更多按钮则隐藏*/
			footerButton.setVisibility(View.VISIBLE);
			footerProgressBarLayout.setVisibility(View.GONE);	
			// Ten pages is the cap: once prepage reaches 10 the more button stays hidden until a
			// reset sets prepage back to 0.
			if(prepage>=10)	/*如果没有数据刷新，更多按钮则隐藏*/
			{
				footerButton .setVisibility(View.GONE);
			}
			//移除软件logo
			if (firstLoad == true){
				NewArray.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
				imgLoad.setVisibility(View.GONE);
				firstLoad = false;
			}
		}
	}

	/**
	 * Wires the bottom icons to menuClickListener, sizes the bottom bar and icons, builds the list
	 * with its footer and installs the sort and spinner listeners.
	 */
	private void initialView(){
		// 设置图标点击事件
		View.OnClickListener imageViewOnClickListener = new menuClickListener(this);
		ImageView boutique_imv_1 = (ImageView)findViewById(R.id.boutique_imv_1);
		boutique_imv_1.setOnClickListener(imageViewOnClickListener);
		ImageView boutique_imv_2 = (ImageView)findViewById(R.id.boutique_imv_2);
		ImageView boutique_imv_4 = (ImageView)findViewById(R.id.boutique_imv_4);
		boutique_imv_4.setOnClickListener(imageViewOnClickListener);
		ImageView boutique_imv_3 = (ImageView)findViewById(R.id.boutique_imv_3);
		boutique_imv_3.setOnClickListener(imageViewOnClickListener);
		ImageView boutique_imv_5 = (ImageView)findViewById(R.id.boutique_imv_5);
		boutique_imv_5.setOnClickListener(imageViewOnClickListener);
		/*设置底部图标大小*/
		LinearLayout.LayoutParams imgll;
		// Icons are square, 85 design units scaled by RatioV; e.g. RatioV 1.5 gives 127 px after
		// truncation.
		float imgHeight = 85f * RatioV;
		// Only screens whose width differs from the base width get swapped drawables and a resized
		// bar.
		if (screenWidth != Util.baseWidth){
			// 960-high or 540-wide screens use the _540 drawables, 480-high or 320-wide ones the
			// _320 set; any other size keeps the layout's drawables.
			if(screenHeight == 960f || screenWidth == 540f){
				boutique_imv_1.setBackgroundResource(R.drawable.shangman_boutique_540);
				boutique_imv_2.setBackgroundResource(R.drawable.acomic_zuixin_540);
				boutique_imv_3.setBackgroundResource(R.drawable.shangman_toplist_540);
				boutique_imv_4.setBackgroundResource(R.drawable.shangman_bookrack_540);
				boutique_imv_5.setBackgroundResource(R.drawable.shangman_search_540);
				imgll  = new LinearLayout.LayoutParams(
						(int)imgHeight,
						(int)imgHeight);
			}else if(screenHeight == 480f || screenWidth == 320f){
				boutique_imv_1.setBackgroundResource(R.drawable.shangman_boutique_320);
				boutique_imv_2.setBackgroundResource(R.drawable.acomic_zuixin_320);
				boutique_imv_3.setBackgroundResource(R.drawable.shangman_toplist_320);
				boutique_imv_4.setBackgroundResource(R.drawable.shangman_bookrack_320);
				boutique_imv_5.setBackgroundResource(R.drawable.shangman_search_320);
				imgll  = new LinearLayout.LayoutParams(
						(int)imgHeight,
						(int)imgHeight);
			}else{
				imgll  = new LinearLayout.LayoutParams(
						(int)imgHeight,
						(int)imgHeight);
			}
		    bottom_rellayout = (RelativeLayout) findViewById (R.id.bookrack_bottombar);	
			bottom_linlayout = (LinearLayout) findViewById (R.id.bookrack_bottom_linlayout);	
			bottomimg = (ImageView) findViewById (R.id.bookrack_bottom_bgimg);	
			bottomlin1 = (LinearLayout) findViewById (R.id.boutique_lin_1);	
			bottomlin2 = (LinearLayout) findViewById (R.id.boutique_lin_2);	
			bottomlin3 = (LinearLayout) findViewById (R.id.boutique_lin_3);	
			bottomlin4 = (LinearLayout) findViewById (R.id.boutique_lin_4);	
			bottomlin5 = (LinearLayout) findViewById (R.id.boutique_lin_5);							
			RelativeLayout.LayoutParams bottomimgll = (RelativeLayout.LayoutParams)bottomimg.getLayoutParams();
			bottomimgll.height = (int) (80f * RatioV); 		
			RelativeLayout.LayoutParams bottom_linlayoutll = (RelativeLayout.LayoutParams)bottom_linlayout.getLayoutParams();
			bottom_linlayoutll.height = (int) (85f * RatioV); 		
			RelativeLayout.LayoutParams bottom_rellayoutll = (RelativeLayout.LayoutParams)bottom_rellayout.getLayoutParams();
			bottom_rellayoutll.height = (int) (90f * RatioV);	
			// Each of the five cells takes a fifth of the screen width, e.g. 108 px on a 540 px
			// wide screen.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((int)(screenWidth/5),  
		   			LinearLayout.LayoutParams.MATCH_PARENT); 
			layout.gravity = Gravity.CENTER_HORIZONTAL;
			bottomlin1.setLayoutParams(layout);
			bottomlin2.setLayoutParams(layout);
			bottomlin3.setLayoutParams(layout);
			bottomlin4.setLayoutParams(layout);
			bottomlin5.setLayoutParams(layout);
		}
		else {
			imgll  = new LinearLayout.LayoutParams(
					(int)imgHeight,
					(int)imgHeight);
		}
		imgll.gravity = Gravity.CENTER_HORIZONTAL;
		boutique_imv_1.setLayoutParams(imgll);
		boutique_imv_2.setLayoutParams(imgll);
		boutique_imv_3.setLayoutParams(imgll);
		boutique_imv_4.setLayoutParams(imgll);
		boutique_imv_5.setLayoutParams(imgll);
		newArrayItem = (ListView)findViewById(R.id.newarray_Item);
		newArrayItem.setCacheColorHint(0);/*透明*/
		/*获得listview的footerview*/
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added below the list rows; it holds the more button and a
		// progress bar.
		footerView=inflater.inflate(R.layout.other_listview_footer_more, null, false);
		/*初始化更多按钮*/
		final Button footerButton = (Button)footerView.findViewById(R.id.button);
		// Hidden at first so the progress bar shows while the first page loads.
		footerButton.setVisibility(View.GONE);
		footerProgressBarLayout = (LinearLayout)footerView.findViewById(R.id.linearlayout);	
		footerProgressBarLayout.setVisibility(View.VISIBLE);
		/*添加更多按钮监听事件*/
		footerButton.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				footerButton.setVisibility(View.GONE);
				footerProgressBarLayout.setVisibility(View.VISIBLE);
				initLoad();
			}
		});			
		// Added before setAdapter, the order older Android versions require for footer views.
		newArrayItem.addFooterView(footerView);
		// The adapter wraps dataArray itself, so appending to dataArray and calling
		// notifyDataSetChanged updates the list.
		adapter = new topItemListAdapter ((Activity) myApp.getContext(),dataArray,newArrayItem,Ratio);//扩展数组
		newArrayItem.setAdapter (adapter);//Set Adapter
		shangjia = (ImageView)findViewById(R.id.shangjia);
		gengxin = (ImageView)findViewById(R.id.gengxin);
		LinearLayout.LayoutParams buttonll  = new LinearLayout.LayoutParams(
				(int)(151f*RatioV),
				(int)(42f*RatioV));
		shangjia.setLayoutParams(buttonll);
		LinearLayout.LayoutParams buttonlll = new LinearLayout.LayoutParams(
				(int)(151f*RatioV),
				(int)(42f*RatioV));
		// Only gengxin gets a right margin, scaled by Ratio rather than RatioV.
		buttonlll.rightMargin = (int)(15f*Ratio);
		gengxin.setLayoutParams(buttonlll);
		//设置最近更新监听事件
		gengxin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// A tap on the already active sort does nothing; otherwise list, page count and
				// both slots are reset before a fresh page-1 load.
				if (order != 0){
					shangjia.setImageResource(R.drawable.aweibo_zuixinshangjia);
					gengxin.setImageResource(R.drawable.aweibo_zuijingengxin_a);
					/*初始化加载*/
					footerButton.setVisibility(View.GONE);
					footerProgressBarLayout.setVisibility(View.VISIBLE);
		        	// removeAll with the list itself empties it.
		        	dataArray.removeAll(dataArray);
					order = 0;
					prepage = 0;
					action = 1;
					map1.clear();
					map2.clear();
					initLoad();
				}
			}	
		});
		//设置最近上架监听事件
		shangjia.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Same reset as gengxin, with order 1 and the two button images swapped.
				if (order != 1){
					shangjia.setImageResource(R.drawable.aweibo_zuixinshangjia_a);
					gengxin.setImageResource(R.drawable.aweibo_zuijingengxin);
					footerButton.setVisibility(View.GONE);
					footerProgressBarLayout.setVisibility(View.VISIBLE);
		        	dataArray.removeAll(dataArray);
					order = 1;
					prepage = 0;
					action = 1;
					map1.clear();
					map2.clear();
					initLoad();
				}
			}	
		});
		
		Spinner spinner = (Spinner)findViewById(R.id.spinner);
		// Entries come from Util.THEME, so the selected position indexes the same array when
		// setting type.
		SpinnerAdapter spinAdapter = new SpinnerAdapter(this,
				android.R.layout.simple_spinner_item, Util.THEME); 
		spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinAdapter);
		// onCreate never calls initLoad itself; the spinner reports its initial selection through
		// this listener, which starts the first page.
		spinner.setOnItemSelectedListener(this);
	}
	//列表异步加载类
	public class newArrayAsyncTask extends AsyncTask<String,Integer,String>
	{
		ArrayList<topItem> items = new ArrayList<topItem>();// 首页数据，在onPostExecute中加入列表
		@Override//Load Data in background
		protected String doInBackground(String... params) {
			JSONArray jsonObjs;
			String json;
			// action is read when the task runs; the handler sets it to 2 before executing the
			// prefetch task.
			if (action != 1){
				// Fills both look-ahead slots: each pass fetches page mPrepage into whichever map
				// is empty, then advances mPrepage. After page 1 loads, mPrepage is 2, so
				// map1 holds page 2 and map2 holds page 3. A failed fetch still fills its slot
				// with the items read before the exception, possibly none, so the loop ends after
				// at most two passes.
				while (map1.isEmpty() || map2.isEmpty()){
					List<topItem> list = new ArrayList<topItem>();
					try{
						json =  JSONProvider.getJSONData(params[0]+"&prepage="+String.valueOf(mPrepage));
						jsonObjs = new JSONArray(json);
						JSONObject temJsonObj;
						int jsonItemsLength = jsonObjs.length();
						for (int i = 0; i < jsonItemsLength; i++){
								temJsonObj = (JSONObject)jsonObjs.get(i);
								// Each array element needs cover, Title, author, id and Summary; a
								// missing key throws and ends the parse, keeping the items read so
								// far.
								topItem item = new topItem(
										"http://img.comics.example/"+temJsonObj.getString ("cover"),
										temJsonObj.getString ("Title"),
										temJsonObj.getString ("author"),
										null,
										null,
										temJsonObj.getString ("id"),
										null,
										temJsonObj.getString ("Summary"));
								list.add(item);
						}
					}catch(Exception e){
						e.printStackTrace();
					}				
					if (isCancelled())
						break;// 换了主题或排序：这一页作废
					// data goes in before type: initLoad takes a slot once its type matches.
					if (map1.isEmpty()){
						map1.put("data", list);
						map1.put("type", "order"+order+"type"+type+"prepage"+mPrepage);
						mPrepage++;
					}else if (map2.isEmpty()){
						map2.put("data", list);
						map2.put("type", "order"+order+"type"+type+"prepage"+mPrepage);
						mPrepage++;
					}
				}
				return null;
			}else{
				try{
					// First-page branch: fetches page prepage once into items.
					json =  JSONProvider.getJSONData(params[0]+"&prepage="+String.valueOf(prepage));
					jsonObjs = new JSONArray(json);
					JSONObject temJsonObj;
					int jsonItemsLength = jsonObjs.length();
					for (int i = 0; i < jsonItemsLength; i++){
							temJsonObj = (JSONObject)jsonObjs.get(i);
							topItem item = new topItem(
									"http://img.comics.example/"+temJsonObj.getString ("cover"),
									temJsonObj.getString ("Title"),
									temJsonObj.getString ("author"),
									null,
									null,
									temJsonObj.getString ("id"),
									null,
									temJsonObj.getString ("Summary"));
							items.add(item);
					}
				}catch(Exception e){
						// On failure the items parsed before the exception are still appended in
						// onPostExecute.
						e.printStackTrace();
				}
				// The prefetch branch starts at the page after the one just loaded.
				mPrepage = prepage + 1;
			}
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			// Only a first-page task shows results here; prefetched pages are taken from the slots
			// by initLoad.
			if (action == 1){
				dataArray.addAll(items);
				adapter.notifyDataSetChanged();
				final Button footerButton = (Button)footerView.findViewById(R.id.button);
				footerButton.setVisibility(View.GONE);
				LinearLayout footerProgressBarLayout = (LinearLayout)footerView.findViewById(R.id.linearlayout);	
				// The button reappears for the next page unless the 10-page cap is reached.
				footerButton.setVisibility(View.VISIBLE);
				footerProgressBarLayout.setVisibility(View.GONE);	
				if(prepage>=10)	/*如果没有数据刷新，更多按钮则隐藏*/
				{
					footerButton .setVisibility(View.GONE);
				}
				//移除软件logo
				if (firstLoad == true){
					NewArray.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
					imgLoad.setVisibility(View.GONE);
					firstLoad = false;
				}
				// Starts prefetching the following two pages through the handler.
				handler.sendEmptyMessage(1);
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	//Spinner选择事件
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A new theme empties the list and both slots and restarts at page 1 with a fresh
		// first-page load.
		dataArray.removeAll(dataArray);
		if(arg2 == 0){
			type = Util.THEME[arg2];
		}else{
			type = Util.THEME[arg2];
		}
		prepage = 0;
		action = 1;
		map1.clear();
		map2.clear();
		initLoad();
	}
	@Override//Nothing has been selected
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	//下拉列表样式函数
	private class SpinnerAdapter extends ArrayAdapter<String> {
		/**
		 * Kept alongside the superclass's copy so getView can look up a label by position.
		 */
		String[] items = new String[] {};
		Context context;
		public SpinnerAdapter(final Context context,
				final int textViewResourceId, final String[] objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			this.context = context;
		}
		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			// Reuses a recycled view when given, else inflates the platform's simple spinner row,
			// then shows the label in black; the dropdown rows come from the dropdown resource set
			// in initialView.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(android.R.layout.simple_spinner_item, parent,
						false);
			}
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			tv.setText(items[position]);
			tv.setTextColor(Color.BLACK);			
			return v;
		}
	}
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
}
