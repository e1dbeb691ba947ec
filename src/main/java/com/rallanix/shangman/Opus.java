/*
 * Runs the detail screen for one comic: it fetches the comic's details and chapter list, shows the
 * title, author, summary and cover, lays out a grid of chapter buttons four to a row, and loads
 * comments one page at a time. onCreate sizes the views in initialView, then initLoad starts an
 * ismAsyncTask whose initEnd calls getDirectoryArray, setInfo, the cover load and loadPingLun, in
 * that order. onResume reads the local bookshelf database to set the collect button and any saved
 * reading position. onClick handles the reading, collecting, commenting and reload buttons. The
 * download dialog lists chapters, may run the MiguSdk billing flow, and queues the chosen
 * chapters. Several static fields expose the current comic to other screens.
 */
package com.rallanix.shangman;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.migu.sdk.api.MiguSdk;
import com.rallanix.shangman.AsyncImageLoader.ImageCallback;
import com.rallanix.shangman.data.DBbean.shangManDownload;
import com.rallanix.shangman.data.DBbean.shangManUserData;
import com.rallanix.shangman.data.shangManDownloadDaoImpl;
import com.rallanix.shangman.data.shangManUserDataDaoImpl;
import com.rallanix.shangman.weibo.CommentActivity;
import com.rallanix.shangman.weibo.WeiboInfoActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Opus extends rootActivity implements OnClickListener
{
	/**
	 * Comic id, read from the "id" intent extra in onCreate. It is static, so MyDialog and other
	 * screens read it as Opus.id, and each new Opus overwrites it.
	 */
	public static String id;
	/**
	 * Set in setInfo from the detail "Title". It is stored with the bookshelf entry when the comic
	 * is collected.
	 */
	public static String title;
	/**
	 * Filled from the detail JSON in initLoad. The comment-publish URL uses it URL-encoded.
	 */
	public static String author;
	/**
	 * The comic's owner uid from the detail JSON. It is sent as the "uid" parameter when a comment
	 * is published.
	 */
	public static String authorid;
	/**
	 * Comment count, written in setInfo from "comment_num".
	 */
	public static int pinglun_num;
	/**
	 * Full cover URL: the image host joined with the relative "cover" path from the detail JSON.
	 */
	public static String bitmapstr;
	
	/**
	 * Guards the dialog's confirm button against re-entry. It is cleared when a confirm starts and
	 * set back to true when that pass ends.
	 */
	private boolean butflag = true;
	/**
	 * Shared between loads. After initLoad it holds the detail array, and pinglunAsyncTask then
	 * replaces it with the current comment page. jsonObject likewise moves from the detail object
	 * to each comment in turn, so setInfo must run before loadPingLun.
	 */
	JSONArray jsonArray;
	JSONObject jsonObject;
	/**
	 * Chapter list. An index into this array is the tag stored on each chapter cell. MyDialog
	 * replaces it with its own fetch.
	 */
	JSONArray jsonDirectoryArray;
	AsyncImageLoader asyncImageLoader;

	/**
	 * Comment page counter. loadPingLun pre-increments it, so the first request asks for page 1. A
	 * reload resets it to 0.
	 */
	int prepage = 0;
	/**
	 * Chapter titles in server order. The _DX array holds the same titles in reverse order.
	 */
	String[] directoryArrayTitle;
	String directoryArrayTitle_DX[];
	
	LinearLayout footerProgressBarLayout;
	Button footerButton;
	List<Bitmap> pinglunIMGList;
	TextView text1, text2, text3, text4;
	LinearLayout opus_item,zuopinTitlepic, chapter_lin,opus_cover_image,top_part,pinglun_gengduo,pinglunContent,update_directory;
	View viewFooter;
	String firstChapter;
	String url;
	Bitmap bitmap;
	ImageView btn_shoucang, opus_reload,opus_image,startread, download,pinglun_fabiao;
	
	TextView opus_title,opus_author,opus_introduce ,havebuy,num_pinglun,pinglun_show;
	Handler handler;
	ismAsyncTask task;
	private boolean isshoucang;
	/**
	 * Horizontal and vertical scale factors copied from rootActivity in onCreate. They are static
	 * so imgGetter and the dialog classes can use them.
	 */
	private static float Ratio;
	private static float RatioV;
	/**
	 * Number of chapter cells in each grid row.
	 */
	private final int CHAPTERARRAY_NUM = 4;
	private shangManUserData mud;
	private shangManUserDataDaoImpl userdata;
	ScrollView scrollView;
	
	
	/**
	 * Turns img sources in comment HTML into drawables for Html.fromHtml. An emoticon source is
	 * parsed by taking the text between its last 'a' and its last four characters as an index into
	 * Util.images; for example "a12.gif" gives "12", which maps to Util.images[12]. Any other
	 * source is downloaded over HTTP.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter(){
		
		public Drawable getDrawable(String source){
			Drawable drawable=null;
			boolean isbiaoqing = false;
			int width = 0;
			int height = 0;
			try{
				// Any failure here (non-numeric text or an index out of range) drops into the
				// download branch instead.
				String biaoqing_num = source.substring(source.lastIndexOf("a")+1, source.length()-4);
				drawable = getResources().getDrawable(Util.images[Integer.parseInt(biaoqing_num)]);
				isbiaoqing = true;
			}catch(Exception ex ){
				
				try{
					URL url = new URL(source);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.connect();
					InputStream in = connection.getInputStream();
					Bitmap bm = BitmapFactory.decodeStream(in);
					in.close();
					connection.disconnect();
					drawable = new BitmapDrawable(bm);
					width = bm.getWidth();
					height = bm.getHeight();
				}catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			// A remote image wider than 315 px is scaled to 315*Ratio wide with its aspect kept:
			// 630x420 gives bilv 1.5, so at Ratio 1 the bounds are 315x210. A smaller remote image
			// is scaled by Ratio and RatioV separately. Emoticons keep their intrinsic size. 315
			// matches the comment text width that setPinglun sets.
			if ( !isbiaoqing && width > 315 ){
				double bilv = (double)width / (double)height;
				drawable.setBounds(0, 0, (int)(315 * Ratio), (int)(315* Ratio / bilv)); 
				} else if ( !isbiaoqing ){
					drawable.setBounds(0, 0, (int)(width * Ratio), (int)(height * RatioV));
				}else{
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); 
				}
			return drawable;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opus);
		asyncImageLoader = new AsyncImageLoader();
		// DAO for the local bookshelf (collected comics and reading positions) that onResume and
		// the collect button use.
		userdata = new shangManUserDataDaoImpl(this);
		
		//判断屏幕大小
		Ratio = super.Ratio;
		RatioV = super.RatioV;
		
		// Must be set before initialView and initLoad, because the load URLs embed it.
		id = getIntent().getStringExtra("id");		
		
		initialView();
		initLoad();
		download.setOnClickListener(new MyDownload());
		
		// Footer holding only a progress bar, with its button hidden. loadPingLun attaches it to
		// opus_item while a comment page loads, and while it has a parent, loadPingLun treats a
		// page as in flight.
		viewFooter = LayoutInflater.from(this).inflate(R.layout.other_listview_footer_more, null);
		footerButton = (Button) viewFooter.findViewById(R.id.button);
		footerButton.setVisibility(View.GONE);
		footerProgressBarLayout = (LinearLayout) viewFooter.findViewById(R.id.linearlayout);
		footerProgressBarLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs on every return to the screen. When logged in (Util.uid non-zero) it builds the mud key
	 * from the uid and comic id, which the collect button also uses. The button drawable is picked
	 * by screen size: the 540 set when the height is 960 or the width is 540, otherwise the 320
	 * set when the height is 480 or the width is 320, otherwise the 480 set.
	 */
	protected void onResume()
	{
		if(Util.uid!=0){ //已登录
			mud = new shangManUserData();
			mud.setUid(Util.uid);
			mud.setMid(id);
			if ( userdata.isExists(mud ) ){//已经收藏
				isshoucang = true;
				if ( screenHeight != 960f && screenWidth != 540f ){
					if ( screenHeight != 480f && screenWidth != 320f )
						btn_shoucang.setBackgroundResource(R.drawable.acomic_zuopin_collect_480);
					else
						btn_shoucang.setBackgroundResource(R.drawable.acomic_zuopin_collect_320);
				}
				else
					btn_shoucang.setBackgroundResource(R.drawable.acomic_zuopin_collect_540);

				// The saved position is "chapter,page", and "0,0" means no progress. For example,
				// "1234,7" sets cur_chapter to "1234" and cur_page to 7, and the start button
				// shows the continue-reading image.
				String continueread = userdata.GetContinueRead(mud);
				if ( !continueread.equals("0,0")){
					startread.setBackgroundResource(R.drawable.acmic_yuedujixu);
					StringTokenizer stk = new StringTokenizer(continueread,",");
					cur_chapter = stk.nextToken();
					cur_page =	Integer.parseInt( stk.nextToken());
					}
			
			}
		}else{//未登录
			// When logged out, the unselected "_a" drawables and the start-reading image are
			// shown. cur_chapter is left unchanged.
			if ( screenHeight != 960f && screenWidth != 540f ){
				if ( screenHeight != 480f && screenWidth != 320f )
					btn_shoucang.setBackgroundResource(R.drawable.acomic_zuopin_collect_480_a);
				else
					btn_shoucang.setBackgroundResource(R.drawable.acomic_zuopin_collect_320_a);
			}
			else
				btn_shoucang.setBackgroundResource(R.drawable.acomic_zuopin_collect_540_a);
			startread.setBackgroundResource(R.drawable.acmic_yuedukaishi);
			
		}
		
	    super.onResume();
	}
	
	/**
	 * Fetches the comic details and chapter list. The anonymous callback's initLoad does the
	 * network work and records any error in failed, and its initEnd reads that flag before
	 * touching the views.
	 */
	private void initLoad()
	{
		task = (ismAsyncTask) new ismAsyncTask(this).execute(new Util.activityLoad()
				{
					boolean failed = false;
					
					public void onCancel()
					{
						// Cancelling the load closes the screen.
						finish();
					}
					
					
					public void initLoad()
					{
						try
						{
							 // The subscriber IMSI is sent with both requests, together with the
							 // comic id.
							 TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
							 String imsi = tpm.getSubscriberId();
							// The name url is reused here for the response text. The detail
							// response is an array whose first element is the detail object.
							String url = JSONProvider.getJSONData("http://api.mangaportal.example/comic/comic_controller/get_comic_detail_info/?imsi="+imsi+"&mid="+id);
							
							jsonArray=new JSONArray(url);
							jsonObject = (JSONObject) jsonArray.get(0);
							authorid = jsonObject.getString("uid");
							author =  jsonObject.getString("author");
							bitmapstr = "http://img.mangaportal.example/" + jsonObject.getString("cover");
							
							url = JSONProvider.getJSONData("http://api.mangaportal.example/comic/comic_controller/get_comic_chapter_list/?mid="+id+"&imsi="+imsi);
							jsonDirectoryArray = new JSONArray(url);
						}
						catch (Exception e)
						{
							failed = true;
							e.printStackTrace();
						}
					}

					
					public void initEnd()
					{
						// On failure, reloadFlag is cleared so the reload button works again, and
						// no view is changed.
						if (failed) { //作品详情或章节没有取到，可以刷新再试
							reloadFlag = false;
							Toast.makeText(Opus.this, "网络异常，加载失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// getDirectoryArray reads jsonDirectoryArray, and setInfo reads jsonObject
						// before loadPingLun's task replaces it.
						getDirectoryArray();
						setInfo();
						// A drawable returned at once is shown directly below. Otherwise the
						// callback sets the cover when it is called.
						Drawable cachedImage = asyncImageLoader.loadDrawable(bitmapstr, new ImageCallback() {
			                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			                	opus_image.setImageDrawable(imageDrawable);
			                }
			            });
				            if (cachedImage != null) {
				            	opus_image.setImageDrawable(cachedImage);
				            }
	
						loadPingLun();
					}
				});
	}
	
	private void loadPingLun(){
		// An attached footer means the previous page request has not finished, so a repeated tap
		// is ignored.
		if (viewFooter.getParent() != null) //上一页评论还在加载
			return;
		opus_item.addView(viewFooter);
		String url="http://api.mangaportal.example/member/comment_controller/latest_comment_list/?idtype=cartoon";
		url+="&id="+id;
		// Pre-increment: the first call asks for page 1, and the next asks for page 2.
		url+="&prepage="+String.valueOf(++prepage);
		pinglunAsyncTask pTask = new pinglunAsyncTask();
		pTask.execute(url);
	
	}
	
	/**
	 * Fetches one page of comments. When "result" is not "false", it parses "data" into jsonArray
	 * and downloads one avatar per comment in the same order, so index i in pinglunIMGList matches
	 * comment i. A "false" result sets jsonArray to null, so no rows are added.
	 */
	public class pinglunAsyncTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try{
				final String json = JSONProvider.getJSONData(params[0]);
				JSONObject jsonObject2 = new JSONObject(json);
				if(!jsonObject2.getString("result").equals("false")){
					jsonArray = new JSONArray(jsonObject2.getString("data"));				
					pinglunIMGList=new ArrayList<Bitmap>();
					for(int i=0;i<jsonArray.length();i++){
						pinglunIMGList.add(Util.getHTTPIMG(jsonArray.getJSONObject(i).getString("face_url")));
					}
				}else
					jsonArray=null;
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Page 1 (the first load or a reload) clears opus_item completely, removing old
			// comments along with the footer. Later pages remove only the footer and append new
			// rows.
			if(prepage == 1 )
				opus_item.removeAllViews();
			else
				opus_item.removeView(viewFooter);
				
			
			if(jsonArray!=null)
				for(int i=0;i<jsonArray.length();i++){
					try {
						// setPinglun reads the shared jsonObject field rather than a parameter, so
						// it is pointed at comment i first. A comment that throws is skipped.
						jsonObject = (JSONObject) jsonArray.get(i);
						opus_item.addView(setPinglun(i));
						} 
					catch (Exception e) {
						e.printStackTrace();
						}
					}
			
			// On the first load, or after a reload, the collapsed comment summary fades in over
			// one second, but only when the comment count is non-zero. Clearing reloadFlag lets
			// the reload button work again.
			if( !loadFlag ){
				pinglunContent.clearAnimation();
				loadFlag = true;
				if ( pinglunCount != 0 ){
					AlphaAnimation  aa =new AlphaAnimation(0.0f,1.0f);
					aa.setDuration(1000);
					pinglunContent.setAnimation(aa);
					pinglunContent.setVisibility(View.VISIBLE);
					}
			}
			reloadFlag = false;
				

			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	/**
	 * False until the first comment page has been shown. The reload button sets it back to false
	 * so the fade-in runs again.
	 */
	private boolean loadFlag = false;
	/**
	 * Set while a reload is running so that repeated taps are ignored. It is cleared by the
	 * failure path in initEnd and by pinglunAsyncTask.onPostExecute.
	 */
	private boolean reloadFlag = false;
	
	/**
	 * Binds the views and the click listeners. On the base screen size only the button size is
	 * computed. On other sizes the margins, widths and heights are scaled by Ratio and RatioV.
	 */
	private void initialView()
	{
		scrollView = (ScrollView)findViewById( R.id.ScrollView01 );
		top_part = (LinearLayout)findViewById(R.id.opus_toppart_lin);
		download = (ImageView) findViewById(R.id.opus_download_btn);
		opus_reload =  (ImageView) findViewById(R.id.opus_reload);
		opus_reload.setOnClickListener(this);
		btn_shoucang = (ImageView) findViewById(R.id.btn_shoucang);
		btn_shoucang.setOnClickListener(this);
		startread = (ImageView)findViewById(R.id.startread);
		startread.setOnClickListener(this);
		havebuy = (TextView)findViewById(R.id.opus_havebuy);
		havebuy.setVisibility(View.GONE);
		pinglun_fabiao = (ImageView)findViewById(R.id.pinglun_fabiao);
		pinglun_fabiao.setOnClickListener(this);
		opus_title = (TextView)findViewById(R.id.opus_title);
		opus_author = (TextView)findViewById(R.id.opus_author);
		opus_introduce = (TextView)findViewById(R.id.opus_introduce);
		opus_image = (ImageView)findViewById(R.id.opus_image);
		opus_image.setOnClickListener(this);
		opus_item = (LinearLayout)findViewById(R.id.opus_item);
		update_directory = (LinearLayout) findViewById(R.id.update_directory);
		update_directory.setOnClickListener(this);
		pinglun_gengduo = (LinearLayout)findViewById(R.id.pinglun_gengduo);
		zuopinTitlepic = (LinearLayout)findViewById(R.id.zuopinTitlepic);
		opus_cover_image = (LinearLayout)findViewById(R.id.opus_cover_image);
		pinglunContent = (LinearLayout)findViewById(R.id.pinglunContent);
		pinglunContent.setOnClickListener(this);
		chapter_lin = (LinearLayout) findViewById(R.id.opus_chapter_linearlayout);
		opus_author.setOnClickListener(this);
		num_pinglun = (TextView)findViewById(R.id.num_pinglun);
		pinglun_show = (TextView)findViewById(R.id.pinglun_show);
		
		
		// The button height is 85 scaled vertically. The width keeps a 120:96 ratio, so at RatioV
		// 1 it is 106x85. The 320 variant below uses 80:65, which gives 104x85.
		float HEIGH= 85* RatioV; //初始高度
		LayoutParams imgll;

		if ( screenWidth == Util.baseWidth && screenHeight == Util.baseHeight){
	
			imgll = new LayoutParams(  (int)( 120 * HEIGH / 96 ) , (int) HEIGH );
		
		}else{
			int leftm = (int)(25 * Ratio);
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)zuopinTitlepic.getLayoutParams();
			ll.leftMargin =  leftm;
			ll.topMargin = (int)(25 * RatioV);
			
			ll= (LinearLayout.LayoutParams)opus_introduce.getLayoutParams();
			ll.leftMargin =  leftm;
			ll.width = (int)(430 * Ratio);
			RelativeLayout.LayoutParams scrollViewrl = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
			// The scroll area is slightly taller on 960-high screens: 690 instead of 685 before
			// scaling.
			if ( screenHeight == 960f )
				scrollViewrl.height =(int) (690 * super.RatioV);
			else
				scrollViewrl.height =(int) (685 * super.RatioV);
			
			ll= (LinearLayout.LayoutParams)opus_item.getLayoutParams();
			ll.leftMargin =  leftm;
			
			ImageView otherimg = (ImageView)findViewById(R.id.opus_otherimg); 
			RelativeLayout.LayoutParams otherimgrl = (RelativeLayout.LayoutParams)otherimg.getLayoutParams();
			otherimgrl.height =(int) (80 * super.RatioV);
		
			
			RelativeLayout bottomlayout = (RelativeLayout)findViewById(R.id.opus_bottomlayout);
			RelativeLayout.LayoutParams otherimgrl1 = (RelativeLayout.LayoutParams)bottomlayout.getLayoutParams();
			otherimgrl1.height =(int) (90 * super.RatioV);
			
			LinearLayout otherlin = (LinearLayout)findViewById(R.id.opus_otherlinlayout);
			RelativeLayout.LayoutParams otherimgrl2 = (RelativeLayout.LayoutParams)otherlin.getLayoutParams();
			otherimgrl2.height =(int) (85 * super.RatioV);

			
			LinearLayout lin1 = (LinearLayout)findViewById(R.id.opus_lin1);
			LinearLayout lin2 = (LinearLayout)findViewById(R.id.opus_lin2);
			LinearLayout lin3 = (LinearLayout)findViewById(R.id.opus_lin3);
			LinearLayout lin4 = (LinearLayout)findViewById(R.id.opus_lin4);
			
			LinearLayout.LayoutParams ll1 = (LinearLayout.LayoutParams)lin1.getLayoutParams();
			ll1.width = (int)(120 * super.Ratio);
			ll1 = (LinearLayout.LayoutParams)lin2.getLayoutParams();
			ll1.width = (int)(120 * super.Ratio);
			ll1 = (LinearLayout.LayoutParams)lin3.getLayoutParams();
			ll1.width = (int)(120 * super.Ratio);
			ll1 = (LinearLayout.LayoutParams)lin4.getLayoutParams();
			ll1.width = (int)(120 * super.Ratio);
			
			
			pinglun_gengduo.setLayoutParams(new LayoutParams( (int)(455 * Ratio), (int)(100 * Ratio) ) );
			opus_cover_image.setLayoutParams(new LayoutParams( (int)(160 * Ratio), (int)(213 * Ratio) ) );
			opus_image.setLayoutParams(new LayoutParams( (int)(150 * Ratio), (int)(203 * Ratio) ) );
			
			// Same screen-size branches as onResume. The 320 and 540 variants also switch the
			// button drawables to their sized versions.
			if ( screenHeight != 960f && screenWidth != 540f ){
				if ( screenHeight != 480f && screenWidth != 320f ) {
					imgll = new LayoutParams(  (int)( 120 * HEIGH / 96 ) , (int) HEIGH );
				}
				else
				{
					opus_reload.setBackgroundResource(R.drawable.acomic_zuopin_refresh_320_a);
					pinglun_fabiao.setBackgroundResource(R.drawable.acomic_zuopin_pinglun_320_a);
					btn_shoucang.setBackgroundResource(R.drawable.acomic_zuopin_collect_320_a);
					download.setBackgroundResource(R.drawable.shangman_xiazai_320);
					imgll = new LayoutParams(  (int)( 80 * HEIGH / 65 ) , (int) HEIGH );
				}
			}
			else
			{
				opus_reload.setBackgroundResource(R.drawable.acomic_zuopin_refresh_540_a);
				pinglun_fabiao.setBackgroundResource(R.drawable.acomic_zuopin_pinglun_540_a);
				btn_shoucang.setBackgroundResource(R.drawable.acomic_zuopin_collect_540_a);
				download.setBackgroundResource(R.drawable.shangman_xiazai_540);
				imgll = new LayoutParams(  (int)( 120 * HEIGH / 96 ) , (int) HEIGH );
			}
				
			
		}
		// One LayoutParams object is shared by all four toolbar buttons.
		imgll.gravity = Gravity.CENTER_HORIZONTAL;
		
		opus_reload.setLayoutParams(imgll);
		pinglun_fabiao.setLayoutParams(imgll);
		btn_shoucang.setLayoutParams(imgll);
		download.setLayoutParams(imgll);
		
	}
	
	/**
	 * Copies the detail object into the views and fields: firstChapter and lastChapter, the
	 * comment count (into pinglunCount and pinglun_num), the title, the author, and the purchased
	 * label when "havebuy" is 1. A JSON error stops the remaining steps and is only printed.
	 */
	private void setInfo()
	{
		try
		{
			opus_title.setOnClickListener(this);
			firstChapter  = jsonObject.getString("firstChapter");
			lastChapter = jsonObject.getString("lastChapter");
			Log.i("opus", String.valueOf(jsonObject.getInt("comment_num")));
			pinglun_show.setOnClickListener(this);
			pinglunCount =jsonObject.getInt("comment_num");
			num_pinglun.setText(String.valueOf(pinglun_num =jsonObject.getInt("comment_num")));
		    opus_title.setText(title = jsonObject.getString("Title") );
		    opus_author.setText(jsonObject.getString("author"));
		    if ( 1 == jsonObject.getInt("havebuy"))
		    	havebuy.setVisibility(View.VISIBLE);
		   
 		    String Summary = jsonObject.getString("Summary");
 		   
 		    
 		    // A summary made only of spaces, or an empty one, shows the "none" text. For example,
 		    // "   " leaves flag false.
 		    if ( Summary!= null ){
 		    	boolean flag = false;
 		    	for( int i = 0;  i < Summary.length(); ++i){
 		    	if ( !Summary.substring(i,i+1 ).equals(" ") ){
 		    			flag = true;
 		    			break;
 		    	 	}
 		    	} 	
 		    	if(!flag){
 		    		opus_introduce.setText( "内容简介:暂无");
 		    		return;
 		    	}
 		    	opus_introduce.setText(  "内容简介:" + Summary );
 		    	
 		    }else{
 		    	opus_introduce.setText( "内容简介:暂无");
 		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds one comment row: a 50*Ratio avatar from pinglunIMGList.get(i), then a column with a
	 * header (bold name and the time formatted by Util.dateFormat), the HTML message drawn through
	 * imgGetter, and a source line. The caller must first point jsonObject at comment i. JSON
	 * errors propagate to the caller.
	 */
	private LinearLayout setPinglun(int i)throws Exception{
		LinearLayout ll = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(460*Ratio), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);
		
		ImageView imgv = new ImageView(this);
		LinearLayout.LayoutParams lp_img = new LinearLayout.LayoutParams((int)(50*Ratio), (int)(50*Ratio));
		imgv.setImageBitmap(pinglunIMGList.get(i));
		imgv.setLayoutParams(lp_img);
		ll.addView(imgv);
		
		LinearLayout ll_item = new LinearLayout(this);
		LinearLayout.LayoutParams lp_item = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ll_item.setLayoutParams(lp_item);
		ll_item.setOrientation(LinearLayout.VERTICAL);
			
		LinearLayout ll2 = new LinearLayout(this);
		LinearLayout.LayoutParams lp2= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, (int)(30*RatioV));
		ll2.setLayoutParams(lp2);
		ll2.setGravity(Gravity.CENTER_VERTICAL);
		ll2.setBackgroundResource(R.drawable.zuopin_pinglun_top);	
		
		TextView time = new TextView(this);
		time.setText(Util.dateFormat(jsonObject.getInt("dateline")));
		time.setTextSize(12);
		
		TextView user = new TextView(this);
		user.setWidth((int)(230*Ratio));
		user.setText("      "+jsonObject.getString("name"));
		user.setTextColor(Color.BLACK);
		user.setTextSize(10);
		user.setTypeface(null,Typeface.BOLD);
		ll2.addView(user);
		ll2.addView(time);
		ll_item.addView(ll2);
		
		LinearLayout ll3 = new LinearLayout(this);
		LinearLayout.LayoutParams lp3= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ll3.setLayoutParams(lp3);
		ll3.setBackgroundResource(R.drawable.zuopin_pinglun_center);	
		ll3.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView txv_pinlun = new TextView(this);
		txv_pinlun.setWidth((int)(315*Ratio));
		txv_pinlun.setText(Html.fromHtml(jsonObject.getString("message"), imgGetter , null));
		txv_pinlun.setTextColor(Color.BLACK);
		ll3.addView(txv_pinlun);
		ll_item.addView(ll3);

		LinearLayout ll4 = new LinearLayout(this);
		// lp3 is shared by the body and footer strips.
		ll4.setLayoutParams(lp3);
		ll4.setBackgroundResource(R.drawable.zuopin_pinglun_bottom);	
		
		TextView txv_laiyuan = new TextView(this);
		txv_laiyuan.setWidth((int)(315*Ratio));
		// A "source" of 1 labels the comment as from the Android client, and any other value
		// labels it as from the web.
		txv_laiyuan.setText("       "+((jsonObject.getInt("source")==1)?"来自:android客户端":"来自网页"));
		txv_laiyuan.setTextSize(10);
		ll4.addView(txv_laiyuan);
		ll_item.addView(ll4);

		ll.addView(ll_item);
		return ll;
	}
	
	String errer;
	
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch (v.getId())
		{
		// Tapping the cover or the title opens the first chapter. On the first read ever (the
		// "isFirstRead" preference in "shangman", default true), the flag is cleared and
		// TransparentActivity is started with the extras. Later taps go straight to gotoRead.
		// "mid" is passed only for a collected comic, while "mmid" is always passed.
		case R.id.opus_image://跳转到第一话
		case R.id.opus_title:
			
			SharedPreferences sharedPreferences = getSharedPreferences("shangman", Context.MODE_PRIVATE); 
	          boolean isFirstRead = sharedPreferences.getBoolean("isFirstRead", true);
	          if ( isFirstRead )
	          {
	        	  intent.putExtra("id", firstChapter);
		      	  if(isshoucang)
		    		 intent.putExtra("mid", id);
				  intent.putExtra("mmid", id);
				  Editor editor = sharedPreferences.edit();  
				  editor.putBoolean("isFirstRead", false);  
				  editor.commit(); 
				  intent.setClass(this, TransparentActivity.class);
				  this.startActivity(intent);
	          }
	          else
	          {	  
	        	  chapterID  = firstChapter;
	        	  gotoRead();
	          }
	          Util.opus = this;
			break;
		case R.id.startread: //开始阅读或继续阅读	
			// cur_chapter is null when no saved position was loaded, so reading starts at the
			// first chapter. Otherwise it resumes at the saved chapter and page.
			if ( cur_chapter == null ){ //没有收藏时阅读
				chapterID = firstChapter; 
				intent.putExtra("id",firstChapter);
				if(isshoucang)
					intent.putExtra("mid", id);
			}
			else
			{
				chapterID = cur_chapter;
				intent.putExtra("id",cur_chapter);//表示收藏或阅读进度不为０时，跳到阅读界面时阅读。
				intent.putExtra("picpage", cur_page);
				intent.putExtra("mid", id);
			}
			
			// chapterID is still null when the details have not loaded or the comic has no first
			// chapter. In that case only a toast is shown.
			if ( chapterID== null ){
				Toast.makeText(this, "还没有可阅读的，敬请期待！", Toast.LENGTH_SHORT).show();
				 break;
			} 
			intent.putExtra("mmid",id);	
			
	          SharedPreferences sharedPreferences_1 = getSharedPreferences("shangman", Context.MODE_PRIVATE); 
	          boolean isFirstRead1 = sharedPreferences_1.getBoolean("isFirstRead", true);
	          if ( isFirstRead1 )
	          {
				  Editor editor = sharedPreferences_1.edit();  
				  editor.putBoolean("isFirstRead", false);  
				  editor.commit(); 
				  intent.setClass(this, TransparentActivity.class);
				  this.startActivity(intent);
	          }
	          else
	          {	  
	        	  // Request code 1. onActivityResult reads "flush_flag" from the reader's result.
	        	  intent.setClass(this, ismRead.class);
	        	  startActivityForResult(intent, 1);
	          }
	          Util.opus = this;
			
			break;
		case R.id.pinglun_show:
			// type 3 tells HttpThread to do no work. The tap then loads the next comment page.
			type = 3;
			loadPingLun();
			
			break;
		// Expands the comments: it shows the list and the "more" area and fades out the summary.
		// The scroll is posted so it runs after layout, when top_part has a height. With a top
		// part 600 px high, scrollY 0 and RatioV 1, it scrolls by 580.
		case R.id.pinglunContent:
			opus_item.setVisibility(View.VISIBLE);
			pinglun_gengduo.setVisibility(View.VISIBLE);
			
			AlphaAnimation aa =new AlphaAnimation(1.0f,0.0f);
			aa.setDuration(1000);
			pinglunContent.clearAnimation();
			pinglunContent.setAnimation(aa);
			pinglunContent.setVisibility(View.GONE);
			scrollView.post(new Runnable(){
				
				public void run()
				{
					scrollView.scrollBy(0, top_part.getHeight()-scrollView.getScrollY()- (int)(20 * RatioV));

				}
			});
			
			break;
		case R.id.opus_reload:
			// Resets the comment paging and clears the chapter grid, because getDirectoryArray
			// appends rows, and then reloads everything.
			if ( !reloadFlag ){
				reloadFlag = true;
				prepage = 0;	
				chapter_lin.removeAllViews();
				pinglunContent.setVisibility(View.GONE);
				loadFlag = false;
				initLoad();
			}
			break;
		case R.id.pinglun_fabiao:
			// Util.isSend false means comments are being sent too often, so only a toast is shown.
			if(!Util.isSend){
				Toast.makeText(Opus.this, "请勿频繁发布", 3000).show();
				break;
			}
			if(Util.uid!=0){
				try {
					// The "uid" parameter carries the comic owner's id and "authorid" carries the
					// current user's id. The URL ends with an empty "message=" and is handed to
					// CommentActivity.
					url=
						"http://api.mangaportal.example/member/comment_controller/publish_comment_apply?"
						+"uid="+authorid
						+"&id="+id
						+"&idtype=cartoon"
						+"&authorid=" + Util.uid 
						+"&author="+ URLEncoder.encode(author,"UTF-8")
						+"&source=1"
						+"&message=";
							
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				WeiboInfoActivity.type = 4;
				Intent ocintent = new Intent(this, CommentActivity.class);
				ocintent.putExtra("opusurl",url);
				startActivity(ocintent);		
					
			}else{ 
				// A logged-out user is sent to Login.
				intent.setClass(this, Login.class);
				startActivity(intent);
			}
			
			break;
		case R.id.btn_shoucang: //收藏
			// Collecting works only when logged in and not yet collected. Collecting an already
			// collected comic does nothing. mud was built in onResume under the same logged-in
			// check.
			if ( ( Util.uid != 0 &&  !isshoucang )) {//未收藏
				// The local limit is 30 collected comics per user, counted by userDataCount.
				if( userdata.userDataCount(mud) >=  30 ) {
					Toast.makeText( Opus.this,"已经收藏了30部漫画，不能再收藏了。", 2000).show() ;
					break ;
				}
				String msg= null;
				url = "http://api.mangaportal.example/member/member_controller/set_member_bookshelf/?uid="+Util.uid+"&mid="+id ;
				try
				{
					 final String json = JSONProvider.getJSONData(url,"");
					 JSONObject jsonC = new JSONObject(json);
					  msg = jsonC.getString("data");

				}catch(Exception ex){
					ex.printStackTrace();
					Toast.makeText( Opus.this, "网络异常，收藏失败", 2000).show() ;
					break;
				}
				Toast.makeText( Opus.this, msg, 2000).show() ;
				mud.setBname(title);
				userdata.AddUserData(mud);
				isshoucang = true;
				
				// A newly collected comic gets a reading position at its first chapter, page 0, so
				// the start button opens that chapter.
				cur_chapter = firstChapter;
				cur_page = 0;
				if ( screenHeight != 960f && screenWidth != 540f ){
					if ( screenHeight != 480f && screenWidth != 320f )
						btn_shoucang.setBackgroundResource(R.drawable.acomic_zuopin_collect_480);
					else
						btn_shoucang.setBackgroundResource(R.drawable.acomic_zuopin_collect_320);
				}
				else
					btn_shoucang.setBackgroundResource(R.drawable.acomic_zuopin_collect_540);
				
			}else if ( Util.uid == 0  ) {//未登录
				intent.setClass(this, Login.class);
				startActivity(intent);
			}
			
			break;
		case R.id.update_directory:
			intent.setClass(this, Directory.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		}

	}	
	
	/**
	 * Opens the reader at chapterID, which the caller must set first. Request code 1 brings the
	 * result back to onActivityResult.
	 */
	public void gotoRead()
	{
		 Intent intent = new Intent(this, ismRead.class);
		  intent.putExtra("id",chapterID); //表示收藏或阅读进度不为０时，跳到阅读界面时阅读。
		  if(isshoucang)
			  intent.putExtra("mid", id);
		  intent.putExtra("mmid", id);
		  Util.opus = this;
		  startActivityForResult(intent, 1 );
	}

	/**
	 * Set to 3 by the comment button, and read and reset by HttpThread.
	 */
	int type = 0;
	class MyDownload implements OnClickListener
	{
		public void onClick(View view)
		{
			Dialog md = new MyDialog(Opus.this, R.style.MyDialog);
			md.show();
		}
	}
	
	/**
	 * Returns true only when external storage reports MEDIA_MOUNTED. A read-only mount counts as
	 * absent.
	 */
	private boolean hasSDcard()
	{
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Chapter picker for downloading. Each bookList entry holds title, bname, size, id and a
	 * selection flag of 0 or 1. Chapters at an index below shoufei_num show the free marker, and
	 * only selections at or above it trigger the billing check.
	 */
	class MyDialog extends Dialog
	{
		private ListView dialoglist;
		ImageButton choosebtn;
		MyDialogAdapter mda;
		List<Map<String, Object>> bookList = new ArrayList<Map<String, Object>>();
		boolean flag = false;
		private int shoufei_num=0;
		public MyDialog(Context context, int theme)
		{
			super(context, theme);
		}
		
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.opus_dialog);
			dialoglist = (ListView) findViewById(R.id.opus_dialog_listview);
			
			try
			{
				 // Fetches the chapter list again without the IMSI and replaces the outer
				 // jsonDirectoryArray. After that, chapter-grid taps index into this array. On
				 // failure, bookList keeps only the entries added before the error.
				 String url = JSONProvider.getJSONData("http://api.mangaportal.example/comic/comic_controller/get_comic_chapter_list/?mid="+Opus.id);
				 jsonDirectoryArray = new JSONArray(url);
				 // The free-chapter count is read from the first element only and applies to the
				 // whole list.
				 shoufei_num=jsonDirectoryArray.getJSONObject(0).getInt("shoufei_num");
				for (int i = 0; i < jsonDirectoryArray.length(); i++)
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", jsonDirectoryArray.getJSONObject(i).getString("Title"));
					map.put("bname",jsonDirectoryArray.getJSONObject(i).getString("ctitle"));
					map.put("size", jsonDirectoryArray.getJSONObject(i).getInt("total_page"));
					map.put("flag", 0);	 
					map.put("id", jsonDirectoryArray.getJSONObject(i).getInt("id"));
					bookList.add(map);
				}
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			ImageButton enterbtn = (ImageButton) findViewById(R.id.opus_dialog_enterbtn);
			ImageButton exbtn = (ImageButton) findViewById(R.id.opus_dialog_exitbtn);
			choosebtn = (ImageButton) findViewById(R.id.opus_dialog_chooseallbtn);
			
			// Rescales the dialog only when the screen is not at the base ratio.
			if ( Ratio != 1.0f || RatioV != 1.0f  )
			{
				
				RelativeLayout relative = (RelativeLayout)findViewById(R.id.opus_dialog_relative);
				relative.setLayoutParams(new RelativeLayout.LayoutParams((int)(468* Ratio),(int)(708*RatioV)) );
				
				RelativeLayout dialogimg = (RelativeLayout)findViewById(R.id.opus_dialog_img);
				dialogimg.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,(int)(50*RatioV)) );
				
				RelativeLayout.LayoutParams dialoglistviewLP=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				dialoglistviewLP.addRule(RelativeLayout.BELOW, R.id.opus_dialog_img);
				dialoglistviewLP.addRule(RelativeLayout.ABOVE, R.id.opus_dialog_linear);
				dialoglist.setLayoutParams(dialoglistviewLP);
				
				RelativeLayout.LayoutParams linearLP=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				linearLP.bottomMargin=(int) (20 * RatioV);
				linearLP.topMargin=(int) (15 * RatioV);
				linearLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				LinearLayout linear=(LinearLayout) findViewById(R.id.opus_dialog_linear);
				linear.setWeightSum(3);
				linear.setLayoutParams(linearLP);
				
				LinearLayout.LayoutParams imgLP1=new LinearLayout.LayoutParams((int) (40 * Ratio), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				imgLP1.weight=1;
				imgLP1.leftMargin=(int) (27 * Ratio);
				imgLP1.rightMargin=(int) (13 * Ratio);
				
				LinearLayout.LayoutParams imgLP2=new LinearLayout.LayoutParams((int) (40 * Ratio), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				imgLP2.weight=1;
				imgLP2.leftMargin=(int) (14 * Ratio);
				imgLP2.rightMargin=(int) (13 * Ratio);
				
				LinearLayout.LayoutParams imgLP3=new LinearLayout.LayoutParams((int) (40 * Ratio), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				imgLP3.weight=1;
				imgLP3.leftMargin=(int) (14 * Ratio);
				imgLP3.rightMargin=(int) (27 * Ratio);
				
				choosebtn.setLayoutParams(imgLP1);
				enterbtn.setLayoutParams(imgLP2);
				exbtn.setLayoutParams(imgLP3);
			}
			mda = new MyDialogAdapter();
			
			dialoglist.setAdapter(mda);
			
			dialoglist.setOnItemClickListener(new OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3)
				{
					// A tap on a row toggles that chapter's selection flag between 0 and 1.
					if (Integer.parseInt(bookList.get(arg2).get("flag").toString()) == 0)
					{
						bookList.get(arg2).put("flag", 1);
					}
					else
					{
						bookList.get(arg2).put("flag", 0);
					}
					mda.notifyDataSetChanged();
				}
			});
			
			choosebtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Select-all toggles: every flag is set to 1, or every flag is set back to 0,
					// and the button image follows.
					if (flag){
						flag = false;
						for (int i = 0; i < bookList.size(); i++)
						{
							bookList.get(i).put("flag", 0);
						}
						choosebtn.setBackgroundResource(R.drawable.reddownload_choose);
					}else{
						flag = true;
						for (int i = 0; i < bookList.size(); i++)
						{
							bookList.get(i).put("flag", 1);
						}
					
						choosebtn.setBackgroundResource(R.drawable.reddownload_forcechoose);
					}
					mda.notifyDataSetChanged();
				}
			});
			
			exbtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					// Calls MiguSdk.exitApp and then dismisses the dialog.
					MiguSdk.exitApp();
					cancel();
				}
			});

			enterbtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Processes the confirm button. The first pass deselects any selected chapter
					// that the download database already holds and records that in sameFlag. Any
					// remaining selection at an index of shoufei_num or above marks that billing
					// is needed.
					if(butflag) {
						butflag = false;
						boolean isjifei =false;
						boolean choose_shoufei = false;
						String jifei_log="";
						
						shangManDownloadDaoImpl smdd = new shangManDownloadDaoImpl(Opus.this);
						boolean sameFlag = false;
						
						for (int i = 0; i < bookList.size(); i++){
							if ( Integer.parseInt(bookList.get(i).get("flag").toString()) == 1)
							{
								if ( smdd.searchEntity((Integer)(bookList.get(i).get("id")))){
									sameFlag = true;
									bookList.get(i).put("flag", 0);
								}else if( i>=shoufei_num)
									choose_shoufei=true;
							}
							
						}
						if(choose_shoufei) {
					        TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
						    final String imsi = tpm.getSubscriberId();
						    try {
								String jifeiUrl = JSONProvider.getJSONDataFromWeb("http://api.mangaportal.example/comic/jifei/get_check/?from=2&mid="+id	+"&imsi="+imsi);
								JSONObject j_object = new JSONObject(jifeiUrl);
								 jifei_log = j_object.getString("code");
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							// Codes "1" and "2" skip payment. Any other result, including "" after
							// a failed request, starts the MiguSdk payment, and no downloads are
							// queued in this click.
							if(!jifei_log.equals("2")&&!jifei_log.equals("1")){
							isjifei=true;
							MiguSdk.initializeApp(Opus.this);  
					        
							final MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback()
					        {
					          public void onResult(int resultCode, String[] itemIds, Object ogj)
					          {
					            String result = "";
					            // Code 1 is a successful purchase, which is logged to the server's
					            // set_log endpoint. Code 2 is a failure shown with the SDK's
					            // object. Code 3 and any other code are reported as cancelled.
					            switch (resultCode)
					            {
					            case 1:
					              result = "购买成功";
					              String jifeiUrl = "http://api.mangaportal.example/comic/jifei/set_log/?from=2&mid="+id	+"&imsi="+imsi+"&paycode=YOUR_PAYCODE&tradeid=&cid=";
						  			String result_code = "";
						  			try {
										String json = JSONProvider.getJSONDataFromWeb(jifeiUrl);
										JSONObject object = new JSONObject(json);
										result_code = object.getString("code");
									} catch (Exception e) {
										e.printStackTrace();
									}
				              		if(result_code.equals("1")){
				              			
				              		}
					              break;
					            case 2:
					              result = "购买失败！" + ogj;
					              break;
					            case 3:
					              result = "购买取消！";
					              break;
					            default:
					            	result = "购买取消！";
					            }
					            if(!result.equals(""))
					            Toast.makeText(Opus.this, result, 1).show();
					          }
					        };
					        MiguSdk.pay(Opus.this, "YOUR_PAYCODE", "assets/billing.xml", "", "SSSddddewwss", payCallback);
							}
					    }
					    
					    // When no billing is needed and storage is mounted, each chapter still
					    // selected becomes a "wait" download with zero progress and is saved to
					    // the database. It is also appended to DownloadService.list, but only when
					    // that list already has entries.
					    if(!isjifei){
							shangManDownload smd;
							if (hasSDcard())
							{
								boolean flag = false;
								for (int i = 0; i < bookList.size(); i++)
								{
									if (Integer.parseInt(bookList.get(i).get("flag").toString()) == 1)
									{
										flag =true;
										smd= new shangManDownload();
										smd.setBname(String.valueOf(bookList.get(i).get("bname")));
										smd.setCid((Integer)(bookList.get(i).get("id")));
										smd.setCname(String.valueOf(bookList.get(i).get("title")));
										// Assumes the comic id is numeric. Otherwise parseInt
										// throws.
										smd.setMid(Integer.parseInt(id));
										smd.setSize((Integer)(bookList.get(i).get("size")));
										smd.setComepletesize(0);
										smd.setComepletetime(0);
										smd.setState("wait");
										smd.setUrl("");		
										smdd.addDownload(smd);
										if(DownloadService.list!=null&&DownloadService.list.size()>0)
										DownloadService.list.add(smd);
									}	
								}
								
								// If anything was queued, the dialog closes and Search opens with
								// "opus"="fromopus". Otherwise a toast tells whether every
								// selection was a duplicate or nothing was selected, and the list
								// is refreshed to show the cleared boxes.
								if(flag){
									if(sameFlag)
										Toast.makeText(Opus.this, "部分章节已存在于下载列表中或已下载完成", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(Opus.this, Search.class);
									intent.putExtra("opus", "fromopus");
									cancel();
									startActivity(intent);

									Search.theapp = Opus.this;
									Search.searchFlag=true;
									}
								else
								{
									if(sameFlag)
										Toast.makeText(Opus.this, "所选章节已存在于下载列表中或已下载完成", Toast.LENGTH_SHORT).show();
									else
										Toast.makeText(Opus.this, "您没有选中任何章节", Toast.LENGTH_SHORT).show();
									mda.notifyDataSetChanged();
								}
							}
							else
							{
								Toast.makeText(Opus.this,"请插入sd卡并重试。", Toast.LENGTH_SHORT).show();
							}
					    }
					    
					    // Re-enables the confirm button at the end of the pass.
					    butflag= true;
					}
				}
			});
		}
		class MyDialogAdapter extends BaseAdapter
		{
			LayoutInflater inf = LayoutInflater.from(Opus.this);
			RelativeLayout.LayoutParams checkboxLP,textLP;
			
			/**
			 * The scaled LayoutParams are built once, only off the base ratio, and are shared by
			 * every row.
			 */
			public MyDialogAdapter(){
				if ( Ratio != 1.0f || RatioV != 1.0f  ){
					checkboxLP = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					checkboxLP.addRule(RelativeLayout.CENTER_VERTICAL);
					checkboxLP.setMargins((int)(10*Ratio), (int)(10*Ratio), (int)(10*Ratio), (int)(10*Ratio));
					textLP = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					textLP.addRule(RelativeLayout.CENTER_VERTICAL);
					textLP.leftMargin=(int) (5*Ratio);
					textLP.addRule(RelativeLayout.RIGHT_OF, R.id.opus_dialog_listitem_checkbox);
				}
			}
			
			public int getCount()
			{
				return bookList.size();
			}
			
			public Object getItem(int position)
			{
				return String.valueOf(bookList.get(position).get("title"));
			}
			
			public long getItemId(int position)
			{
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A fresh holder is made on each call. For a recycled view it is replaced by the
				// holder stored in the view's tag.
				MyDialogView mdv = new MyDialogView();
				if (convertView != null)
				{
					mdv = (MyDialogView) convertView.getTag();
				}
				else
				{
					convertView = inf.inflate(R.layout.opus_dialog_listitem, null);
					mdv.text = (TextView) convertView.findViewById(R.id.opus_dialog_listitem_text);
					mdv.box = (CheckBox) convertView.findViewById(R.id.opus_dialog_listitem_checkbox);
					convertView.setTag(mdv);
				}
				
				if ( Ratio != 1.0f || RatioV != 1.0f  )
				{
					mdv.box.setLayoutParams(checkboxLP);
					mdv.text.setLayoutParams(textLP);
				}
				mdv.text.setText(String.valueOf(bookList.get(position).get("title")));
				ImageView imgv = (ImageView)convertView.findViewById(R.id.free_img);
				if(position>=shoufei_num){
					imgv.setVisibility(View.GONE);
					
				}else{
					// recycled rows may have had the free marker hidden
					imgv.setVisibility(View.VISIBLE);
				}

				// The flags are always stored as Integer 0 or 1, so the cast holds.
				if ((Integer)(bookList.get(position).get("flag")) == 0)
					mdv.box.setChecked(false);
				else
					mdv.box.setChecked(true);
				
				return convertView;
			}
			
			class MyDialogView
			{
				CheckBox box;
				TextView text;
			}
		}
	}
	
	/**
	 * Saved reading position, set in onResume or when the comic is collected. A null value means
	 * reading starts at the first chapter.
	 */
	private String cur_chapter ;
	private int cur_page ;
	/**
	 * Comment count from setInfo. A value of 0 keeps the summary hidden after the first load.
	 */
	private int pinglunCount=0;
	String chapterID;
	String chapterID_dx; 
	String lastChapter;
	
	//章节目录动态数组
	public void getDirectoryArray()
	{
		// Builds the chapter grid. The "dzsf_flag" and "shoufei_num" values are read from the
		// first chapter and apply to all chapters. An empty list or a JSON error is logged and
		// leaves the grid empty.
		try
		{
			int dzsf_flag = jsonDirectoryArray.getJSONObject(0).getInt("dzsf_flag");
			int sj_num  = jsonDirectoryArray.getJSONObject(0).getInt("shoufei_num");
			directoryArrayTitle = new String[jsonDirectoryArray.length()];
			directoryArrayTitle_DX = new String[jsonDirectoryArray.length()];
			for (int i = 0; i < jsonDirectoryArray.length(); i++)
			{
				directoryArrayTitle[i] = jsonDirectoryArray.getJSONObject(i).getString("Title");
				// Fills the reversed array from the end: with 5 titles, index 0 goes to slot 4.
				directoryArrayTitle_DX[jsonDirectoryArray.length()-1-i] = jsonDirectoryArray.getJSONObject(i).getString("Title");

			}
			
			int rows = 0, col = 0;
			
			// rows is the ceiling of the count over 4. For example, 10 chapters give 2 with a
			// remainder of 2, so 3 rows.
			if ( (directoryArrayTitle.length%CHAPTERARRAY_NUM) == 0)
				rows = directoryArrayTitle.length / CHAPTERARRAY_NUM;
			else
				rows = directoryArrayTitle.length / CHAPTERARRAY_NUM + 1;
			
			LayoutInflater inf = LayoutInflater.from(this);
			
			// Cell k of row i stands for chapter index i*4+k, and that index is stored as its tag.
			// col counts the cells filled so far, so the label shows a 1-based number. With 10
			// chapters, row 2 labels cells 8 and 9 as 第9章 and 第10章 and leaves the last two cells
			// without a tag or listener.
			for (int i = 0; i <rows ; i++)
			{
				 
					View rewview = inf.inflate(R.layout.opus_chapter_item, null);
				
					text1 =  (TextView)rewview.findViewById(R.id.opus_chapter_item_text1);
				
					if ((i* CHAPTERARRAY_NUM + 0) < directoryArrayTitle.length)
					{
						text1.setTag(i* CHAPTERARRAY_NUM + 0);
						text1.setOnClickListener(chapterClick);
						 // The text is grayed when the comic uses this flag and the chapter's
						 // "have_buy" is 1. A chapter below the free count gets the free
						 // background.
						 if ( dzsf_flag==1 && jsonDirectoryArray.getJSONObject(i * CHAPTERARRAY_NUM + 0).getInt("have_buy")==1 ) 
							 text1.setTextColor(Color.GRAY);
						 
						 if ((i* CHAPTERARRAY_NUM + 0) < sj_num){
								text1.setBackgroundResource(R.drawable.jifei_free_list);
						 }
						col++;
						text1.setText("第" + (i* CHAPTERARRAY_NUM + col) + "章");
					}
					
					
					text2 =  (TextView)rewview.findViewById(R.id.opus_chapter_item_text2);
					
					if ((i* CHAPTERARRAY_NUM + col) < directoryArrayTitle.length)
					{
						text2.setTag(i* CHAPTERARRAY_NUM + col);
						text2.setOnClickListener(chapterClick);
						 if ( dzsf_flag==1 && jsonDirectoryArray.getJSONObject((i* CHAPTERARRAY_NUM + col)).getInt("have_buy")==1 )
							 text2.setTextColor(Color.GRAY);
						 if ((i* CHAPTERARRAY_NUM + col) < sj_num){
								text2.setBackgroundResource(R.drawable.jifei_free_list);
						 }
						++col;
						text2.setText("第" + (i* CHAPTERARRAY_NUM + col) + "章");
					}
						
						text3 = (TextView) rewview.findViewById(R.id.opus_chapter_item_text3);
						if ((i * CHAPTERARRAY_NUM + col) < directoryArrayTitle.length)
						{
							text3.setTag(i * CHAPTERARRAY_NUM + col);
							text3.setOnClickListener(chapterClick);
							 if ( dzsf_flag==1 && jsonDirectoryArray.getJSONObject((i* CHAPTERARRAY_NUM + col)).getInt("have_buy")==1 )		 
								 text3.setTextColor(Color.GRAY);
							 if ((i* CHAPTERARRAY_NUM + col) < sj_num){
									text3.setBackgroundResource(R.drawable.jifei_free_list);
							 }
							++col;
							text3.setText("第" + (i * CHAPTERARRAY_NUM + col) + "章");
						}
						
						text4 = (TextView) rewview.findViewById(R.id.opus_chapter_item_text4);
						if ((i * CHAPTERARRAY_NUM + col) < directoryArrayTitle.length)
						{
							text4.setTag(i * CHAPTERARRAY_NUM + col);
							text4.setOnClickListener(chapterClick);
							 if ( dzsf_flag==1 && jsonDirectoryArray.getJSONObject((i* CHAPTERARRAY_NUM + col)).getInt("have_buy")==1 )
								 text4.setTextColor(Color.GRAY);
							 if ((i* CHAPTERARRAY_NUM + col) < sj_num){
									text4.setBackgroundResource(R.drawable.jifei_free_list);
							 }
							++col;
							text4.setText("第" + (i * CHAPTERARRAY_NUM + col) + "章");
						}
						
						if ( !(screenHeight == Util.baseHeight && screenWidth == Util.baseWidth )){
							LinearLayout.LayoutParams itemll = (LinearLayout.LayoutParams)text1.getLayoutParams();
							itemll.width = (int)(super.Ratio * 120);
			
							itemll = (LinearLayout.LayoutParams)text2.getLayoutParams();
							itemll.width = (int)(super.Ratio * 120);
							
							itemll = (LinearLayout.LayoutParams)text3.getLayoutParams();
							itemll.width = (int)(super.Ratio * 120);
							
							itemll = (LinearLayout.LayoutParams)text4.getLayoutParams();
							itemll.width = (int)(super.Ratio * 120);
						}
						
					chapter_lin.addView(rewview);
					// Reset for the next row, because the cell indexes are computed from i*4+col.
					col = 0;
				}
			}
		catch (Exception e)
		{
			Log.e("opus", "chapter_list error:" + e.getMessage());
		}
	}
	
	/**
	 * Maps a tapped cell's tag index to the chapter id in jsonDirectoryArray. It remembers the
	 * cell so onActivityResult can gray it, then opens the reader. On a JSON error, chapterID
	 * keeps its previous value.
	 */
	private OnClickListener chapterClick = new OnClickListener(){

		
		public void onClick(View v)
		{
			try
			{
				chapterID = jsonDirectoryArray.getJSONObject((Integer) (v.getTag())).getString("id");
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			chapterText = (TextView)v;
			gotoRead();
		}
		
	};
	
	private TextView chapterText;
	
	/**
	 * Worker thread that ignores its constructor argument and posts to the outer handler field.
	 * When type is 1, it sends message 2 and resets type. When type is 3, it does nothing. For any
	 * other value, it refetches the details and cover bitmap and then sends message 1.
	 */
	class HttpThread extends Thread
	{
		public HttpThread(Handler hander)
		{
			
		}
		public void doStart()
		{
			start();
		}
		@Override
		public void run()
		{
		
			super.run();
			if(type==1){
				try
				{
					
					 Message msg = new Message();
					 msg.what = 2;
					 handler.sendMessage(msg);
					 type = 0;
				}
				catch (Exception e)
				{
					type = 0;
					 Message msg = new Message();
					 msg.what = 2;
					 handler.sendMessage(msg);
					e.printStackTrace();
				}
			
			}else if(type!=3){
			
				try
				{
					 TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
					 String imsi = tpm.getSubscriberId();
					String url = JSONProvider.getJSONData("http://api.mangaportal.example/comic/comic_controller/get_comic_detail_info/?imsi="+imsi+"&mid="+Opus.id);
					
					jsonArray=new JSONArray(url);
					jsonObject = (JSONObject) jsonArray.get(0);
					authorid = jsonObject.getString("uid");
					author =  jsonObject.getString("author");
					
					bitmap =  Util.getIMG(jsonObject.getString("cover"));
					
					
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				
			}
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// data may be null, for example when the reader is left with back. The catch then keeps
		// flush_flag at 0.
		int flush_flag = 0;
		try{
			 flush_flag  = data.getIntExtra("flush_flag", 0);
		}catch(Exception e){

		}
		// Flag 1 grays the last tapped chapter cell, and flag 2 shows the purchased label.
		if( 1 == flush_flag && chapterText != null){
			chapterText.setTextColor(Color.GRAY);
		}else if(2==flush_flag){
			havebuy.setVisibility(View.VISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// Back closes the screen. Because super is never called and false is returned, the base
		// Activity key handling is skipped for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}
}
