/*
 * Shows saved bookmarks in a three-column drag-sortable grid, nine per page, read from a
 * serialized list on external storage through a class-filtered object stream. A Handler on the
 * main thread maps integer message codes to actions: entering edit mode, opening the reader at a
 * bookmark's chapter and page, deleting a bookmark and rewriting the file, or restarting this
 * screen. Paging and selection go through statics: Util.shuqiannum is the current page and
 * GridViewInterceptorbook.id the selected cell, combined into a list index. Bottom tabs and the
 * back button leave for other screens, and the menu key toggles a popup.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

/**
 * 书签
 */
public class BookMark extends Activity implements OnClickListener{
	GridViewInterceptorbook grid = null;//书签所用的grid
	AppElementAdapterbook adapter;//适配器
	/**
	 * Public static and replaced on every onCreate; null when the file is missing, unreadable or
	 * holds a rejected class.
	 */
	public static List<BookMarkEntity> list = null;//从sd卡上读取书签内容
	ImageButton shanchuib = null;//删除按钮
	ImageButton fenxiangib;//分享按钮
	ImageButton backshujia;//返回按钮
	ImageView bgiv;//灰色背景
	Resources res;
	ImageView wanchengtop = null;//页面上方完成按钮
	Handler handler = null;
	ImageView bgivtop;//页面上方背景
	ImageView backtop;//页面上方返回按钮
	TextView textnumber = null;//创建右上方textview
	StringBuffer sbr;//拼接文本的类
	/**
	 * True while the menu popup is showing, so the next menu or back press dismisses it.
	 */
	boolean result=false;
	static boolean flagaa = false;
	ImageView img1,img2,img3,img4;
	/**
	 * Cleared while the popup is open, so the menu key cannot open a second one on top.
	 */
	boolean flag=true;
	LayoutInflater inflater=null;//创建布局加载对象
	View layout=null;
	PopupWindow pop=null;
	
	/****底部的标题img********/
	ImageView boutique_imv_1,boutique_imv_2,boutique_imv_3,boutique_imv_5;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bookmark);
		boutique_imv_1=(ImageView) this.findViewById(R.id.boutique_imv_1);
		boutique_imv_1.setOnClickListener(this);
		boutique_imv_2=(ImageView) this.findViewById(R.id.boutique_imv_2);
		boutique_imv_2.setOnClickListener(this);
		boutique_imv_3=(ImageView) this.findViewById(R.id.boutique_imv_3);
		boutique_imv_3.setOnClickListener(this);
		boutique_imv_5=(ImageView) this.findViewById(R.id.boutique_imv_5);
		boutique_imv_5.setOnClickListener(this);
		// Reader returns null on any failure, and the else branch below then sets the page count
		// to 1.
		list = (ArrayList<BookMarkEntity>) Reader("sdcard/data.code");//读取书签内容
		if(list!=null){
			// Page count is the size divided by nine, rounded up, but never below 1: 18 items give
			// 2 pages, 19 give 3, and 0 give 0/9+1 = 1.
			if((list.size()/9)>0&&(list.size()%9==0)){//页数大于0，而且是9的整数倍
				Util.shuqianpage=(list.size()/9);
			}else{
				Util.shuqianpage= list.size()/9+1;//不是9的倍数即页数+1
			}
		}else{
			Util.shuqianpage=1;//页数为1
		}
		backshujia = (ImageButton) this.findViewById(R.id.backshujia);
		backshujia.setOnClickListener(this);
		res = this.getResources();
		bgivtop = (ImageView) this.findViewById(R.id.bgivtop);
		backtop = (ImageView) this.findViewById(R.id.backtop);
		backtop.setOnClickListener(this);
		wanchengtop = (ImageView) this.findViewById(R.id.wanchengtop);
		wanchengtop.setOnClickListener(this);//为完成按钮设置监听器
		bgiv = (ImageView) this.findViewById(R.id.bgiv);//灰色背景
		fenxiangib = (ImageButton)this.findViewById(R.id.fenxiangib);
		shanchuib = (ImageButton)this.findViewById(R.id.shanchuib);
		textnumber = (TextView)this.findViewById(R.id.textnumber);
		sbr=new StringBuffer();
		// Builds the page indicator from the current page, which the back button resets to 1, and
		// the total just computed.
		sbr.append("第").append(Util.shuqiannum).append("页")
			.append("共").append(Util.shuqianpage).append("页");
		textnumber.setText(sbr);
		FrameLayout fl=(FrameLayout)this.findViewById(R.id.fl);//添布局
		grid = new GridViewInterceptorbook(this);
		// Three columns with nine bookmarks per page gives three rows per page.
		grid.setNumColumns(3);//创建gridview的列数
		grid.setGravity(Gravity.CENTER);
		fl.addView(grid);
		/**适配器设置************************************/
		adapter = new AppElementAdapterbook(this, DataAccessbook.getApps(res),R.layout.bookrackimg);
		/***********************************************/
		grid.setDropListener(new GridViewInterceptorbook.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Passes the dragged item and both positions to the adapter's move.
				adapter.move(adapter.getItem(from), from,to);
			}
		});
		
		grid.setAdapter(adapter);
		
		
		
		
		// Created on the main thread in onCreate, so every case may touch views directly.
		handler = new Handler(){//实现跳转到完整阅读界面
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://表示解锁，设置GridVIewInterceptor中的标志位为true
					// Unlocks editing by setting the grid's static flags before enterEditMode,
					// then shows the grey background and the share and delete buttons.
					GridViewInterceptorbook.flag=true;
					GridViewInterceptorbook.tiaozhuan=false;//跳转标志位，可以接收点击事件
					grid.enterEditMode();
					bgiv.setVisibility(View.VISIBLE);fenxiangib.setVisibility(View.VISIBLE);shanchuib.setVisibility(View.VISIBLE);
					backtop.setOnClickListener(BookMark.this);
					wanchengtop.setOnClickListener(BookMark.this);
					break;

				case 99://解锁之后，进行跳转
					grid.tiaozhuan=false;
					BookMark.this.finish();
					Intent intent=new Intent(BookMark.this,ismRead.class);
					// List index is the page offset plus the cell: page 2, cell 4 gives (2-1)*9+4
					// = 13. The chapter id is passed as a String, and the page is passed as is.
					intent.putExtra("id", list.get(((Util.shuqiannum-1)*9+GridViewInterceptorbook.id)).getChapter_id()+"");
					intent.putExtra("picpage", list.get(((Util.shuqiannum-1)*9+GridViewInterceptorbook.id)).getPage());
					startActivityForResult(intent, 0);
					break;

				case 4://删除按钮的点击事件
					// Same page-plus-cell index as case 99; a cell past the end of the list only
					// resets the buttons.
					int fenb1=(Util.shuqiannum-1)*9+GridViewInterceptorbook.id;
					if(fenb1<list.size()){
					list.remove(fenb1);//把这个元素在集合中删除
					// Saves the shortened list, then restarts this activity so onCreate rebuilds
					// the grid and page count from the file.
					write(list, "sdcard/data.code");//把新修改的集合重新写到文件中
					BookMark.this.finish();
					Intent intent1=new Intent(BookMark.this,BookMark.class);
					startActivity(intent1);
												
					// Sets the selection back to -1, the value this class uses for no selected
					// cell.
					GridViewInterceptorbook.id=-1;
					shanchuib.setImageResource(R.drawable.shujia_shanchu_btn);
					fenxiangib.setImageResource(R.drawable.shujia_fenxiang_btn);
					bgiv.setVisibility(View.GONE);fenxiangib.setVisibility(View.GONE);shanchuib.setVisibility(View.GONE);
					}else{
						GridViewInterceptorbook.id=-1;
						shanchuib.setImageResource(R.drawable.shujia_shanchu_btn);
						fenxiangib.setImageResource(R.drawable.shujia_fenxiang_btn);
						bgiv.setVisibility(View.GONE);fenxiangib.setVisibility(View.GONE);shanchuib.setVisibility(View.GONE);
						
					}
					grid.shanchu=false;
					grid.fenxiang=false;
					break;

				case 2://重新打开书签页
					// Removes any queued edit-mode message so it cannot run after this instance
					// finishes.
					handler.removeMessages(0);
					BookMark.this.finish();
					Intent intenttiao2 = new Intent(BookMark.this,BookMark.class);
					startActivity(intenttiao2);
					
					break;
				case 3://重新打开书签页
					// Same restart as case 2.
					handler.removeMessages(0);
					BookMark.this.finish();
	                Intent intentright1 = new Intent(BookMark.this,BookMark.class);
					startActivity(intentright1);
					
					break;
					
				case 5://分享按钮点击事件
					grid.shanchu=false;
					grid.fenxiang=false;
					bgiv.setVisibility(View.GONE);fenxiangib.setVisibility(View.GONE);shanchuib.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		}; 
	}
	
	
	
	
	
	@Override
	public void onClick(View v) {
		Intent intent1=new Intent();
		switch (v.getId())
		{
		// Each bottom tab starts its screen and finishes this one, so bookmarks are not kept on
		// the back stack.
		case R.id.boutique_imv_1:
			intent1 = new Intent(this, Boutique.class);
			startActivity(intent1);
			this.finish();
			break;
		case R.id.boutique_imv_2:
		    intent1 = new Intent(this, NewArray.class);
			startActivity(intent1);
			this.finish();
			break;
		case R.id.boutique_imv_3:
			intent1 = new Intent(this, TopList.class);
			startActivity(intent1);
			this.finish();
			break;
		case R.id.boutique_imv_5:
			intent1 = new Intent(this, Search.class);
			startActivity(intent1);
			this.finish();
			break;

		default:
			break;
			
		}
		
		// Leaving by the back button resets the page to 1, so the next visit starts on the first
		// page.
		if(v==backshujia){//返回按钮的点击事件
			Intent intent = new Intent(BookMark.this,Bookrack.class);
			Util.shuqiannum=1;
			startActivity(intent);
			
			BookMark.this.finish();
			
		}
		// Cancels editing: clears the selection, restores the button images and hides the edit
		// controls and top bar.
		if(v==backtop){//返回按钮点击事件
			GridViewInterceptorbook.id=-1;
			shanchuib.setImageResource(R.drawable.shujia_shanchu_btn);
			fenxiangib.setImageResource(R.drawable.shujia_fenxiang_btn);
			bgiv.setVisibility(View.GONE);fenxiangib.setVisibility(View.GONE);shanchuib.setVisibility(View.GONE);
			bgivtop.setVisibility(View.GONE);backtop.setVisibility(View.GONE);wanchengtop.setVisibility(View.GONE);
	 	}
	}

	/******************通过获得的键的keyCode，做出相应的动作********************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The first menu press opens a fixed 480 by 175 pixel popup and sets result; the next menu
		// press or a back press closes it.
		if (keyCode == KeyEvent.KEYCODE_MENU && !result && flag) {//点击menu弹出此页面
			flag=false;
			result = true;
			inflater=(LayoutInflater)BookMark.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
			layout=inflater.inflate(R.layout.nomenu, null);//通过LayoutInflater的inflate方法获得布局文件的view对象                   
			pop=new PopupWindow(layout, 480,175);//创建宽480、高175的PopupWindow
			 pop.showAtLocation(layout, Gravity.CENTER, 20, 645);//设置poupwindow的位置
			 pop.showAsDropDown(layout);//以下列表项为一个对象的方式弹出
			 img1 = (ImageView)layout.findViewById(R.id.iv1);
			 img2 = (ImageView)layout.findViewById(R.id.iv2);
			 img3 = (ImageView)layout.findViewById(R.id.iv3);
			 img4 = (ImageView)layout.findViewById(R.id.iv4);
		} else if(keyCode==KeyEvent.KEYCODE_MENU && result){
			result = false;
			flag=true;//菜单弹出的分类可以点击
			pop.dismiss();//使得这个弹出的界面消失
		}//再次按menu键时弹出的界面消失
		// Back closes an open popup; with no popup showing it finishes the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(result){
				result = false;
				flag=true;//菜单弹出的分类可以点击
				pop.dismiss();//使得这个弹出的界面消失
			}else{
				finish();
			}
		}else{
			// Runs for every key except back. Until the popup has been inflated, img1 to img4 are
			// null, and the exception this raises is caught and ignored below.
			try{
				 img1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						flag=true;
						result = false;
						pop.dismiss();
						// A Util.uid of 0 goes to Login, and any other value goes to Record.
						if(Util.uid!=0){
							Intent intent=new Intent(BookMark.this,Record.class);
							startActivity(intent);
						}else{
							Intent intent=new Intent(BookMark.this,Login.class);
							startActivity(intent);
						} }});
				img2.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						Toast.makeText(BookMark.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
						result = false;
						flag=true;
						pop.dismiss();
					}});
				img3.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						
						result = false;
						flag=true;
						pop.dismiss();
					}});
				
				img4.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						Intent intent=new Intent(BookMark.this,MenuActivity.class);
						startActivity(intent);
						result = false;
						pop.dismiss();
						flag=true;
					}});
				}catch(Exception e){}
		}return false;
	}
	
	/************************************************************/
	//读取文件中信息的方法  
	public static Object Reader(String path){
		// Returns the object read from path, or null if the file is missing, unreadable or names a
		// class outside isBookMarkClass; errors are only logged.
		Object object = null;
		try (FileInputStream file = new FileInputStream(path)) {
			ObjectInputStream in = new ObjectInputStream(file) {
				// Checks each class named in the stream before it is loaded, so reading stops with
				// InvalidClassException at the first class not allowed.
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!isBookMarkClass(name)) {
						throw new InvalidClassException(name, "unexpected class in bookmark file");
					}
					return super.resolveClass(desc);
				}
			};
			object = in.readObject();  
			in.close();
		} catch (Exception e) {
			Log.e("BookMark", String.valueOf(e));
		}
		return object;  
	}  
	// 书签文件中允许出现的类
	private static boolean isBookMarkClass(String name) {
		// Allows ArrayList and BookMarkEntity by exact name.
		if (name.equals(ArrayList.class.getName())
				|| name.equals(BookMarkEntity.class.getName())) {
			return true;
		}
		// Other allowed classes must sit directly in java.lang: java.lang.Integer passes, but
		// java.lang.reflect.Proxy fails because a dot follows the prefix.
		String lang = "java.lang.";
		return name.startsWith(lang) && name.indexOf('.', lang.length()) < 0;
	}
	// 写入到文件中的方法
	public static void write(Object object, String path) {
		// Overwrites the file at path with the serialized object; failures are only logged at info
		// level, so callers never learn a save failed.
		try (FileOutputStream file = new FileOutputStream(path)) {
			ObjectOutputStream out = new ObjectOutputStream(file);
			out.writeObject(object);
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.i("BookMark", String.valueOf(e));
		}
	}
	/************************************************************/
	
}//class BookMark
