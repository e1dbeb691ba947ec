/*
 * Shows a user's saved comics in two views: a grid of local bookmarks read through
 * shangManUserDataDaoImpl, and a list of the server bookshelf fetched as JSON through
 * JSONProvider. onCreate builds the views, then loads the shelf if Util.uid is nonzero; otherwise
 * it starts Login for a result, and onActivityResult either loads the shelf or returns to the
 * screen named by the "classname" extra. Every onResume rebuilds the grid from the database. The
 * list adapter shares btnFlag, btnFlagPosition, myPosition and each AppElement's delFlag with the
 * activity: a long press or horizontal fling marks a row to show its delete button, and a tap or
 * the back key clears marks.
 */
package com.rallanix.shangman;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallanix.shangman.data.DBbean.shangManUserData;
import com.rallanix.shangman.data.shangManUserDataDaoImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click and long-click listener of the bookmark grid; onCreate registers it on
 * the grid.
 */
public class Bookrack extends rootActivity implements OnItemClickListener,OnItemLongClickListener{

	private GridView gridview;
	private shangManUserDataDaoImpl userdata;
	/**
	 * initData clears and refills this same ArrayList instead of replacing it, so the reference
	 * handed to each new BookMarkAdapter is always this one object.
	 */
	private List<shangManUserData> list;
	private BookMarkAdapter adapter;
	private Panel panel;
	private RelativeLayout content;
	private TextView empty;
	private LinearLayout bottom_linlayout;
	private ImageView bottomimg;
	private LinearLayout bottomlin1;
	private LinearLayout bottomlin2;
	private LinearLayout bottomlin3;
	private LinearLayout bottomlin4;
	private LinearLayout bottomlin5;
	private RelativeLayout bottom_rellayout;

	ListView listView;
	/**
	 * Server bookshelf entries; null until initLoad runs, which is why onKeyDown checks for null.
	 * bla is built on this same ArrayList, so removing an item through the adapter's list also
	 * removes it from apps.
	 */
	ArrayList<AppElement> apps=null;
	public static BookrackListAdapter bla;
	public static TextView emptytext;
	int isDelete = 0;
	public Handler handler;
	/**
	 * 判断删除按钮是否显示
	 */
	boolean btnFlag = false;
	/**
	 * Index of the row last touched; onTouch sets it before the gesture callbacks read it.
	 */
	private int myPosition;
	/**
	 * Index in apps of the row whose delete button was last shown; it only has meaning while
	 * btnFlag is true.
	 */
	int btnFlagPosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookrack);
		userdata=new shangManUserDataDaoImpl(Bookrack.this);

		listView=(ListView) super.findViewById(R.id.bookrack_listview);

		RelativeLayout r=(RelativeLayout)findViewById(R.id.bookrack_relativelayout);
		// Scales a 40-unit bar height by RatioV and truncates it, e.g. RatioV 1.5 gives 60 px.
		r.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(40*RatioV)));
		emptytext=(TextView)findViewById(R.id.bookrack_emptytext);
		emptytext.setTextSize(19);

		// Must run before the grid listeners are set below, because initView is where gridview is
		// assigned.
		initView();
		//判断登录是否成功
		if (Util.uid != 0) {
			// A nonzero uid counts as logged in. The caller gets RESULT_OK with "success", or
			// result code 2 with "failed" if setting up the load throws, after which the activity
			// closes.
			try{
				Intent intent=new Intent();
				intent.putExtra("loginResult", "success");
				setResult(RESULT_OK,intent);
				initLoad();
			}catch(Exception e){
				Toast.makeText(Bookrack.this, "缓存异常，请清空缓存后再试", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent();
				intent.putExtra("loginResult", "failed");
				setResult(2,intent);
				
				finish();
				e.printStackTrace();
			}
		} else {
			// Without a login, Login is started with request code 1 and receives the calling
			// screen name as comIntent; its outcome is handled in onActivityResult.
			Intent intent = new Intent(Bookrack.this, Login.class);
			intent.putExtra("comIntent", getIntent()
					.getStringExtra("classname"));
			startActivityForResult(intent, 1);
		}

		gridview.setOnItemClickListener(this);
		gridview.setOnItemLongClickListener(this);
	}


	@Override
	protected void onResume() {
		// The grid adapter is rebuilt on every resume, so bookmarks added or removed on other
		// screens appear on return.
		gridview.setEmptyView(empty);
		initData();

		adapter=new BookMarkAdapter(Bookrack.this, 0,list);
		gridview.setAdapter(adapter);
		super.onResume();
	}
	private void initData() {
		if(list!=null)
			list.clear();
		else
			list=new ArrayList<shangManUserData>();
		list.addAll(userdata.getBookMark(Util.uid));

	}
	public void initView() {
		// 添加顶部栏内容
		final OnClickListener imageViewOnClickListener=new menuClickListener(Bookrack.this);

		ImageView boutique_imv_1 = (ImageView) findViewById(R.id.boutique_imv_1);
		boutique_imv_1.setOnClickListener(imageViewOnClickListener);

		ImageView boutique_imv_2 = (ImageView) findViewById(R.id.boutique_imv_2);
		boutique_imv_2.setOnClickListener(imageViewOnClickListener);

		ImageView boutique_imv_3 = (ImageView) findViewById(R.id.boutique_imv_3);
		boutique_imv_3.setOnClickListener(imageViewOnClickListener);

		ImageView boutique_imv_4 = (ImageView) findViewById(R.id.boutique_imv_4);

		ImageView boutique_imv_5 = (ImageView) findViewById(R.id.boutique_imv_5);
		boutique_imv_5.setOnClickListener(imageViewOnClickListener);
		
		// All three branches use the same square size, e.g. RatioV 1.0 gives 85 × 85 px; only the
		// 540 and 320 branches swap background images.
		float imgHeight = 85*RatioV;
		LinearLayout.LayoutParams imgll;

		// Either dimension alone selects a set, and the 960/540 test comes first, so a screen 960
		// high and 320 wide uses the 540 images.
		if(screenHeight == 960 || screenWidth == 540){
			boutique_imv_1.setBackgroundResource(R.drawable.shangman_boutique_540);
			boutique_imv_2.setBackgroundResource(R.drawable.shangman_newarray_540);
			boutique_imv_3.setBackgroundResource(R.drawable.shangman_toplist_540);
			boutique_imv_4.setBackgroundResource(R.drawable.acomic_shujia_540);
			boutique_imv_5.setBackgroundResource(R.drawable.shangman_search_540);

			imgll= new LinearLayout.LayoutParams((int)imgHeight, (int)imgHeight);
		}else if(screenHeight == 480 || screenWidth == 320){
			boutique_imv_1.setBackgroundResource(R.drawable.shangman_boutique_320);
			boutique_imv_2.setBackgroundResource(R.drawable.shangman_newarray_320);
			boutique_imv_3.setBackgroundResource(R.drawable.shangman_toplist_320);
			boutique_imv_4.setBackgroundResource(R.drawable.acomic_shujia_320);
			boutique_imv_5.setBackgroundResource(R.drawable.shangman_search_320);

			imgll = new LinearLayout.LayoutParams((int)imgHeight, (int)imgHeight);

		}else{
			imgll= new LinearLayout.LayoutParams((int)imgHeight, (int)imgHeight);

		}
		// One LayoutParams object is shared by all five images.
		imgll.gravity = Gravity.CENTER_HORIZONTAL;
		boutique_imv_1.setLayoutParams(imgll);
		boutique_imv_2.setLayoutParams(imgll);
		boutique_imv_3.setLayoutParams(imgll);
		boutique_imv_4.setLayoutParams(imgll);
		boutique_imv_5.setLayoutParams(imgll);
		panel=(Panel) findViewById(R.id.topPanel);
		gridview=(GridView) findViewById(R.id.bookmark_grid);

		content=(RelativeLayout) findViewById(R.id.panelContent);
		empty=(TextView) findViewById(R.id.empty_text);



		// Sizes are changed only when the screen differs from Util.baseWidth/baseHeight; otherwise
		// the layout file's sizes stand.
		if(screenWidth != Util.baseWidth || screenHeight != Util.baseHeight){

			LinearLayout.LayoutParams layout_params;
			RelativeLayout.LayoutParams reLayout_params;
			LayoutParams rl_params;

			bottom_rellayout = (RelativeLayout) findViewById(R.id.bookrack_bottombar);
			bottom_linlayout = (LinearLayout) findViewById(R.id.bookrack_bottom_linlayout);
			bottomimg = (ImageView) findViewById(R.id.bookrack_bottom_bgimg);
			bottomlin1 = (LinearLayout) findViewById(R.id.boutique_lin_1);
			bottomlin2 = (LinearLayout) findViewById(R.id.boutique_lin_2);
			bottomlin3 = (LinearLayout) findViewById(R.id.boutique_lin_3);
			bottomlin4 = (LinearLayout) findViewById(R.id.boutique_lin_4);
			bottomlin5 = (LinearLayout) findViewById(R.id.boutique_lin_5);

			// The existing params objects are edited in place rather than replaced, so their other
			// layout rules are kept.
			reLayout_params = (RelativeLayout.LayoutParams) bottomimg.getLayoutParams();
			reLayout_params.height = (int) (80*RatioV);

			reLayout_params = (RelativeLayout.LayoutParams) bottom_linlayout.getLayoutParams();
			reLayout_params.height = (int) (85*RatioV);

			reLayout_params = (RelativeLayout.LayoutParams) bottom_rellayout.getLayoutParams();
			reLayout_params.height = (int) (90*RatioV);

			// Each of the five bottom cells takes a fifth of the width, e.g. 540 / 5 = 108 px.
			layout_params = new LinearLayout.LayoutParams((int)(screenWidth/5),LayoutParams.MATCH_PARENT);
			layout_params.gravity = Gravity.CENTER_HORIZONTAL;
			bottomlin1.setLayoutParams(layout_params);
			bottomlin2.setLayoutParams(layout_params);
			bottomlin3.setLayoutParams(layout_params);
			bottomlin4.setLayoutParams(layout_params);
			bottomlin5.setLayoutParams(layout_params);

			rl_params = (RelativeLayout.LayoutParams) listView.getLayoutParams();

			// A 960-high screen gets a 650-unit list; all others get 640.
			if(screenHeight == 960){
				rl_params.height =	(int)(650*RatioV);
			}else{
				rl_params.height =	(int)(640*RatioV);
			}

			layout_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(300*RatioV));
			content.setLayoutParams(layout_params);

		}


		// Four columns, with top and bottom padding and row spacing all 15 × RatioV.
		gridview.setNumColumns(4);
		gridview.setPadding(0, (int)(15*RatioV), 0, (int)(15*RatioV));
		gridview.setVerticalSpacing((int)(15*RatioV));
	}

	public void initLoad(){
		//获取书架列表高度
		float height= (float) (screenHeight-150.5*RatioV);
		//创建书架列表
		apps=new ArrayList<AppElement>();
		//创建列表适配器
		bla=new BookrackListAdapter(this,apps,height);
		listView.setAdapter(bla);
		// The task receives three callbacks: initLoad fetches the entries, initEnd updates the
		// views, and onCancel leaves the screen.
		ismAsyncTask task=new ismAsyncTask(Bookrack.this);
		task.execute(new Util.activityLoad(){
			@Override
			public void onCancel() {
				// Goes to the screen named by the "classname" extra; a null name becomes a value
				// matching no case, so it falls to Boutique like any unknown name.
				String className=getIntent().getStringExtra("classname");
				if(className==null)
					className="###";
				Intent intent=null;

				if(className.equals("Boutique"))
					intent=new Intent(Bookrack.this, Boutique.class);
				else if(className.equals("NewArray"))
					intent=new Intent(Bookrack.this, NewArray.class);
				else if(className.equals("TopList"))
					intent=new Intent(Bookrack.this, TopList.class);
				else if(className.equals("Search"))
					intent=new Intent(Bookrack.this, Search.class);
				else {
					intent=new Intent(Bookrack.this, Boutique.class);
				}
				startActivity(intent);
				finish();
			}
			//添加内容
			@Override
			public void initLoad() {
				try {
					// Asks the bookshelf service for the first page of up to 30 entries for the
					// current uid.
					String req="http://api.mangashelf.example/member/member_controller/get_member_bookshelf/?uid="
							+Util.uid+"&prepage=1&pagesize=30";
					String json=JSONProvider.getJSONData(req, "");
					JSONObject jobj = new JSONObject(json);
					// Entries are added only when "result" is "true". Any exception is swallowed,
					// so entries parsed before a bad one stay in apps and the rest are dropped.
					if(jobj.getString("result").equals("true")){
						JSONArray jsonArray = new JSONArray(jobj.getString("data"));
						for(int i=0;i<jsonArray.length();i++){
							AppElement app=new AppElement();
							app.appName=jsonArray.getJSONObject(i).getString("Title");
							app.cid=jsonArray.getJSONObject(i).getString("mid");
							app.coverImageUrl=jsonArray.getJSONObject(i).getString("cover");
							// Seconds are multiplied by 1000 to get milliseconds, which the
							// adapter formats as dates and compares against each other.
							app.ModifiedDate=jsonArray.getJSONObject(i).getLong("ModifiedDate")*1000;
							app.readtime=jsonArray.getJSONObject(i).getLong("readtime")*1000;
							app.chapter_num=jsonArray.getJSONObject(i).getString("chapter_num");
							// New entries start unmarked, so no delete button shows.
							app.delFlag=false;
							apps.add(app);
						}
					}
				} catch (Exception e) {
				}
			}
			//网络加载结束后
			@Override
			public void initEnd() {
				//更新列表
				bla.notifyDataSetChanged();

				//服务器没有数据时显示空提示
				emptyTextClick();
				// 长按监听
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {

						// Toggle of the delete mark: with nothing marked, pressing row 2 marks it;
						// pressing row 5 next marks 5, unmarks 2 and records 5; pressing 5 again
						// unmarks it and clears btnFlag.
						if(btnFlag){
							if(btnFlagPosition==arg2){
								apps.get(arg2).delFlag=false;
								btnFlag=false;

							}else{
								apps.get(arg2).delFlag=true;
								apps.get(btnFlagPosition).delFlag=false;
								btnFlagPosition=arg2;
							}

						}else{
							btnFlag=true;
							btnFlagPosition=arg2;
							apps.get(arg2).delFlag=true;
						}
						//更新列表
						bla.notifyDataSetChanged();

						// Returns false, reporting the long press as not consumed.
						return false;
					}

				});

			}
			public void emptyTextClick(){
				// The tap listener is set even when the list has entries; then the text is empty
				// and the view shows nothing.
				Bookrack.this.emptytext.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Bookrack.this,Search.class);
						Bookrack.this.startActivity(intent);
						Bookrack.this.finish();
					}
				});
				if(apps==null||apps.size()==0){
					emptytext.setText("买本漫画");
				} else {
					emptytext.setText("");
				}
			}
		});
	}

	@Override
	// 接受函数
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is examined, so the same handling applies whatever the request
		// code.
		switch (resultCode) {
		// Login succeeded: load the server shelf now.
		case RESULT_OK:
			initLoad();
			break;
		// Login was abandoned: return to the calling screen with the same name-to-class mapping as
		// onCancel, falling back to Boutique.
		case RESULT_CANCELED:
			String className=getIntent().getStringExtra("classname");
			if(className==null)
				className="###";
			Intent intent=null;

			if(className.equals("Boutique"))
				intent=new Intent(Bookrack.this, Boutique.class);
			else if(className.equals("NewArray"))
				intent=new Intent(Bookrack.this, NewArray.class);
			else if(className.equals("TopList"))
				intent=new Intent(Bookrack.this, TopList.class);
			else if(className.equals("Search"))
				intent=new Intent(Bookrack.this, Search.class);
			else {
				intent=new Intent(Bookrack.this, Boutique.class);
			}
			startActivity(intent);
			finish();
			break;
		}//end switch

	}
	//按键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Any open popup is dismissed on every key press before the key is examined.
		if(pop!=null)
			pop.dismiss();
		// Menu opens the popup only when none is showing and flag allows it; the login variant is
		// used while uid is 0. A second Menu press closes it.
		if (keyCode == KeyEvent.KEYCODE_MENU && result == false
				&& flag == true) {
			flag = false;
			result = true;
			if (Util.uid == 0)
				pop = new bottomPopupWindow_Login(this, "not search");
			else
				pop = new bottomPopupWindow(this,"not search");
		} else if (keyCode == KeyEvent.KEYCODE_MENU && result == true) {
			result = false;
			flag = true;
			pop.dismiss();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the top panel if it is open.
			if (panel.isOpen()) {
				panel.closeMyPanel();
			} else {	
				// flag is reused here to record whether any row is marked for deletion.
				flag = false;				
				if(apps!=null){
					for(int i=0;i<apps.size();i++){
						if(apps.get(i).delFlag){
							flag=true;break;
						}
					}
				}
				// Back with the popup open only resets its state. Otherwise it clears all delete
				// marks, or shows dialog 1 when nothing is marked. apps cannot be null in the
				// marks branch, since flag is only set true after the null check.
				if (result) {
					result = false;
					flag = true;
					pop.dismiss();

				} else if(flag){
					for(int i=0;i<apps.size();i++){
						apps.get(i).delFlag=false;
					}
					//更新列表
					bla.notifyDataSetChanged();
				}else {
					showDialog(1);
				}
			}
		}

		// Always reports the key as not handled.
		return false;

	}
	//重载返回键
	public void onBackPressed(){

	}
	
	/**
	 * Adapter for the bookshelf list; it is also each row's touch and gesture listener, and it
	 * turns flings and taps into delete marks or navigation.
	 */
	public class BookrackListAdapter extends BaseAdapter implements OnTouchListener ,OnGestureListener{
		private List<AppElement> list;
		private LayoutInflater inf;
		private BookrackImages bookrackImages;
		private SimpleDateFormat sdf;
		private RelativeLayout.LayoutParams imgLP;
		private shangManUserDataDaoImpl userdata;
		//更新标志
		private RelativeLayout.LayoutParams imgUP;
		
		/**
		 * position is set again on every getView call, so a recycled row reports its current index
		 * to onTouch.
		 */
		class ViewHolder {
			TextView chapter;
			TextView title;
			TextView update;
			ImageView coverImg;
			ImageView updateImg;
			ImageButton del;
			int position;
		}
		/**
		 * Holder of the row most recently touched.
		 */
		ViewHolder vh = null;
		
		GestureDetector mGestureDetector;
		
		public BookrackListAdapter(Context context,
				List<AppElement> list, float height) {
			this.list = list;
			inf = LayoutInflater.from(context);
			bookrackImages= new BookrackImages();
			sdf=new SimpleDateFormat("yyyy.MM.dd  HH:mm");
			
			// Sizes the cover from the given height, e.g. 809.5 gives 809.5/5 − 10 → 151 px high,
			// 151×4/5 = 120 px wide, and an update badge 22 px high (151×3/20) and 44 px wide.
			int myHeight=(int) (height/5-10);
			int myWidth=myHeight*4/5;
			int updateImgHeight=myHeight*3/20;
			//图片在 listView 之中的位置
			imgLP=new RelativeLayout.LayoutParams(myWidth, myHeight);
			imgLP.addRule(RelativeLayout.CENTER_VERTICAL);
			//用户数据访问对象
			userdata=new shangManUserDataDaoImpl(context);
			//添加 NEW 图片
			imgUP=new RelativeLayout.LayoutParams(updateImgHeight*2,updateImgHeight);
			// Pins the update badge to the cover's right edge.
			imgUP.addRule(RelativeLayout.ALIGN_RIGHT,R.id.list_item_img_cover);
			
			mGestureDetector = new GestureDetector(this);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// The fresh holder is kept only for a newly inflated row; a recycled row's holder
			// comes from its tag.
			ViewHolder viewHolder = new ViewHolder();

			if (convertView == null) {
				convertView = inf.inflate(R.layout.bookrack_list_item, null);
				viewHolder.chapter = (TextView) convertView
						.findViewById(R.id.list_item_chapter);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.list_item_title);
				viewHolder.update = (TextView) convertView
						.findViewById(R.id.list_item_update);
				viewHolder.coverImg = (ImageView) convertView
						.findViewById(R.id.list_item_img_cover);
				viewHolder.updateImg = (ImageView) convertView
						.findViewById(R.id.list_item_img_update);
				viewHolder.del = (ImageButton) convertView
						.findViewById(R.id.list_item_imgbtn_del);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.position=position;
			viewHolder.chapter.setText("更新至第"+list.get(position).chapter_num+"章");
			viewHolder.title.setText(list.get(position).appName);
			viewHolder.update.setText("更新时间"+sdf.format(list.get(position).ModifiedDate));

			// Tagging the cover with its URL lets the image callback find the right view. If the
			// row has since been reused for another URL, findViewWithTag misses it and the late
			// image is not applied.
			viewHolder.coverImg.setTag(list.get(position).coverImageUrl);
			viewHolder.coverImg.setLayoutParams(imgLP);
			
			//有更新标志
			if(list.get(position).ModifiedDate > list.get(position).readtime ){
				viewHolder.updateImg.setBackgroundResource(R.drawable.bookrack_update);
			}else{
				viewHolder.updateImg.setBackgroundColor(0);
			}
			
			viewHolder.updateImg.setLayoutParams(imgUP);
			
			// The touch listener returns false, so the row's own touch handling still runs, and
			// making it long-clickable lets it claim the gesture so later events keep arriving.
			convertView.setOnTouchListener(this);
			convertView.setLongClickable(true);
			
			//删除图片按钮
			if(list.get(position).delFlag==true){
				viewHolder.del.setVisibility(View.VISIBLE);
				viewHolder.del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
				    	File Dir=new File("/sdcard/ShangMan");
				    	if(!Dir.exists())
				    		Dir.mkdirs();
		    			// The file name comes from the delete request via JSONProvider.replaceStr.
		    			// If that file exists and Util.isFresh accepts its modification time, the
		    			// delete is refused with a toast.
		    			File destDir=new File("/sdcard/ShangMan/"+JSONProvider.replaceStr("http://api.mangashelf.example/member/member_controller/del_member_bookshelf/" +
		    					"?uid="+Util.uid+"&mid="+list.get(position).cid)+".json");
						if(destDir.exists() && Util.isFresh(destDir.lastModified()))
							Toast.makeText(Bookrack.this, "短时间内不能重复删除同一部漫画。",Toast.LENGTH_SHORT).show();
						else {
						// Removes the local bookmark for this uid and mid, then refreshes the grid
						// data.
						shangManUserData user=new shangManUserData();
							user.setUid(Util.uid);
							user.setMid(list.get(position).cid);
							userdata.DeletUserData(user);
						
						//刷新书签网格
						initData();
						adapter.notifyDataSetChanged();
						
						//移除服务器数据
						new delAsyncTask().execute(list.get(position).cid);
						
						//删除列表
						list.remove(position);
						// The delete button belonged to the removed row, so the mark state is
						// reset.
						btnFlag=false;
						//更新列表
						bla.notifyDataSetChanged();
						
						if(list==null||list.size()==0)
							emptytext.setText("买本漫画");
						else {
							emptytext.setText("");
						}
							
						}
						}
				});
			}else{
				viewHolder.del.setVisibility(View.GONE);
			}
			// 加载图片
			Bitmap bitmap = bookrackImages.loadBitmap(list.get(position).coverImageUrl, new BookrackImages.CallBackFun() {
				@Override
				public void ImageLoaded(Bitmap imageBitmap,
						String imageUrl) {
					ImageView iv = (ImageView) parent.findViewWithTag(imageUrl);
					if (iv != null && imageBitmap != null) {
						iv.setImageBitmap(imageBitmap);
					}
				}

			});
			if (bitmap != null) {
				viewHolder.coverImg.setImageBitmap(bitmap);
			} else {
				viewHolder.coverImg.setImageResource(R.drawable.zuopin_cover_bg);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		// View.OnTouch监听
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Records which row is being touched before passing the event on, so the fling and tap
			// handlers act on that row.
			if(vh==null){
				vh=(ViewHolder)v.getTag();
			}
			if(!vh.equals(v.getTag())){
				vh=(ViewHolder)v.getTag();
			}
			myPosition=vh.position;
			return mGestureDetector.onTouchEvent(event);
		}
		// 手势监听
		@Override
        public boolean onDown(MotionEvent e) {
                return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
        	// 检测横向滑动 动作
        	if ( (e1.getX() - e2.getX()) >10 || (e1.getX() - e2.getX()) <-10) {
        		// Same mark toggle as the long-press listener, applied to the touched row.
        		if(btnFlag){
        			if(btnFlagPosition==myPosition){
        				apps.get(myPosition).delFlag=false;
        				btnFlag=false;
        			}else{
        				apps.get(myPosition).delFlag=true;
        				apps.get(btnFlagPosition).delFlag=false;
        				btnFlagPosition=myPosition;
        			}
        		}else{
        			btnFlag=true;
        			btnFlagPosition=myPosition;
        			apps.get(myPosition).delFlag=true;
        		}
        		
        		//更新列表
        		bla.notifyDataSetChanged();
        	}
        	
        	
                return false;
        }

        @Override
        public void onLongPress(MotionEvent e){

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                        float distanceY) {
                return false;
        }

        @Override
        public void onShowPress(MotionEvent e){

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e){
        	// With a row marked, a tap only clears that mark; otherwise it opens Opus for the
        	// tapped entry, passing its cid as "id".
        	if(btnFlag){
        		apps.get(btnFlagPosition).delFlag=false;
				btnFlag=false;
				//更新列表
				bla.notifyDataSetChanged();
        	}else{
        		Intent intent=new Intent();
    			intent.putExtra("id", apps.get(myPosition).cid);
    			intent.setClass(Bookrack.this, Opus.class);
    			startActivity(intent);
        	}
        	return false;
        }
        
		//删除收藏数据
		public class delAsyncTask extends AsyncTask<String, Integer, String> {
			@Override
			protected String doInBackground(String... params) {
				try {
					JSONProvider.getJSONData("http://api.mangashelf.example/member/member_controller/del_member_bookshelf/" +
							"?uid="+Util.uid+"&mid="+params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}

	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Flips the bookmark's id between 0 and 1 and redraws the grid; returning true consumes
		// the long press.
		shangManUserData userdata = list.get(position);
		if (userdata.getId() == 0)
			userdata.setId(1);
		else
			userdata.setId(0);
		// 刷新适配器
		adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		shangManUserData userdata = list.get(position);
		// Opens the reader at the bookmarked chapter and page, passing the mid under both "mid"
		// and "mmid".
		Intent i = new Intent(Bookrack.this, ismRead.class);
		i.putExtra("id", userdata.getBmchapter());
		i.putExtra("picpage",userdata.getBmpage());
		i.putExtra("mid", userdata.getMid());
		i.putExtra("mmid", userdata.getMid());
		startActivity(i);
	}
}
