/*
 * Shows one of two static text screens, an About page or a Help page, chosen by the integer "key"
 * extra of the launching intent. onCreate fixes a portrait, title-less window and measures the
 * display. It derives horizontal and vertical scale factors against Util's base size, and then
 * initView looks up the views and resizes the header, the middle block and the second title's
 * margin. The mode branch then fills or hides the five title and content views. Help text first
 * passes through toDBC, so full-width letters and punctuation show as ordinary ASCII.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpAbout extends Activity{
	private RelativeLayout top;
	private LinearLayout middle;
	
	Button back;
	TextView title;
	TextView title1;
	TextView title2;
	TextView title3;
	
	TextView content1;
	TextView content2;
	TextView content3;
	TextView content4;
	TextView content5;
	

	private float screenWidth;
	private float screenHeight;
	/**
	 * Width scale factor, the screen width divided by Util.baseWidth; RatioV is the same for
	 * height, and initView multiplies base-layout pixel sizes by these.
	 */
	private float Ratio;
	private float RatioV;
	
	int result=0;
	
	Intent intent=null;
	
	private String introduce="ｉ尚漫网站（h t t p : / / w w w . c o m i c p o r t a l . e x a m p l e）于2010年9月25日上线，" +
			"2011年1月升级改版，由示例文化传媒集团创办。ｉ尚漫作为尚漫原创漫画全媒体出版平台" +
			"（包括《尚漫》杂志、尚漫图书、ｉ尚漫网站、ｉ尚漫无线、尚漫客户端）中的重要一环，" +
			"将致力于打造中国原创漫画新空间。任何个人和机构，只要你喜欢原创漫画，有激情有梦想，" +
			"ｉ尚漫将是你最好的朋友和伙伴，请让我们携起手来一起开创中国原创漫画的美好明天！";
	
	private String declare="ｉ尚漫（w w w . c o m i c p o r t a l . e x a m p l e）由示例文化传媒集团主办。" +
			"示例文化传媒集团按照下列条款与条件在ｉ尚漫提供信息和产品。访问本网站即表示您同意" +
			"这些条款与条件。ｉ尚漫保留无需通知即可随时根据具体情况自行更改这些条款和条件，" +
			"以及本网站所提及的产品、服务、价格与程序的权利。若违反下列条款与条件，则ｉ尚漫保留" +
			"诉诸法律寻求赔偿的权利。ｉ尚漫保留一切未在此明示授予的权利。";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        // Set after requestWindowFeature, which must come before any content is added, and before
        // initView, whose findViewById calls need this layout in place.
        setContentView(R.layout.helpabout);
        
        WindowManager wm = this.getWindowManager();
    	Display display = wm.getDefaultDisplay();
    	screenWidth = display.getWidth();
    	screenHeight = display.getHeight();
    	// The factors must exist before initView, which reads screenWidth, Ratio and RatioV. For
    	// example, a screen 1.5 times the base height gives RatioV 1.5, so the 80-pixel top bar
    	// becomes 120.
    	Ratio = screenWidth / Util.baseWidth;  
    	RatioV = screenHeight / Util.baseHeight; 
    	
    	initView();
    	
    	// Back simply finishes this activity, returning to whatever started it.
    	back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
    	});
    	
    	// 1 selects About and 2 selects Help; the default -1, or any other value, leaves the
    	// layout's own texts untouched.
    	result=getIntent().getIntExtra("key", -1);
    	if(result==1){
    		title.setText("关于");
    		title1.setText("尚漫简介");
    		title2.setText("版权说明");
    		title3.setText("联系我们");
    		
    		content2.setVisibility(View.GONE);
    		content3.setVisibility(View.GONE);
    		
    		content1.setText(introduce);
    		content4.setText(declare);
    		content5.setText("客服电话：4000000000");
    	}
    	else if(result==2){
    		title.setText("帮助");
    		title1.setText("如何使用");
    		title2.setText("可能出现的问题");
    		
    		// Help sets these visible explicitly because it fills four content entries.
    		content2.setVisibility(View.VISIBLE);
    		content3.setVisibility(View.VISIBLE);
    		
    		
    		content1.setText(toDBC("◎阅读内容时，单击屏幕左（右）部分进行翻页。"));
    		content2.setText(toDBC("◎双击屏幕可以放大图片。亮点是，上下左右四个角能使屏幕快速跳转"));
    		content3.setText(toDBC("◎点击ｍｅｎｕ键，可以通过“收藏”将漫画存放至“我的书架”"));
    		content4.setText(toDBC("◎如出现闪退现象，尝试清空缓存文件"));
    		
    		
    		// Help has no third section, so its heading and the fifth content view are dropped.
    		title3.setVisibility(View.GONE);
    		content5.setVisibility(View.GONE);
    	}
    }
	
	 private void initView(){
		 top=(RelativeLayout)findViewById(R.id.helpabout_toplayout);
		 middle=(LinearLayout)findViewById(R.id.helpabout_middlelayout);
		 
		 back=(Button)findViewById(R.id.helpabout_back);
    	 title=(TextView)findViewById(R.id.helpabout_title);
    	 title1=(TextView)findViewById(R.id.helpabout_text_title1);
    	 title2=(TextView)findViewById(R.id.helpabout_text_title2);
    	 title3=(TextView)findViewById(R.id.helpabout_text_title3);
    	 
    	 content1=(TextView)findViewById(R.id.helpabout_text_content1);
    	 content2=(TextView)findViewById(R.id.helpabout_text_content2);
    	 content3=(TextView)findViewById(R.id.helpabout_text_content3);
    	 content4=(TextView)findViewById(R.id.helpabout_text_content4);
    	 content5=(TextView)findViewById(R.id.helpabout_text_content5);
    	 
    	 // Skipped when the display exactly matches the base size, where the layout's own
    	 // dimensions already fit. Each value here is a base-layout pixel count times a factor,
    	 // truncated to int.
    	 if(screenWidth != Util.baseWidth || screenHeight != Util.baseHeight){
    		 RelativeLayout.LayoutParams toprl = (RelativeLayout.LayoutParams)
    		 top.getLayoutParams();
    		 toprl.height=(int)(80*RatioV);
    		 
    		 RelativeLayout.LayoutParams toprl1=(RelativeLayout.LayoutParams)
    		 middle.getLayoutParams();
    		 toprl1.width=(int)(400*Ratio);
    		 toprl1.topMargin=(int)(30*RatioV);
    		 
    		 LinearLayout.LayoutParams title2ll=(LinearLayout.LayoutParams)
    		 title2.getLayoutParams();
    		 title2ll.topMargin=(int)(20*RatioV);
    	 }
    }
	 
	 // 全角字符转半角
	 private String toDBC(String input) { 
		// toCharArray returns a new array, so the conversion builds a fresh String and leaves
		// input unchanged; characters outside the two cases below, such as Chinese text, pass
		// through.
		char c[] = input.toCharArray(); 
		for (int i = 0; i < c.length; i++) {
			
			// The ideographic space U+3000 lies outside the full-width block, so it is mapped to a
			// plain space on its own.
			if (c[i] == '\u3000') {
				
				c[i] = ' ';
			} 
			else if(c[i]>'\uFF00'&&c[i]<'\uFF5F'){
				
				// Full-width forms U+FF01 to U+FF5E sit exactly 65248 above their ASCII
				// counterparts: '！' U+FF01 (65281) minus 65248 gives 33, which is '!'. The strict
				// bounds leave U+FF00 and U+FF5F unchanged.
				c[i] = (char)(c[i] - 65248);
			} 
		} 
		
		return new String(c);
	} 
}
