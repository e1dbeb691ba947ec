/*
 * Builds and immediately shows a bottom popup with four icons that open records, the menu or
 * search, or log the user out. The host context is cast to Search when clz equals "search"
 * ignoring case, and to rootActivity otherwise. That host supplies the scale ratios and, in the
 * listener, the pop field to dismiss and the activity to start from. Each click dismisses the
 * host's pop and then acts on the icon's id.
 */
package com.rallanix.shangman;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.rallanix.shangman.data.DBbean.shangManUser;
import com.rallanix.shangman.data.shangManUserDaoImpl;

public class bottomPopupWindow extends PopupWindow{

	Context mContext;
	rootActivity app;
	/**
	 * Host kind chosen in the constructor; the listener repeats the same check to pick app or
	 * sapp, so it uses only the one that was set.
	 */
	String myclz;
	Search sapp;
	public bottomPopupWindow(Context context,String clz){
		super(context);
		
		mContext=context;
		LayoutInflater inflater=LayoutInflater.from(context);
		View layout=inflater.inflate(R.layout.nomenu, null);
		
		 myclz=clz;
		 if(!clz.equalsIgnoreCase("search")){
			 app=(rootActivity)context;	
				// 464 base pixels wide fits the four 116-wide icons exactly (4 × 116 = 464) at the
				// same scale.
				this.setWidth((int) (464*app.Ratio) );
				this.setHeight((int) (106*app.RatioV) );
		 }else{
			 sapp=(Search)context;
				this.setWidth((int) (464*sapp.Ratio) );
				this.setHeight((int) (106*sapp.RatioV) );
		 }
		 this.setContentView(layout);
		//记录
		ImageView img1 = (ImageView)layout.findViewById(R.id.iv1);
		//菜单
		ImageView img4 = (ImageView)layout.findViewById(R.id.iv4);
		//退出登录
		ImageView img9 = (ImageView)layout.findViewById(R.id.iv9);
		//搜索
		ImageView img_search = (ImageView)layout.findViewById(R.id.iv_search);
		
		bottomClickListener obs = new bottomClickListener(context);
		img1.setOnClickListener(obs);
		img4.setOnClickListener(obs);
		img9.setOnClickListener(obs);
		img_search.setOnClickListener(obs);
		
		if(!clz.equalsIgnoreCase("search")){
			img1.setLayoutParams(new LinearLayout.LayoutParams((int) (116*app.Ratio), (int) (106*app.RatioV)));
			img4.setLayoutParams(new LinearLayout.LayoutParams((int) (116*app.Ratio), (int) (106*app.RatioV)));
			img9.setLayoutParams(new LinearLayout.LayoutParams((int) (116*app.Ratio), (int) (106*app.RatioV)));
			img_search.setLayoutParams(new LinearLayout.LayoutParams((int) (116*app.Ratio), (int) (106*app.RatioV)));
		}else{
			img1.setLayoutParams(new LinearLayout.LayoutParams((int) (116*sapp.Ratio), (int) (106*sapp.RatioV)));
			img4.setLayoutParams(new LinearLayout.LayoutParams((int) (116*sapp.Ratio), (int) (106*sapp.RatioV)));
			img9.setLayoutParams(new LinearLayout.LayoutParams((int) (116*sapp.Ratio), (int) (106*sapp.RatioV)));
			img_search.setLayoutParams(new LinearLayout.LayoutParams((int) (116*sapp.Ratio), (int) (106*sapp.RatioV)));
		}
		// After sizing, the popup gets a fully transparent background and is shown at the bottom
		// edge, so constructing it is enough to display it.
		this.setContentView(layout);
        
        //实例化一个透明的ColorDrawable  
        ColorDrawable dw = new ColorDrawable(0x00000000);  
        //设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);  
          
        //显示窗口
        this.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
	}
	
	public class bottomClickListener implements OnClickListener {
		Intent intent;
		/**
		 * The context argument is not used; the toast uses mContext from the outer window.
		 */
		public bottomClickListener(Context context) {
			
		}

		public void onClick(View v) {
			if(!myclz.equalsIgnoreCase("search")){
				// Dismisses whatever window the host holds in pop before acting.
				app.pop.dismiss();
				switch (v.getId()) {
				case R.id.iv1:					
					intent = new Intent(app,Record.class);
					app.startActivity(intent);
					break;

				case R.id.iv4:	

					intent = new Intent(app, MenuActivity.class);
					app.startActivity(intent);
					break;

				case R.id.iv9:
					// Logout copies the current Util.uid into the record before resetting it to 0,
					// so the stored row for that user gets login state 0.
					shangManUser user=new shangManUser();
					user.setUid(Util.uid);
					user.setLoginstate(0);
					(new shangManUserDaoImpl(app)).updateLoginState(user);
					Util.uid=0;	
					// Only a Bookrack host is replaced by Boutique and finished; other hosts stay
					// open after logout.
					if(app.getClass().getSimpleName().equals("Bookrack")){
						intent = new Intent(app,Boutique.class);
						app.startActivity(intent);
						app.finish();
					}
					Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT).show();
					break;

				case R.id.iv_search:
					intent = new Intent(app,Search.class);
					app.startActivity(intent);
					break;
				}
			}else{
				// Same actions as above, with the Search host.
				sapp.pop.dismiss();
				switch (v.getId()) {
				case R.id.iv1:					
					intent = new Intent(sapp,Record.class);
					sapp.startActivity(intent);
					break;

				case R.id.iv4:	

					intent = new Intent(sapp, MenuActivity.class);
					sapp.startActivity(intent);
					break;

				case R.id.iv9:
					shangManUser user=new shangManUser();
					user.setUid(Util.uid);
					user.setLoginstate(0);
					(new shangManUserDaoImpl(sapp)).updateLoginState(user);
					Util.uid=0;	
					if(sapp.getClass().getSimpleName().equals("Bookrack")){
						intent = new Intent(sapp,Boutique.class);
						sapp.startActivity(intent);
						sapp.finish();
					}
					Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT).show();
					break;

				case R.id.iv_search:
					intent = new Intent(sapp,Search.class);
					sapp.startActivity(intent);
					break;
				}
			}
			
			
		}
	}

}
