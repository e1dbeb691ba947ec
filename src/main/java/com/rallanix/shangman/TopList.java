/*
 * Shows one of three comic rankings (by clicks, favourites or comments) in a paged list and
 * fetches each page on a background thread. onCreate resizes the layout, picks the page size from
 * the network type, then builds the views and starts the first request through startHandler. Each
 * request is an HttpThread that parses JSON into its own rows list and posts itself to the
 * activity's Handler field. The handler appends those rows to dataArray, which is the list the
 * adapter shows, and advances topListCount. Switching ranking clears dataArray, resets the count
 * and calls startHandler again, while the footer button loads the next page through the same
 * handler.
 */
package com.rallanix.shangman;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopList extends rootActivity{
	ListView topListItem; 
	topItemListAdapter adapter;
	/**
	 * Selects the ranking the server returns and the label built for each row: 1 gives click
	 * counts, 2 favourite counts, and any other value comment counts.
	 */
	int type     = 1;
	/**
	 * run handles only the value 1, and every assignment in this class sets 1.
	 */
	int action   = 1;
	/**
	 * Number of rows already added for the current ranking; each request asks for this many plus
	 * perSize and skips the first topListCount entries of the reply.
	 */
	int topListCount = 0;
	/**
	 * Rows added per page. onCreate sets 10 on a GPRS connection and 20 otherwise, but only on
	 * screens whose height differs from Util.baseHeight; on other screens it keeps 10.
	 */
	int     perSize   = 10;
	ArrayList<topItem> dataArray = new ArrayList<topItem>();
	/**
	 * The most recent request; the handler accepts a result only from this instance.
	 */
	HttpThread thread;
	Handler handler;
	/**
	 * The list footer, kept so the handler can find its button and progress views after each load.
	 */
	View view;
	Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toplist);
		// All resizing, and the page-size choice, happens only when the screen height differs from
		// the base height.
		if(screenHeight!=Util.baseHeight){
			LinearLayout  viewLayout = (LinearLayout)findViewById(R.id.toplist_bg);
			if(screenHeight==960){
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)screenWidth,(int) (690*RatioV));
				viewLayout.setLayoutParams(lp);
			}else{
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)screenWidth,(int) (686*RatioV));
				viewLayout.setLayoutParams(lp);
			}

			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
			// getActiveNetworkInfo returns null when there is no connection, and that case gets
			// the 20-row page.
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if(networkinfo!=null&&networkinfo.getSubtypeName().equals("GPRS"))perSize=10;
			else perSize=20;
			
			if(screenHeight!=Util.baseHeight){
				LinearLayout top_toplist_view = (LinearLayout)findViewById(R.id.top_toplist_background);
				// Header height is 88 scaled by the ratio of the real screen height to the base
				// height.
				android.widget.LinearLayout.LayoutParams lps = new android.widget.LinearLayout.LayoutParams((int)screenWidth, (int)(88*screenHeight/Util.baseHeight));
				top_toplist_view.setLayoutParams(lps);
			} }
		// initialView must run first because it creates the adapter and footer that the handler
		// started by startHandler uses.
		initialView();
		startHandler();
	}

	private void initialView() {  
		//当前页面的一些信息初始化
		topListItem = (ListView)findViewById(R.id.list_Item);
		topListItem.setCacheColorHint(0);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //LayoutInflater从xml布局文件中加载这个布局文件并作为一个视图对象。
		//设置listView的脚布局
		view = inflater.inflate(R.layout.other_listview_footer_more, null, false);

		// The footer starts with the spinner showing and the button hidden, since the first
		// request starts right away.
		final Button footerButton=(Button)view.findViewById(R.id.button);
		footerButton.setVisibility(View.GONE);
		final LinearLayout footerProgressBarLayout = (LinearLayout)view.findViewById(R.id.linearlayout);
		footerProgressBarLayout.setVisibility(View.VISIBLE);
		footerButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				footerButton.setVisibility(View.GONE);
				footerProgressBarLayout.setVisibility(View.VISIBLE);
				// Reads the handler field at click time, so it reports to the handler from the
				// latest startHandler call. It becomes the current thread, whose rows the handler takes.
				thread=new HttpThread(handler);
				thread.doStart();
			}
		});
		topListItem.addFooterView(view);//添加脚布局
		// The adapter shares dataArray, which the handler appends the HTTP thread's rows to before
		// it calls notifyDataSetChanged.
		adapter= new topItemListAdapter(this,dataArray,topListItem,Ratio);
		topListItem.setAdapter(adapter);
		
//	    设置菜单的监听器，主要是布局方面
		OnClickListener imageViewOnClickListener = new menuClickListener(this);
		ImageView boutique_imv_1 = (ImageView) this.findViewById(R.id.boutique_imv_1);
		boutique_imv_1.setOnClickListener(imageViewOnClickListener);
		ImageView boutique_imv_2 = (ImageView) this.findViewById(R.id.boutique_imv_2);
		boutique_imv_2.setOnClickListener(imageViewOnClickListener);
		ImageView boutique_imv_3 = (ImageView) this.findViewById(R.id.boutique_imv_3);
		ImageView boutique_imv_4 = (ImageView) this.findViewById(R.id.boutique_imv_4);
		boutique_imv_4.setOnClickListener(imageViewOnClickListener);
		ImageView boutique_imv_5 = (ImageView) this.findViewById(R.id.boutique_imv_5);
		boutique_imv_5.setOnClickListener(imageViewOnClickListener);
		// Picks icon sets for two screen families: 960 high or 640 wide uses the _540 images, 480
		// high or 320 wide uses the _320 images, and other sizes keep the layout's images.
		if(screenWidth!=Util.baseWidth||screenHeight!=Util.baseHeight){
			if(screenHeight==960||screenWidth==640){
				boutique_imv_1.setBackgroundResource(R.drawable.shangman_boutique_540);
				boutique_imv_2.setBackgroundResource(R.drawable.shangman_newarray_540);
				boutique_imv_3.setBackgroundResource(R.drawable.acomic_bangdan_540);
				boutique_imv_4.setBackgroundResource(R.drawable.shangman_bookrack_540);
				boutique_imv_5.setBackgroundResource(R.drawable.shangman_search_540);
			}else if(screenHeight==480||screenWidth==320){
				boutique_imv_1.setBackgroundResource(R.drawable.shangman_boutique_320);
				boutique_imv_2.setBackgroundResource(R.drawable.shangman_newarray_320);
				boutique_imv_3.setBackgroundResource(R.drawable.acomic_bangdan_320);
				boutique_imv_4.setBackgroundResource(R.drawable.shangman_bookrack_320);
				boutique_imv_5.setBackgroundResource(R.drawable.shangman_search_320);
			}
			bottom_rellayout = (RelativeLayout) this.findViewById(R.id.bookrack_bottombar);
			bottom_linlayout = (LinearLayout) this.findViewById(R.id.bookrack_bottom_linlayout);
			bottomimg = (ImageView) this.findViewById(R.id.bookrack_bottom_bgimg);
			bottomlin1 = (LinearLayout) this.findViewById(R.id.boutique_lin_1);
			bottomlin2 = (LinearLayout) this.findViewById(R.id.boutique_lin_2);
			bottomlin3 = (LinearLayout) this.findViewById(R.id.boutique_lin_3);
			bottomlin4 = (LinearLayout) this.findViewById(R.id.boutique_lin_4);
			bottomlin5 = (LinearLayout) this.findViewById(R.id.boutique_lin_5);
			//底部高度适配
			RelativeLayout.LayoutParams bottomimgll = (RelativeLayout.LayoutParams)bottomimg.getLayoutParams();
			bottomimgll.height = (int) (80 * RatioV);
			RelativeLayout.LayoutParams bottom_linlayoutll = (RelativeLayout.LayoutParams)bottom_linlayout.getLayoutParams();
			bottom_linlayoutll.height = (int) (85 * RatioV);
			RelativeLayout.LayoutParams bottom_rellayoutll = (RelativeLayout.LayoutParams)bottom_rellayout.getLayoutParams();
			bottom_rellayoutll.height = (int) (90 * RatioV);
			// Each of the five bottom cells gets a fifth of the screen width; a screen 720 px wide
			// gives 144 px each.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((int)(screenWidth/5f),LinearLayout.LayoutParams.FILL_PARENT);
			layout.gravity = Gravity.CENTER_HORIZONTAL;
			bottomlin1.setLayoutParams(layout);
			bottomlin2.setLayoutParams(layout);
			bottomlin3.setLayoutParams(layout);
			bottomlin4.setLayoutParams(layout);
			bottomlin5.setLayoutParams(layout);
		}
		final ImageView toplist_pinglun = (ImageView)findViewById(R.id.toplist_pinglun);
		final ImageView toplist_shoucang = (ImageView)findViewById(R.id.toplist_shoucang);

		//评论的监听器，去实现下载评论榜单图漫
		final ImageView toplist_dianji = (ImageView)findViewById(R.id.toplist_dianji);
		// Each tab listener highlights its own image, sets type, clears the shown rows and the
		// count, and restarts from the first page through startHandler; only type and the
		// highlighted image differ between them.
		toplist_pinglun.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				toplist_dianji.setImageResource(R.drawable.acmic_dianji);
				toplist_pinglun.setImageResource(R.drawable.acmic_pinglong_a);
				toplist_shoucang.setImageResource(R.drawable.acmic_shoucang);	
				action= 1;
				type=3;
				footerButton.setVisibility(View.GONE);
				footerProgressBarLayout.setVisibility(View.VISIBLE);
				// removeAll with the list itself empties it, while the same dataArray instance
				// stays shared with the adapter.
				dataArray.removeAll(dataArray);
				topListCount = 0 ;
				startHandler();
			}

		});
	
		//收藏的监听器，去实现下载收藏榜单图漫
		toplist_shoucang.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				toplist_dianji.setImageResource(R.drawable.acmic_dianji);
				toplist_pinglun.setImageResource(R.drawable.acmic_pinglong);
				toplist_shoucang.setImageResource(R.drawable.acmic_shoucang_a);	
				action= 1;
				type=2;
				footerButton.setVisibility(View.GONE);
				footerProgressBarLayout.setVisibility(View.VISIBLE);
				dataArray.removeAll(dataArray);
				topListCount = 0 ;
				startHandler();
			}

		});
		//点击的监听器，去实现下载点击榜单图漫
		toplist_dianji.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				toplist_dianji.setImageResource(R.drawable.acmic_dianji_a);
				toplist_pinglun.setImageResource(R.drawable.acmic_pinglong);
				toplist_shoucang.setImageResource(R.drawable.acmic_shoucang);	
				action= 1;
				type=1;
				footerButton.setVisibility(View.GONE);
				footerProgressBarLayout.setVisibility(View.VISIBLE);
				dataArray.removeAll(dataArray);
				topListCount = 0 ;
				startHandler();
			}

		});
	}
	//网络请求的处理类
	class HttpThread extends Thread{
		/**
		 * Filled on this thread by run and read by the handler on the main thread only after this
		 * thread posts its message.
		 */
		ArrayList<topItem> rows = new ArrayList<topItem>();
		/**
		 * The argument is not stored; run posts to the activity's handler field as it stands when
		 * the reply has been parsed.
		 */
		public HttpThread(Handler hander){
			
		}
		public void doStart(){    
			start();
		}
		public void run(){
			super.run();
			switch(action){
			case 1:
				//向服务器请求数据
				try {
					// Asks for the first topListCount+perSize entries. For example, with 20 rows
					// shown and perSize 20 it requests pagesize=40 and keeps entries 20 to 39.
					String  json = JSONProvider.getJSONData("http://api.comics.example/member/comment_controller/get_top_comic_list/?type="+type+"&pagesize="+(topListCount+perSize));																		
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
					String str = null;  
					// Starting at topListCount skips rows already in dataArray; a reply no longer
					// than topListCount adds nothing.
					for(int i=topListCount;i<jsonArray.length();i++) {
						try {
							JSONObject jsonObject1 = (JSONObject)jsonArray.get(i);
							if(type==1){
								str = "点击:" + jsonObject1.getString("click_num");
							}else if(type==2){
								str = "收藏:" + jsonObject1.getString("collect_num");
							}else{
								// Type 3 and any other value fall here.
								str = "评论:" + jsonObject1.getString("comment_num");
							}
							// Rank text is the absolute position, so entry 20 shows as No 21.
							topItem item = new topItem("http://images.comics.example/"+
									jsonObject1.getString("cover"), jsonObject1.getString("Title"),
    					    		jsonObject1.getString("author"), jsonObject1.getString("cartoon_theme"),str ,
    					    		jsonObject1.getString("id"),"No "+String.valueOf(i+1),null);
							rows.add(item);
						} catch (JSONException e) {
							
							// A malformed entry is logged and skipped, and later entries keep
							// their own index-based rank.
							e.printStackTrace();
						}
					}  
					// The thread itself is the payload, so the handler can tell which request
					// finished.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = this;
					handler.sendMessage(msg);//发送消息
					
				} catch (Exception e) {
					// A network or top-level parse failure is only logged and no message is sent,
					// so the footer keeps its spinner and the button stays hidden.
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private void startHandler()
	{
		// run() never checks the interrupt flag: an earlier request can still finish, and the handler
		// drops its rows.
		if(thread!=null)
			thread.interrupt();
		// A new Handler is created on each call, on the main thread, so handleMessage runs on the
		// UI thread.
		handler = new Handler()  
		{  
			@Override  
			public void handleMessage(Message msg)  
			{  
				switch(msg.what)  
				{  
				case 1:
					if(msg.obj!=thread)
						break;// an earlier ranking's request
					// thread equals msg.obj here, so these are the rows of the request that just
					// finished.
					dataArray.addAll(thread.rows);
					// Advances by perSize even when the reply held fewer rows.
					topListCount+=perSize;

					adapter.notifyDataSetChanged();//通知刷新ListView  

					final Button  footerButton2 = (Button)view.findViewById(R.id.button);
					footerButton2.setVisibility(View.GONE);
					LinearLayout footerProgressBarLayout2 = (LinearLayout)view.findViewById(R.id.linearlayout);
					// After a load the footer offers the button and hides the spinner.
					footerButton2.setVisibility(View.VISIBLE);
					footerProgressBarLayout2.setVisibility(View.GONE);
					// Caps paging. With perSize 20 the count reaches 120 after six loads and the
					// button stays hidden; with 10 it hides after the eleventh load, at 110.
					if(topListCount>100){
						footerButton2.setVisibility(View.GONE);
					}

					break;

				}
			}  


		};
		thread=new HttpThread(handler);
		thread.doStart();
		
	}  
	@Override
	public void onPause (){
		super.onPause();
		
	}
	/**
	 * Bottom-bar views, found only when the screen differs from the base size and used just to set
	 * their sizes.
	 */
	private ImageView bottomimg;
	private LinearLayout bottomlin1;
	private LinearLayout bottomlin2;
	private LinearLayout bottomlin3;
	private LinearLayout bottomlin4;
	private LinearLayout bottomlin5;
	private RelativeLayout bottom_rellayout;
	private LinearLayout bottom_linlayout;
}
