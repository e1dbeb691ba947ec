/*
 * A full-screen comic reader activity. It fetches one chapter's picture list as JSON, shows the
 * pages one at a time in a ViewFlipper, and crosses into other chapters using the next and
 * previous chapter ids that the list carries. Taps on the outer thirds of the screen, horizontal
 * flings and the volume keys all go through onFlingRight and onFlingLeft, which keep currPage
 * equal to the flipper's displayed child index. A double tap toggles a doubled zoom, in which
 * drags and corner taps pan the page instead of turning it. initialJSON must run before initLoad,
 * because it sets sumPage, picNameList and the jifei gate, which decides whether initLoad loads
 * pages or waits for the Jifeis activity's result.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rallanix.shangman.data.DBbean.shangManUserData;
import com.rallanix.shangman.data.shangManUserDataDaoImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ismRead extends rootActivity implements View.OnClickListener,GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener{
	private ViewFlipper flipper;
	private GestureDetector detector;
	/**
	 * Both limits are overwritten in onCreate: MAXWIDTH becomes the screen width and MAXHEIGHT 1.5
	 * times that. MyImageView treats them as the area a zoomed frame must always cover.
	 */
	public static int MAXWIDTH=480;
	public static int MAXHEIGHT=720;
	/**
	 * Pinch distances, used only by MyImageView.scaleWithFinger.
	 */
	private float beforeLenght;
    private float afterLenght;
    /**
     * beforeX and beforeY are the drag origin. onDown writes them and moveWithFinger reads and
     * advances them, so a zoomed drag starts from the point where the finger went down.
     */
    private float beforeX,beforeY,afterX,afterY;
    
    private shangManUserDataDaoImpl userdata;

	String cid;
	String comicID;
	private String mid;
	private String mmid;
	int picpage;
	ArrayList<Bitmap> piclist;
	/**
	 * Sent back to the caller as the "flush_flag" extra when BACK finishes the activity. It stays
	 * 0 unless the check in initialJSON returns code "2" (sets 2) or Jifeis returns OK (sets 2, or
	 * 1 when its "from" extra is 3).
	 */
	int chapter_buy_flag = 0;

	AbsoluteLayout ismread_layout;
	ImageView read_img;
	ImageView seekimg;
	SeekBar sb;
	ImageView imgzidong;
	ImageButton imgzidong1;
	ImageButton imgzidong2;
	ImageButton imgzidong3;
	ImageView imgshuqian;
	ImageButton butshuqian;
	ImageView imgshoucang;
	ImageButton butshoucang;
	ImageView imgand;
	ImageButton butjixu;
    
	/**
	 * Delayed UI work for the reader; each message number picks a group of views to hide or an
	 * action to repeat.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				bottomMenuShow = false;
				mPopupWindow.dismiss();
				onFlingRight();
				// Case 1 reposts itself. Once a 1 is queued, the reader keeps paging forward every
				// Util.time ms until BACK removes the pending 1 messages.
				handler.sendEmptyMessageDelayed(1, Util.time);
				break;
			case 2:
				read_img.setVisibility(View.GONE);
				fl.setVisibility(View.GONE);
				flag_menu = true;
				break;
			// The brightness seek bar posts 3 one second after release; this case does nothing.
			case 3:
				break;
			case 4:
				imgshoucang.setVisibility(View.GONE);
				flag_menu = true;
				break;
			// Posted two seconds after shuQianWindow or shouCangWindow, to take down every overlay
			// those windows show.
			case 8:
				seekimg.setVisibility(View.GONE);
				sb.setVisibility(View.GONE);
				imgshoucang.setVisibility(View.GONE);
				imgshuqian.setVisibility(View.GONE);
				butshuqian.setVisibility(View.GONE);
				imgshoucang.setVisibility(View.GONE);
				butshoucang.setVisibility(View.GONE);
				imgzidong.setVisibility(View.GONE);
				imgzidong1.setVisibility(View.GONE);
				imgzidong2.setVisibility(View.GONE);
				imgzidong3.setVisibility(View.GONE);
				flag_menu = true;
				break;
			}
		}
	};
	
	String fenxiangmsg = null;
	/**
	 * PostImage runs on its own thread, so it stores the outcome in fenxiangmsg and signals this
	 * handler. The handler is created during activity construction, so the Toast is raised on that
	 * thread rather than the worker.
	 */
	Handler fenxiangHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(ismRead.this, fenxiangmsg, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * setScale with 0.5 grows each side by half the view's size, which doubles it. For example, a
	 * 480x720 view becomes a 960x1440 frame starting at (-240,-360).
	 */
	private float zoomFactor = 0.5f;
	
	ImageView stopbofang = null;
	ImageButton butquxiao = null;
	AbsoluteLayout fl = null;
	
	ImageView seekimgbuttom;
	SeekBar sbbuttom;
	TextView textbuttom;
	ImageView seekimgtop;
	ImageView mulutop;

	/**
	 * Stays false during the first initLoad from onCreate, so the picture list already fetched
	 * there is not fetched again. Every later initLoad re-runs initialJSON for the current cid.
	 */
	boolean isinit = false;
	
	/**
	 * Set to 1 only by onFlingLeft when stepping back into the previous chapter. initialJSON then
	 * opens that chapter at its last page and resets this to 0.
	 */
	int right = 0;
	/**
	 * Set to 1 before the chapter list is fetched, so the list is requested once per activity,
	 * even if that request fails.
	 */
	int directoryLoaded = 0;
	/**
	 * rightLock is 1 while the next page's prefetch task runs, and forward paging waits on it.
	 * leftLock is only cleared, by comicLeftAsyncTask.
	 */
	int leftLock;
	int rightLock;
	/**
	 * 1 while the head menu (top bar, bottom seek bar and page label) is shown. showHeadMenu and
	 * hideHeadMenu do not update it; each caller must.
	 */
	int isShowHeadMenu = 0;
	/**
	 * Horizontal tap bounds for paging, set in onCreate to one third and two thirds of the screen
	 * width.
	 */
	int touchLeft;
	int touchRight = 0;
	
	/**
	 * true while the bottom PopupWindow from the MENU key is shown. Many handlers close it first
	 * and consume the event.
	 */
	boolean bottomMenuShow = false;
	boolean flag_menu = true;
	
	PopupWindow mPopupWindow;
	ImageView img1,img2,img3,img4,img5,img6,img7,img8;
	
	int brightness = 0;
	/**
	 * Outcome of shouCang, read by shouCangWindow: 0 means already present or added, 1 means the
	 * local count reached 30, and 2 means the request or JSON failed.
	 */
	int shoucang_result = 2;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ismread);
		userdata = new shangManUserDataDaoImpl(this);
		WindowManager windowMgr = this.getWindowManager();
		Display display = windowMgr.getDefaultDisplay();
		// The display size drives every scaled layout below and the zoom limits.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		MAXWIDTH = screenWidth;
		MAXHEIGHT =  (int) (MAXWIDTH * 1.5);
		// Integer division comes first: on a 480-wide screen, touchLeft is 160 and touchRight is
		// 320, so taps between them do not turn pages.
		touchRight = screenWidth / 3 * 2;
		touchLeft = screenWidth / 3;
		
		cid = getIntent().getStringExtra("id");
		mid = getIntent().getStringExtra("mid");
		mmid = getIntent().getStringExtra("mmid");
		detector = new GestureDetector(this);
		ismread_layout = (AbsoluteLayout) findViewById(R.id.ismread_layout);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		
		
		seekimgtop = (ImageView)findViewById(R.id.seekimgtop);
		mulutop = (ImageView)findViewById(R.id.mulutop);
		
		sbbuttom = (SeekBar) findViewById(R.id.sbbuttom);
		textbuttom = (TextView) findViewById(R.id.textbuttom);
		seekimgbuttom = (ImageView) findViewById(R.id.seekimgbuttom);

		stopbofang = (ImageView) findViewById(R.id.stopbofang);
		read_img = (ImageView) findViewById(R.id.read_img);
		seekimg = (ImageView) findViewById(R.id.seekimg);

		imgzidong = (ImageView) findViewById(R.id.read_imgzidong);
		imgzidong1 = (ImageButton) findViewById(R.id.read_imgzidong1);
		imgzidong2 = (ImageButton) findViewById(R.id.read_imgzidong2);
		imgzidong3 = (ImageButton) findViewById(R.id.read_imgzidong3);
		imgzidong1.setOnClickListener(this);
		imgzidong2.setOnClickListener(this);
		imgzidong3.setOnClickListener(this);
		imgshuqian = (ImageView) findViewById(R.id.read_imgshuqian);
		butshuqian = (ImageButton) findViewById(R.id.read_butshuqian);
		butshuqian.setOnClickListener(this);
		imgshoucang = (ImageView) findViewById(R.id.read_imgshoucang);
		butshoucang = (ImageButton) findViewById(R.id.read_butshoucang);
		butshoucang.setOnClickListener(this);
		imgand = (ImageView) findViewById(R.id.read_imgand);
		butjixu = (ImageButton) findViewById(R.id.read_butjixu);
		butquxiao = (ImageButton) findViewById(R.id.read_butquxiao);
		butjixu.setOnClickListener(this);
		butquxiao.setOnClickListener(this);
		fl = (AbsoluteLayout) findViewById(R.id.fl);
		sb = (SeekBar) findViewById(R.id.sb);
		brightness = getBrightness();
		sb.setProgress(brightness);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handler.sendEmptyMessageDelayed(3, 1000);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				brightness = progress;
				if(progress>1) setBrightness(ismRead.this, progress);
			}
		});
		AbsoluteLayout.LayoutParams alp = (AbsoluteLayout.LayoutParams)seekimgtop.getLayoutParams();
		// Sizes are scaled by screenWidth/Util.baseWidth, so a 60-unit height stays proportional
		// on wider screens.
		alp.height = 60*screenWidth/Util.baseWidth;
		alp = (AbsoluteLayout.LayoutParams)mulutop.getLayoutParams();
		alp.x = alp.x*screenWidth/Util.baseWidth;
		alp.height = (int) (36 * RatioV);
		alp.width = (int) (75 * Ratio);
		// The bottom band is 60 scaled units high. Its top is at screenHeight minus 98 scaled
		// units, so it ends 38 units above the screen bottom; the seek bar and label below are
		// placed against the same baseline.
		alp = new AbsoluteLayout.LayoutParams(screenWidth, 60*screenWidth/Util.baseWidth, 0, screenHeight-38*screenWidth/Util.baseWidth-60*screenWidth/Util.baseWidth);
		ismread_layout.updateViewLayout(seekimgbuttom, alp);
		alp = new AbsoluteLayout.LayoutParams(280*screenWidth/Util.baseWidth, 90*screenWidth/Util.baseWidth, 100*screenWidth/Util.baseWidth, screenHeight-28*screenWidth/Util.baseWidth-60*screenWidth/Util.baseWidth);
		ismread_layout.updateViewLayout(sbbuttom, alp);
		alp = new AbsoluteLayout.LayoutParams(60*screenWidth/Util.baseWidth, 90*screenWidth/Util.baseWidth, 30*screenWidth/Util.baseWidth, screenHeight-28*screenWidth/Util.baseWidth-60*screenWidth/Util.baseWidth);
		ismread_layout.updateViewLayout(textbuttom, alp);
		mulutop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (builder != null) //目录未取到时不显示
					builder.create().show();
				
				if (bottomMenuShow) {
					bottomMenuShow = false;
					mPopupWindow.dismiss();
					seekimgtop.setVisibility(View.GONE);
					mulutop.setVisibility(View.GONE);
			    }
				if (isShowHeadMenu == 1) {
					hideHeadMenu();
					isShowHeadMenu = 0;
				}
			}
		});
		// The start page comes from the intent and defaults to 0. initLoad later places that page
		// at the same flipper index.
		piclist = new ArrayList<Bitmap>();
		picpage = getIntent().getIntExtra("picpage", 0);
		Translate();
		// initialJSON may set isjifei and launch Jifeis, in which case loading is deferred to
		// onActivityResult request 4.
		initialJSON(cid);
		if(!isjifei){
			// isinit is set only after this call, so this first load reuses the JSON fetched just
			// above.
			initLoad();
			isinit = true;
		}
	}
	
	
	/**
	 * Positions the overlay images and buttons by multiplying base coordinates by Ratio
	 * horizontally and RatioV vertically.
	 */
	private void Translate(){
		AbsoluteLayout.LayoutParams seekimg_params = new AbsoluteLayout.LayoutParams(  
	           (int) (480 * Ratio),  
	           (int) (210 * RatioV),  
	           0,  
	           (int) (400 * RatioV));  
		seekimg.setLayoutParams(seekimg_params);
		
		AbsoluteLayout.LayoutParams sb_params = new AbsoluteLayout.LayoutParams(  
		           (int) (280 * Ratio),  
		           (int) (30 * RatioV),  
		           (int) (130 * Ratio),  
		           (int) (500 * RatioV));  
		sb.setLayoutParams(sb_params);
		
		AbsoluteLayout.LayoutParams imgzidong_params = new AbsoluteLayout.LayoutParams(  
		           (int) (480 * Ratio),  
		           (int) (210 * RatioV),  
		           0,  
		           (int) (200 * RatioV));
		imgzidong.setLayoutParams(imgzidong_params);
		
		AbsoluteLayout.LayoutParams imgzidong1_params = new AbsoluteLayout.LayoutParams(  
		           (int) (60 * Ratio),  
		           (int) (50 * RatioV),  
		           (int) (200 * Ratio),  
		           (int) (280 * RatioV)); 
		imgzidong1.setLayoutParams(imgzidong1_params);
		
		AbsoluteLayout.LayoutParams imgzidong2_params = new AbsoluteLayout.LayoutParams(  
		           (int) (60 * Ratio),  
		           (int) (50 * RatioV),  
		           (int) (260 * Ratio),  
		           (int) (280 * RatioV)); 
		imgzidong2.setLayoutParams(imgzidong2_params);
		
		AbsoluteLayout.LayoutParams imgzidong3_params = new AbsoluteLayout.LayoutParams(  
		           (int) (60 * Ratio),  
		           (int) (50 * RatioV),  
		           (int) (320 * Ratio),  
		           (int) (280 * RatioV)); 
		imgzidong3.setLayoutParams(imgzidong3_params);
		
		
		AbsoluteLayout.LayoutParams imgshoucang_params = new AbsoluteLayout.LayoutParams(  
		           (int) (480 * Ratio),  
		           (int) (210 * RatioV),  
		           0,  
		           (int) (200 * RatioV));
		imgshoucang.setLayoutParams(imgshoucang_params);
		
		AbsoluteLayout.LayoutParams butshoucang_params = new AbsoluteLayout.LayoutParams(  
		           (int) (212 * Ratio),  
		           (int) (45 * RatioV),  
		           (int) (134 * Ratio),  
		           (int) (300 * RatioV)); 
		butshoucang.setLayoutParams(butshoucang_params);
	}
	
	public void initLoad() {
		// While lock is 1, onTouchEvent drops every touch. lock returns to 0 in initEnd or when
		// the chapter is gated.
		lock = 1;
		if (isinit) {
			initialJSON(cid);
		}

		// A gated chapter loads nothing here. onActivityResult request 4 calls initLoad again
		// after Jifeis returns OK.
		if (isjifei) {
			lock = 0;
		} else {
			task = new ismAsyncTask(ismRead.this);
			task.execute(new Util.activityLoad() {
				@Override
				public void onCancel() {
					finish();
				}
				@Override
				public void initLoad() {
					// This callback resets reading state and prefetches through initComic, then
					// builds the chapter-selection dialog once.
					if (sumPage > 0) initRead();
					if(directoryLoaded == 0) getDirectoryArray();
				}
				@Override
				public void initEnd() {
					// sumPage is 0 when initialJSON failed, so the activity shows a failure toast
					// and finishes through onCancel.
					if (sumPage == 0) {
						Toast.makeText(ismRead.this, "章节加载失败", 1000)
								.show();
						onCancel();
						return;
					}
					hideHeadMenu();
					flipper.removeAllViews();
					
					// Empty placeholder views fill indices 0 to picpage-1, so the real page sits
					// at child picpage and getChildAt(currPage) finds it. For example, picpage 3
					// adds three placeholders, puts the bitmap at child 3, and sets currPage to 3.
					if(picpage>0){
						for(int i = 0; i< picpage; i++){
							MyImageView f = new MyImageView(ismRead.this);
							flipper.addView(f);
						}
						currBitmap = Util.getComicBitmap(picNameList.get(picpage), 1);
						flipper.addView(getImageView(currBitmap));
						flipper.setDisplayedChild(picpage);
						currPage = picpage;
						sbbuttom.setMax(sumPage-1);
						sbbuttom.setProgress(currPage);
					}else{
						currBitmap = Util.getComicBitmap(picNameList.get(0), 1);
						flipper.addView(getImageView(currBitmap));
						sbbuttom.setMax(sumPage-1);
						sbbuttom.setProgress(0);
					}
					lock = 0;
				}
			});
		}
	}
	/**
	 * Reads the system brightness setting and returns 0 when the setting is not found.
	 */
	private int getBrightness() {
		int Brightness = 0;
	        try {
	        	Brightness = android.provider.Settings.System.getInt 
	        	(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS); 
	        } 
	        catch (Settings.SettingNotFoundException e) {
	        }
		return Brightness;
	}
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps the 0..255 seek bar progress onto the window's 0..1 brightness; progress 128 gives
		// about 0.502.
		lp.screenBrightness = brightness * (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}
	
	JSONArray jsonDirectoryArray;
	String directoryArrayTitle[];
	AlertDialog.Builder builder;
	/**
	 * Builds the chapter-selection dialog from the chapter list of comicID. builder stays null if
	 * anything fails, and the mulutop click checks for that.
	 */
	public void getDirectoryArray() {
		directoryLoaded = 1;
		try {
			String url = "http://api.reader.example/comic/comic_controller/get_comic_chapter_list/?mid="
					+ comicID;
			String json = JSONProvider.getJSONData(url);
			jsonDirectoryArray = new JSONArray(json);
			
			directoryArrayTitle = new String[jsonDirectoryArray.length()];
			for(int i  = 0; i < jsonDirectoryArray.length() ; i++){
				directoryArrayTitle[i] = jsonDirectoryArray.getJSONObject(i).getString("Title");
			}
			
			builder = new AlertDialog.Builder(this);
			builder.setTitle("章节选择");
			builder.setItems(directoryArrayTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Switches to the chosen chapter at page 0. initLoad then re-runs
						// initialJSON because isinit is already true.
						cid = jsonDirectoryArray.getJSONObject(which).getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					picpage = 0;
					initLoad();
				}
			});

		} catch (Exception e) {
			Log.e("reader",  String.valueOf(e));
		}
	}

	
	/**
	 * Resets to unzoomed page 0 with the head menu marked hidden, then prefetches the pictures
	 * around picpage.
	 */
	private void initRead(){
		currPage = 0;
		flag = 0;
		clearAll();
		isShowHeadMenu = 0;
		initComic();
	}
	
	private ImageView getImageView(Bitmap b){
		MyImageView f = new MyImageView(this);
		f.setDrawingCacheEnabled(true);
		f.setImageBitmap(b);
		f.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return f;
	}
	
	/**
	 * Prefetches the start page and the page after it when there is one. On the first page, that
	 * second picture is requested only when the list has at least two entries; on the last page,
	 * only that page is requested.
	 */
	private void initComic(){
		if(picpage==0){
			if(jsonArray.length()>=2){
				Util.getMHIMG(picNameList.get(0));
				Util.getMHIMG(picNameList.get(1));
			}else{
				Util.getMHIMG(picNameList.get(0));
			}
		}else if(picpage==sumPage-1){
			Util.getMHIMG(picNameList.get(picpage));
		}else{
			Util.getMHIMG(picNameList.get(picpage));
			Util.getMHIMG(picNameList.get(picpage+1));
		}
	}

	int sumPage;
	StringBuffer sbr;
	String nextID;
	String pervID;
	ArrayList<String> picNameList;
	JSONArray jsonArray;
	boolean isjifei;
	/**
	 * Fetches the picture list for chapter id, then decides from the first element's "jifei" value
	 * whether reading may start here or must go through Jifeis first. Any exception sets sumPage
	 * to 0, which initEnd treats as a failed load.
	 */
	private void initialJSON(String id) {
		Intent jifeis = new Intent();
		try {
			String url = "http://api.reader.example/comic/comic_controller/get_comic_chapter_piclist/?v=nl&cid="
					+ id;
			String json = JSONProvider.getJSONData(url);
			jsonArray = new JSONArray(json);
			if (mmid == null) // 目录和书签只给出本话id：漫画id取自本话的图片列表
				mmid = jsonArray.getJSONObject(0).getString("comicid");
			// sumPage is the number of entries in the list, one per page.
			sumPage = jsonArray.length();
			// Entering a chapter backwards from onFlingLeft opens it at its last page; for
			// example, a 20-entry list gives picpage 19.
			if (right == 1) {
				picpage = sumPage - 1;
			}
			right = 0;
			// Only the first entry's "jifei" value is checked. Values other than 1 skip the check
			// entirely.
			int jifei = jsonArray.getJSONObject(0).getInt("jifei");
			isjifei = false;
			
			if (1 == jifei) {
				// The check request carries mmid, the chapter id and the subscriber id.
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imsi = telephonyManager.getSubscriberId();
				String jifei_log = "";
				try {
				   url = "http://api.reader.example/comic/jifei/get_check/?from=1&mid=" + mmid
						+ "&imsi=" + imsi + "&cid=" + id;
				   String jifei_json = JSONProvider.getJSONDataFromWeb(url);
				   jifei_log = (new JSONObject(jifei_json)).getString("code");
				} catch(Exception e) {
					e.printStackTrace();
				}
				// Code "2" clears a stored JSON response for this comic and lets reading continue
				// with chapter_buy_flag at 2.
				if (jifei_log.equals("2")) {
				
					url = "http://api.reader.example/comic/comic_controller/get_comic_detail_info/?imsi="+imsi+ "&mid=" + mmid;
					JSONProvider.deleteJsonData(url);
					chapter_buy_flag = 2;
				}else if(jifei_log.equals("3")) {
					isjifei = true;
					jifeis.putExtra("mid", mmid);
					jifeis.putExtra("cid", id);
					jifeis.putExtra("imsi", imsi);
					jifeis.putExtra("from", 3);
					jifeis.setClass(ismRead.this, Jifeis.class);
					startActivityForResult(jifeis, 4);
				} else if (!jifei_log.equals("1")) {
					isjifei = true;
					jifeis.putExtra("mid", mmid);
					jifeis.putExtra("cid", id);
					jifeis.putExtra("imsi", imsi);
					jifeis.putExtra("from", 1);
					jifeis.setClass(ismRead.this, Jifeis.class);
					startActivityForResult(jifeis, 4);
				}
			}
			// The next and previous ids, page label, picture names and seek bar listener are set
			// only for a readable chapter.
			if (!isjifei) {
				nextID = jsonArray.getJSONObject(0).getString("next");
				pervID = jsonArray.getJSONObject(0).getString("prv");
				comicID = jsonArray.getJSONObject(0).getString("comicid");
				sbr = new StringBuffer();
				// The page label is one-based; picpage 2 in a 20-page chapter shows "3/20".
				sbr.append(picpage + 1).append("/")
						.append(jsonArray.length());
				textbuttom.setText(sbr);
				picNameList = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					picNameList.add(((JSONObject) jsonArray.get(i))
							.getString("pic"));
				}
				// Dragging the bottom seek bar previews the page number, and releasing it reloads
				// the chapter at that page.
				sbbuttom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// initLoad rebuilds the flipper with picpage placeholders, so releasing at
						// progress 7 shows child 7.
						initLoad();
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Touching the bar first snaps it back to the page on screen, so the
						// preview always starts from currPage.
						sbbuttom.setProgress(currPage);
						sbr = new StringBuffer();
						sbr.append(currPage + 1).append("/")
								.append(jsonArray.length());
						textbuttom.setText(sbr);
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// picpage is only read when the bar is released; until then the label
						// alone changes.
						picpage = progress;
						sbr = new StringBuffer();
						sbr.append(picpage + 1).append("/")
								.append(jsonArray.length());
						textbuttom.setText(sbr);
					}
				});
			}
		} catch (Exception e) {
			sumPage = 0; //图片列表没有取到：本话加载失败
			e.printStackTrace();
		}
	}

	/**
	 * currBitmap is the bitmap on screen. Paging hands it to freeBitmap and recycles it once the
	 * new page is shown.
	 */
	ProgressDialog pdialog;
	int currPage;
	Bitmap currBitmap;
	Bitmap freeBitmap;
	SoftReference<Bitmap> bitmapcache;
	Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	int lock;
	ismAsyncTask task;

	/**
	 * flag is 0 for normal reading and 1 while the page is zoomed by a double tap.
	 */
	int flag;
	int screenWidth;
	int screenHeight;
	/**
	 * Drops touches while a load holds lock. In zoom mode, a move inside the current page's bounds
	 * drags the page; everything else goes to the GestureDetector.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (lock == 1) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && flag == 1) {
			MyImageView imgView = (MyImageView) flipper.getChildAt(currPage);
			// The move is ignored when the finger is outside the page view's current frame.
			if(event.getY()>imgView.getTop()&&event.getY()<imgView.getBottom()&&event.getX()>imgView.getLeft()&&event.getX()<imgView.getRight()){
				imgView.moveWithFinger(event);
			}
			return true;
		}
		return detector.onTouchEvent(event);
	}

	
	/**
	 * Records the drag origin that moveWithFinger continues from, since only ACTION_MOVE events
	 * reach moveWithFinger.
	 */
	public boolean onDown(MotionEvent event) {
		beforeX = event.getX();
		beforeY = event.getY();
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (flag == 0) {
			MyImageView nImageView = (MyImageView) flipper.getChildAt(currPage);
			if (nImageView != null) {
				flag = 1;
				nImageView.setScale(zoomFactor,0);
				return true;
			}
		} else {
			MyImageView nImageView = (MyImageView) flipper.getChildAt(currPage);
			if (nImageView != null) {
				nImageView.setImageBitmap(currBitmap);
				flag = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * Empties piclist.
	 */
	public void clearAll() {
		piclist.clear();
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		if (bottomMenuShow) {
			bottomMenuShow = false;
			mPopupWindow.dismiss();
			seekimgtop.setVisibility(View.GONE);
			mulutop.setVisibility(View.GONE);
			return true;
		}else if(isShowHeadMenu == 1){
			hideHeadMenu();
			isShowHeadMenu = 0;
			return true;
		}else{
			// When unzoomed, right-third taps page forward and left-third taps page back, with an
			// optional vibration first.
			if (flag == 0) {
				if(Util.zhendong)onclickZhenDong();
				if (event.getX() > touchRight) {
					return onFlingRight();
				} else if(event.getX() < touchLeft){
					return onFlingLeft();
				}
			} if (flag == 1) {
				float x = event.getRawX();
				float y = event.getRawY();
				// The corner regions are a quarter of the width by a fifth of the height. On a
				// 480x800 screen, that is x up to 120 or from 360, and y up to 160 or from 640.
				int a = screenWidth / 4;
				int b = screenHeight / 5;
				int c = screenWidth * 3 / 4;
				int d = screenHeight * 4 / 5;

				// tapping a screen corner pans the zoomed page to that corner
				if (x <= a && y <= b) {
					MyImageView nImageView = (MyImageView) flipper.getChildAt(currPage);
					// Each corner tap places the doubled frame so that corner of the page is on
					// screen. For example, top-left gives (0,0) to (2*MAXWIDTH, 2*MAXHEIGHT).
					nImageView.setFrameO(0, 0,MAXWIDTH*2,MAXHEIGHT*2);
				}else if (x >= c && y <= b) {
					MyImageView nImageView = (MyImageView) flipper.getChildAt(currPage);
					nImageView.setFrameO(-MAXWIDTH,0,0,MAXHEIGHT*2);
				}else if (x <= a && y >= d) {
					MyImageView nImageView = (MyImageView) flipper.getChildAt(currPage);
					nImageView.setFrameO(0,-MAXHEIGHT,MAXWIDTH*2,0);
				}else if (x >= c && y >= d) {
					MyImageView nImageView = (MyImageView) flipper.getChildAt(currPage);
					nImageView.setFrameO(-MAXWIDTH,-MAXHEIGHT,0,0);
				}
			}

		}
		return false;
	}

	/**
	 * Pages back. It does nothing while zoomed, and at page 0 it moves to the previous chapter
	 * unless the "prv" id is "0".
	 */
	public boolean onFlingLeft() {
		if (flag == 1) {
			return false;
		}
		if (currPage == 0) {
			if (pervID.equals("0")) {
				return false;
			} else {
				cid = pervID;
				picpage = 0;
				// right = 1 makes initialJSON open the previous chapter at its last page instead
				// of page 0.
				right = 1;
				initLoad();
			}
			return false;
		} else {
			// The previous picture is fetched in the task's initLoad callback before initEnd swaps
			// the views.
			task = new ismAsyncTask(ismRead.this);
			task.execute(new Util.activityLoad() {
				@Override
				public void onCancel() {
					finish();
				}
				@Override
				public void initLoad() {
					Util.getMHIMG(picNameList.get(currPage-1));
				}
				@Override
				public void initEnd() {
					// The bitmap goes into the existing child currPage-1 (a placeholder or an
					// earlier page), and the current child is removed. This keeps the child count
					// at currPage+1, so currPage keeps addressing the shown page.
					freeBitmap = currBitmap;
					currBitmap = Util.getComicBitmap(picNameList.get(currPage-1), 1);
					
					int pervPage = currPage-1;
					MyImageView imgView = (MyImageView) flipper.getChildAt(pervPage);
					imgView.setImageBitmap(currBitmap);
					imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					
					flipper.showPrevious();
					flipper.removeViewAt(currPage);
					if(freeBitmap!=null&&!freeBitmap.isRecycled()){freeBitmap.recycle();}
					currPage--;
					sbbuttom.setProgress(currPage);
				}
			});
		}
		return true;
	}
	/**
	 * Pages forward. At the last page it either opens OverActivity and finishes (when "next" is
	 * "0") or loads the next chapter at page 0.
	 */
	public boolean onFlingRight() {
		// While the next page's prefetch is still running, a further forward request shows a
		// cancelable progress dialog and stops. comicRightAsyncTask replays this call when the
		// task ends.
		if(rightLock == 1){
			if(pdialog == null || (pdialog!= null && !pdialog.isShowing())){
			showDialog();
			}
			return false;
		}
		rightLock = 1;
		if (currPage == sumPage - 1) {
			if (nextID.equals("0")) {
				// The activity stores itself in Util.ismRead before finishing, and OverActivity
				// receives the comic, page, chapter and both comic ids.
				Util.ismRead = this;
				Intent intent = new Intent(this, OverActivity.class);
				intent.putExtra("id", comicID);
				intent.putExtra("page", currPage);
				intent.putExtra("chapter", cid);
				if(mid != null && mid.length() >0)
				intent.putExtra("mid", mid);
				intent.putExtra("mmid", mmid);
				startActivity(intent);
				finish();
			} else{
				cid = nextID;
				picpage = 0;
				initLoad();
			}
			rightLock = 0;
			return false;
		}else{
			// The new page is appended after the current child, so index currPage+1 is the next
			// view, and the old bitmap is recycled only after showNext.
			freeBitmap = currBitmap;
			currPage++;
			currBitmap = Util.getComicBitmap(picNameList.get(currPage), 1);
			
			flipper.addView(getImageView(currBitmap));
			flipper.showNext();
			
			if(freeBitmap!=null&&!freeBitmap.isRecycled()){freeBitmap.recycle();}
			sbbuttom.setProgress(currPage);
			// On the new last page, nothing is left to prefetch, so the lock is released here.
			// Otherwise rightLock stays 1 until comicRightAsyncTask finishes with the following
			// picture name.
			if(currPage==sumPage-1){
				rightLock = 0;
				return true;
			}
			comicRightAsyncTask rightAsyncTask =  new comicRightAsyncTask();
			rightAsyncTask.execute(picNameList.get(currPage+1));
			return true;
		}
		
	}
	/**
	 * Backing out of this dialog finishes the whole reader.
	 */
	public void showDialog() {
		pdialog = new ProgressDialog(this, android.R.style.Theme_Panel);
		pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		pdialog.setCancelable(true);
		pdialog.setMessage("加载中,点击BACK键可取消");
		pdialog.show();
	}
	/**
	 * Ignored while the flipper auto-flips or the page is zoomed. A swipe of more than 120 px
	 * leftwards pages forward and rightwards pages back; for example, x 400 to 250 (a 150 px
	 * difference) calls onFlingRight.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (flipper.isFlipping()) {
			return false;
		}
		if (flag == 1) {
			return false;
		}
		if (e1.getX() - e2.getX() > 120) {
			return onFlingRight();
		} else if (e1.getX() - e2.getX() < -120) {
			return onFlingLeft();
		}
		return false;
	}

	/**
	 * Shows the top bar and the bottom seek bar, background and page label together.
	 */
	public void showHeadMenu(){
		seekimgtop.setVisibility(View.VISIBLE);
		mulutop.setVisibility(View.VISIBLE);
		
		sbbuttom.setVisibility(View.VISIBLE);
		seekimgbuttom.setVisibility(View.VISIBLE);
		textbuttom.setVisibility(View.VISIBLE);
	}
	public void hideHeadMenu(){
		seekimgtop.setVisibility(View.GONE);
		mulutop.setVisibility(View.GONE);
		
		sbbuttom.setVisibility(View.GONE);
		seekimgbuttom.setVisibility(View.GONE);
		textbuttom.setVisibility(View.GONE);
	}
	@Override
	public void onLongPress(MotionEvent e) {
		if(flag == 0){
			if(bottomMenuShow){
				bottomMenuShow = false;
				mPopupWindow.dismiss();
			}
			if (isShowHeadMenu == 0) {
				showHeadMenu();
				isShowHeadMenu = 1;
			} else if(isShowHeadMenu == 1) {
				hideHeadMenu();
				isShowHeadMenu = 0;
			}
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/**
	 * Page view with a manually set frame. Zoom and panning work by moving its edges with setFrame
	 * rather than by changing a matrix.
	 */
	class MyImageView extends ImageView {
		private float scale = 0.1f;

		public MyImageView(Context context) {
			super(context);
		}

		/**
		 * Moves every edge by (x,y), but rejects the whole move if the frame would stop covering
		 * the 0..MAXWIDTH by 0..MAXHEIGHT area. For example, with left at -240, a drag of +300
		 * would give left 60 and is refused.
		 */
		private boolean setLocation(int x, int y) {
			Log.v("x", x + "");
			Log.v("y", y + "");
			Log.v("getLeft", (getLeft() + x) + "");
			Log.v("getTop", (getTop() + y) + "");
			Log.v("getRight", (getRight() + x) + "");
			Log.v("getBottom", (getBottom() + y) + "");

			int leftX = getLeft() + x;
			int topY = getTop() + y;
			int rightX = getRight() + x;
			int bottomY = getBottom() + y;
			if (leftX > 0 || topY > 0 || rightX < MAXWIDTH || bottomY < MAXHEIGHT) {
				return false;
			} else {
				return setFrame(leftX, topY, rightX, bottomY);
			}
		}
		/**
		 * Clamps instead of rejecting: left and top are capped at 0, and right and bottom are
		 * raised to at least MAXWIDTH and MAXHEIGHT.
		 */
		private boolean setFrameO(int leftX, int topY, int rightX, int bottomY) {
			leftX =(leftX > 0) ? 0 : leftX;
			topY = (topY > 0) ? 0 : topY;
			rightX = (rightX < MAXWIDTH) ? MAXWIDTH : rightX;
			bottomY = (bottomY < MAXHEIGHT) ? MAXHEIGHT : bottomY;
			return setFrame(leftX, topY, rightX, bottomY);
		}
		/**
		 * flag 0 grows each edge outwards by d times the current width or height; any other value
		 * shrinks it inwards by the same amount. This parameter hides the activity's flag field.
		 */
		private void setScale(double d, int flag) {
			if (flag == 0) {
				setFrame(getLeft() - (int) (getWidth() * d), getTop()
						- (int) (getHeight() * d), getRight()
						+ (int) (getWidth() * d), getBottom()
						+ (int) (getHeight() * d));
			} else {
				setFrame(getLeft() + (int) (getWidth() * d), getTop()
						+ (int) (getHeight() * d), getRight()
						- (int) (getWidth() * d), getBottom()
						- (int) (getHeight() * d));
			}
		}

		/**
		 * Applies the finger's movement since the last event, then advances the origin, so each
		 * ACTION_MOVE pans by the difference only.
		 */
		public void moveWithFinger(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				beforeX = event.getX();
				beforeY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				afterX = event.getX();
				afterY = event.getY();
				setLocation((int)(afterX - beforeX), (int)(afterY - beforeY));
				beforeX = afterX;
				beforeY = afterY;
			}
		}

		/**
		 * Reads pointer 1, so the event must carry at least two pointers. Each move that widens
		 * the pinch grows the view by 0.1 of its size per side, and each move that narrows it
		 * shrinks the view by the same amount.
		 */
		public void scaleWithFinger(MotionEvent event) {
			float moveX = event.getX(1) - event.getX(0);
			float moveY = event.getY(1) - event.getY(0);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				beforeLenght = (float) Math.sqrt((moveX * moveX + moveY * moveY));
				break;

			case MotionEvent.ACTION_MOVE:
				afterLenght = (float) Math.sqrt((moveX * moveX + moveY * moveY));
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght == 0) {
					break;
				} else if (gapLenght > 0) {
					setScale(scale, 0);
				} else {
					setScale(scale, 1);
				}
				beforeLenght = afterLenght;
				break;
			}
		}
	}

	/**
	 * Saves the chapter and page as continue-reading data, only when mid is non-empty and a user
	 * id is set.
	 */
	protected void onPause() {
		if(mid != null && mid.length() >0 && Util.uid != 0)
		{
			shangManUserData mShangManUeserData = new shangManUserData();
			mShangManUeserData.setUid(Util.uid);
			mShangManUeserData.setMid(mid);
			mShangManUeserData.setCurchapter(cid);
			mShangManUeserData.setCurpage(currPage);
			userdata.UpdateContinueRead(mShangManUeserData);
		}
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bottomMenuShow) {
				bottomMenuShow = false;
				mPopupWindow.dismiss();
				seekimgtop.setVisibility(View.GONE);
				mulutop.setVisibility(View.GONE);
			} else {
				// Stops auto paging before finishing, so no queued case 1 runs after the activity
				// ends.
				handler.removeMessages(1);
				Intent intent = new Intent();
				intent.putExtra("flush_flag", chapter_buy_flag);
				this.setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			// Opening the popup hides only the bottom part of the head menu; the top bar stays
			// visible with the popup.
			if (isShowHeadMenu == 1) {
				sbbuttom.setVisibility(View.GONE);
				seekimgbuttom.setVisibility(View.GONE);
				textbuttom.setVisibility(View.GONE);
				isShowHeadMenu = 0;
			}
			
			if (!bottomMenuShow) {
				LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new popup and new listeners are created each time MENU opens the menu. Its
				// four images are sized from the same 120x116 base.
				View contentView = mLayoutInflater.inflate(R.layout.menu, null);
				mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				mPopupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
				img1 = (ImageView) contentView.findViewById(R.id.menu_iv1);
				img2 = (ImageView) contentView.findViewById(R.id.menu_iv2);
				img3 = (ImageView) contentView.findViewById(R.id.menu_iv3);
				img4 = (ImageView) contentView.findViewById(R.id.menu_iv4);
				
				LinearLayout.LayoutParams img1_params = new LinearLayout.LayoutParams((int) (120 * Ratio), (int) (116 * RatioV));
				LinearLayout.LayoutParams img2_params = new LinearLayout.LayoutParams((int) (120 * Ratio), (int) (116 * RatioV));
				LinearLayout.LayoutParams img3_params = new LinearLayout.LayoutParams((int) (120 * Ratio), (int) (116 * RatioV));
				LinearLayout.LayoutParams img4_params = new LinearLayout.LayoutParams((int) (120 * Ratio), (int) (116 * RatioV));
				
				img1.setLayoutParams(img1_params);
				img2.setLayoutParams(img2_params);
				img3.setLayoutParams(img3_params);
				img4.setLayoutParams(img4_params);
				bottomMenuShow = true;
				
				seekimgtop.setVisibility(View.VISIBLE);
				mulutop.setVisibility(View.VISIBLE);
				try {
					img1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Without a user id, Login is opened with request 3, and
							// onActivityResult opens Input on RESULT_OK.
							if(Util.uid != 0){
								Intent intent = new Intent(ismRead.this, Input.class);
								startActivity(intent);
								bottomMenuShow = false;
								mPopupWindow.dismiss();
								flag_menu = true;
							}else{
								Intent intent = new Intent(ismRead.this, Login.class);
								startActivityForResult(intent, 3);
								bottomMenuShow = false;
								mPopupWindow.dismiss();
								flag_menu = true;
							}
							seekimgtop.setVisibility(View.GONE);
							mulutop.setVisibility(View.GONE);
						}
					});
					img2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							map = new HashMap<String, String>();
							map.put("uid", Util.uid + "");
							fileMap = new HashMap<String, File>();
							// The current page is written as JPEG at quality 90 to a fixed file,
							// then posted by PostImage with the uid.
							File file = new File("/sdcard/ShangMan/"
									+ "WeiboImage.jpg");
							try { //分享的是当前这一页
								FileOutputStream out = new FileOutputStream(file);
								currBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							fileMap.put("pic", file);
							new PostImage().dostart();
							
							mPopupWindow.dismiss();
							seekimgtop.setVisibility(View.GONE);
							mulutop.setVisibility(View.GONE);
						}
					});
					img3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (Util.uid != 0) {
								// shouCang sets shoucang_result, which shouCangWindow then
								// displays. Without a user id, request 2 repeats both after Login
								// succeeds.
								shouCang();
								shouCangWindow();
							} else {
								Intent intent = new Intent(ismRead.this,
										Login.class);
								startActivityForResult(intent, 2);
							}
						}
					});
					img4.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							bookMark();
							mPopupWindow.dismiss();
							seekimgtop.setVisibility(View.GONE);
							mulutop.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {

				}
			} else {

				// MENU while the popup is shown just closes it.
				mPopupWindow.dismiss();
				seekimgtop.setVisibility(View.GONE);
				mulutop.setVisibility(View.GONE);
				bottomMenuShow = false;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Volume keys first close any open menu. Only then, and only unzoomed, does down page
			// forward and up page back.
			if(bottomMenuShow){
				bottomMenuShow = false;
				mPopupWindow.dismiss();
				seekimgtop.setVisibility(View.GONE);
				mulutop.setVisibility(View.GONE);
				return true;
			}
			
			if(isShowHeadMenu==1){
				hideHeadMenu();
				isShowHeadMenu = 0;
				return true;
			}
			
			if(flag == 0){
				if(Util.zhendong)onclickZhenDong();
				
				if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
					onFlingRight();
				}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
					onFlingLeft();
				}
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Deletes every file beneath path, recursing into subdirectories but leaving the directories
	 * themselves. It returns at once if path is not an existing directory.
	 */
	public void delAllFile(String path) {
		File file = new File(path);
		if (!file.exists() || !file.isDirectory())
			return;
		String[] tempList = file.list();
		File temp;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);
			}
		}
	}
	
	/**
	 * Requires a user id; otherwise Login opens with request 1, which calls bookMark again on
	 * RESULT_OK. An existing local record only has its bookmark updated.
	 */
	public void bookMark() {
		if(Util.uid != 0)
		{
			shangManUserData mShangManUeserData = new shangManUserData();
			mShangManUeserData.setUid(Util.uid);
			mShangManUeserData.setMid(mmid);
			mShangManUeserData.setBname(Opus.title);
			mShangManUeserData.setBmchapter(cid);
			mShangManUeserData.setBmpage(currPage);
			mShangManUeserData.setBmurl(picNameList.get(currPage));
			if(userdata.isExists(mShangManUeserData))
			{
				Toast.makeText(this, "加入书签", 2000).show();
				userdata.UpdateBookMarkRead(mShangManUeserData);
				shuQianWindow();
			}
			else
			{
				try{
					int count = userdata.userDataCount(mShangManUeserData);
					// At 30 or more local records, nothing is added; a count of -1 is reported as
					// a database error.
					if(count >= 30)
					{
						Toast.makeText(this, "已经收藏了30部漫画，不能再收藏了。", 2000).show();
					}
					else if(count != -1)
					{
						// The comic is added to the server bookshelf first, and the toast shows
						// that response's "data" text.
						String url = "http://api.reader.example/member/member_controller/set_member_bookshelf/?uid="+Util.uid+"&mid="+mmid;
						String com_json = JSONProvider.getJSONData(url, "");
						String message = (new JSONObject(com_json)).getString("data");
						userdata.AddUserData(mShangManUeserData);
						userdata.UpdateBookMarkRead(mShangManUeserData);
						Toast.makeText(this, message+"且加入书签", 2000).show();
						shuQianWindow();
					}
					else
					{
						Toast.makeText(this,"数据库异常。", 2000).show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// mid becomes mmid on every logged-in path, so onPause then saves continue-reading
			// data for this comic.
			mid = mmid;
		}
		else
		{
			Intent intent = new Intent(this, Login.class);
			startActivityForResult(intent, 1);
		}
	}

	//书签也存入书签页的sdcard/data.code，并显示书签窗口，按钮进入书签页
	@SuppressWarnings("unchecked")
	public void shuQianWindow() {
		List<BookMarkEntity> list = (List<BookMarkEntity>) BookMark.Reader("sdcard/data.code");
		if (list == null)
			list = new ArrayList<BookMarkEntity>();
		// The entry is keyed by Integer.parseInt(cid), so cid must be numeric. It is appended to
		// the list in that file and written back, then the overlay hides two seconds later.
		list.add(new BookMarkEntity(Integer.parseInt(cid), currPage, Opus.title, cid, Util.dateFormat((int) (System.currentTimeMillis() / 1000))));
		BookMark.write(list, "sdcard/data.code");
		fl.setVisibility(View.VISIBLE);
		imgshuqian.setVisibility(View.VISIBLE);
		butshuqian.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(8, 2000);
	}

	/**
	 * Sets shoucang_result without showing anything. The server request uses the "comicid" of the
	 * entry at picpage, while the local record uses mmid.
	 */
	public void shouCang() {
		shangManUserData mShangManUeserData = new shangManUserData();
		mShangManUeserData.setUid(Util.uid);
		mShangManUeserData.setMid(mmid);
		mShangManUeserData.setBname(Opus.title);
		mShangManUeserData.setBmchapter(cid);
		mShangManUeserData.setBmpage(currPage);
		if(userdata.isExists(mShangManUeserData))
		{
			Toast.makeText(this, "已经收藏了。", 2000).show();
			shoucang_result = 0;
		}
		else
		{
		try {
			int count = userdata.userDataCount(mShangManUeserData);
			if(count >= 30)
			{
				shoucang_result = 1;
			}
			else
			{
				// The request's response is not read; success means no exception was thrown.
				String url = "http://api.reader.example/member/member_controller/set_member_bookshelf/?uid="
					+ Util.uid
					+ "&mid="
					+ ((JSONObject)jsonArray.get(picpage)).getString("comicid");
				JSONProvider.getJSONData(url);
				userdata.AddUserData(mShangManUeserData);
				mid = mmid;
				shoucang_result = 0;
			}
			} catch (ClientProtocolException e) {
				shoucang_result = 2;
				e.printStackTrace();
			} catch (IOException e) {
				shoucang_result = 2;
				e.printStackTrace();
			} catch (JSONException e) {
				shoucang_result = 2;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the overlay for the current shoucang_result and resets it to 0 after showing 1 or 2.
	 * mPopupWindow must already exist because it is dismissed at the end.
	 */
	public void shouCangWindow() {
		fl.setVisibility(View.VISIBLE);
		imgshoucang.setVisibility(View.VISIBLE);
		butshoucang.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(8, 2000);
		if (shoucang_result == 0) {
			imgshoucang.setImageResource(R.drawable.shoucang_suc);
			butshoucang.setImageResource(R.drawable.shoucang_guanli);
		} else if (shoucang_result == 1) {
			imgshoucang.setImageResource(R.drawable.shoucang_full);
			butshoucang.setImageResource(R.drawable.shoucang_guanli);
			AbsoluteLayout.LayoutParams butshoucang_params = new AbsoluteLayout.LayoutParams(  
			           (int) (212 * Ratio),  
			           (int) (45 * RatioV),  
			           (int) (135 * Ratio),  
			           (int) (300 * RatioV)); 
			butshoucang.setLayoutParams(butshoucang_params);
			shoucang_result = 0;
		} else if (shoucang_result == 2) {
			imgshoucang.setImageResource(R.drawable.shoucang_shibai);
			butshoucang.setVisibility(View.GONE);
			// On failure, the button is hidden and the image goes after one second, ahead of the
			// general two-second hide.
			handler.sendEmptyMessageDelayed(4, 1000);
			shoucang_result = 0;
		}
		bottomMenuShow = false;
		mPopupWindow.dismiss();
		seekimgtop.setVisibility(View.GONE);
		mulutop.setVisibility(View.GONE);
	}

	/**
	 * butshuqian either opens the BookMark activity and finishes, or just hides its overlay,
	 * depending on Util.shuqian. butshoucang asks for confirmation before leaving the reader.
	 */
	@Override
	public void onClick(View v) {
		if (v == butshuqian) {
			if (Util.shuqian) {
				fl.setVisibility(View.GONE);
				imgshuqian.setVisibility(View.GONE);
				butshuqian.setVisibility(View.GONE);
				Intent intent = new Intent(this,BookMark.class);
				startActivity(intent);
				finish();
			} else if (!Util.shuqian) {
				fl.setVisibility(View.GONE);
				imgshuqian.setVisibility(View.GONE);
				butshuqian.setVisibility(View.GONE);
			}
		}
		if (v == butshoucang) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ismRead.this);  
			  builder.setTitle("提示")    
			         .setMessage("点击此功能将退出阅读模式。")
			         .setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Leaving is allowed only for results 0 or 1. The earlier activities
							// in Util.app and Util.opus are finished too when Util.app is set.
							if(shoucang_result == 0 || shoucang_result == 1)
							{
								Intent intent = new Intent(ismRead.this, Bookrack.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								startActivity(intent);
								if(Util.app!=null){
									Util.app.finish();
									Util.opus.finish();
							    }
								finish();
								fl.setVisibility(View.GONE);
								imgshoucang.setVisibility(View.GONE);
								butshoucang.setVisibility(View.GONE);
							}}});    
			         builder.setNegativeButton("取消",null);
			  builder.create().show();
		}
		flag_menu = true;
	}


	/**
	 * Request 1 repeats bookMark, 2 repeats shouCang, 3 opens Input after Login, and 4 is the
	 * Jifeis result handled in the second switch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case Activity.RESULT_OK:
				bookMark();
				break;
			case Activity.RESULT_CANCELED:
				break;
			}
			break;
		case 2:
			switch (resultCode) {
			case Activity.RESULT_OK:
				shouCang();
				shouCangWindow();
				break;
			case Activity.RESULT_CANCELED:
				break;
			}
			break;
		case 3:
			switch (resultCode) {
			case Activity.RESULT_OK:
				Intent intent = new Intent(ismRead.this, Input.class);
				startActivity(intent);
				bottomMenuShow = false;
				mPopupWindow.dismiss();
				flag_menu = true;
				break;
			case Activity.RESULT_CANCELED:
				break;
			}
			break;
		case 4:
			break;
		}
		// After Jifeis returns OK, the chapter is fetched again and loaded. isinit is set
		// afterwards, so on the first pass initLoad does not fetch it a third time.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if(requestCode==4){
				initialJSON(cid);
				initLoad();
				int sfrom = data.getIntExtra("from", 1);
				chapter_buy_flag = 2;
				if(3 == sfrom) chapter_buy_flag = 1;
				isinit = true;
			}
			

			break;
		case Activity.RESULT_CANCELED:
			// Cancelling Jifeis closes the reader with flush_flag 0.
			if(requestCode==4){
				Intent intent = new Intent();
				intent.putExtra("flush_flag", 0);
				this.setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Stores the last chapter and page in Util and reports them with the user id and Opus.id;
	 * request errors are only printed.
	 */
	@Override
	protected void onDestroy() {
		Util.Num = cid;
		Util.picpage = currPage;
		String url = "http://api.reader.example/space/space/set_myRead_list/?uid="
				+ Util.uid + "&comicid=" + Opus.id + "&chapterid=" + cid + "&pagenum=" + currPage;
		try {
			JSONProvider.getJSONData(url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	
	
	Map<String, String> map;
	Map<String, File> fileMap;
	/**
	 * Posts the shared image on a worker thread using the map and fileMap set just before dostart.
	 * It reports a non-empty returned URL as success through fenxiangHandler.
	 */
	class PostImage extends Thread {
		public void dostart() {
			this.start();
		}

		@Override
		public void run() {
			super.run();
			try {
				String weiboImgUrl = Util.post("http://api.reader.example/weibo/weibo_controller/update_user_avatar/", map, fileMap);
				if (weiboImgUrl != null && weiboImgUrl.length() > 0) {
					fenxiangmsg = "分享成功";
				}else{
					fenxiangmsg = "分享失败";
				}
				fenxiangHandler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public class comicLeftAsyncTask extends comicAsyncTask {
		@Override
		protected void onPostExecute(String result) {
			leftLock = 0;
		}
	}

	/**
	 * Releases rightLock when the prefetch finishes. If a forward request is waiting behind the
	 * progress dialog, it dismisses the dialog and repeats onFlingRight.
	 */
	public class comicRightAsyncTask extends comicAsyncTask {
		@Override
		protected void onPostExecute(String result) {
			rightLock = 0;
			if(pdialog != null && pdialog.isShowing()){
				pdialog.dismiss();
				onFlingRight();
			}
		}
	}
    
	/**
	 * A {0, 40} pattern with repeat -1 vibrates once for 40 ms with no delay.
	 */
	private void onclickZhenDong(){
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		long[] pattern = { 0, 40};
		vibrator.vibrate(pattern,-1);
	}
	private Vibrator vibrator;
	
}
