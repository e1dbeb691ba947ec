/*
 * Lets the user write a comment on the current work and submit it, with a picker grid of face
 * images and a link to the comment list. onCreate binds the views and schedules a one-shot timer
 * that brings up the soft keyboard. It also wires the grid so that a picked item inserts its image
 * at the cursor, and Translate then scales the layout by the inherited Ratio and RatioV factors.
 * onClick handles three buttons: toggle the grid, send, and open the Comment screen. Sending
 * issues a request built from Opus and Util state and reads its "result" field. On success it
 * clears two JSON cache entries, for the comment list and the work's detail, before the activity
 * closes.
 */
package com.rallanix.shangman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Input extends rootActivity implements View.OnClickListener {
	EditText edit=null;
	boolean result=false;
	ImageButton ib;
	ImageButton fasong;
	ImageView face;
	
	RelativeLayout input_layout;
	RelativeLayout input_edit_layout;
	RelativeLayout input_bottom_layout;
	
	boolean flag =true;
	LayoutInflater inflater=null;
	View layout=null;
	PopupWindow pop=null;
	ImageView img1;
	ImageView img4;
	ImageView img9=null;
	GridView gridview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input);
		
		input_layout=(RelativeLayout)findViewById(R.id.input_layout);
		input_edit_layout=(RelativeLayout)findViewById(R.id.input_edit_layout);
		input_bottom_layout=(RelativeLayout)findViewById(R.id.input_bottom_layout);
		
		edit = (EditText) findViewById(R.id.edit);
		
		fasong=(ImageButton)findViewById(R.id.fasong);
		
		ib = (ImageButton) findViewById(R.id.ib);
		ib.setOnClickListener(this);
		
		face=(ImageView)findViewById(R.id.face);
		face.setOnClickListener(this);
		
		// Runs once, 100 ms after onCreate, on the Timer's own thread. toggleSoftInput with
		// HIDE_NOT_ALWAYS flips the keyboard state, which opens it when the screen starts without
		// one.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()

		{

		public void run()

		{

		InputMethodManager inputManager = (InputMethodManager) edit.getContext()

		.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.toggleSoftInput(0,

		InputMethodManager.HIDE_NOT_ALWAYS);
		// Cancelling from inside run ends the timer so its thread does not linger after the single
		// task.
		timer.cancel();

		}

		}, 100);
		
		fasong.setOnClickListener(this);
		
		gridview = (GridView) findViewById(R.id.gridview);
        // The adapter supplies the item ids that the click handler below turns into inserted
        // images.
        gridview.setAdapter(new Util.AppsAdapter(this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   			@Override
   			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
   					long arg3) {
   				// arg3 is the clicked item's id. Going through a string narrows the long to int,
   				// so an id outside int range would throw NumberFormatException. The image from
   				// Util.txtToImg is inserted at the selection start without replacing any selected
   				// text, and the grid then closes.
   				edit.getText().insert(edit.getSelectionStart(), Util.txtToImg(Integer.parseInt(arg3+""), Input.this));				
   				gridview.setVisibility(View.GONE);
   			}
   		});
        
        // Must run after every view is bound, since it reads or replaces their layout params.
        Translate();
	}
	
	/**
	 * Sizes each block from base-layout pixels times Ratio (widths, horizontal margins) or RatioV
	 * (heights, vertical gaps); with RatioV 2 the two bars become 110 pixels high and the buttons
	 * 84. ib, face and fasong keep their existing params, so their rules from the layout survive,
	 * while the bars, edit box and grid get new params.
	 */
	private void Translate(){
		LinearLayout.LayoutParams input_layout_params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, (int)(55*RatioV));
		input_layout.setLayoutParams(input_layout_params);
		
		RelativeLayout.LayoutParams ib_params = (RelativeLayout.LayoutParams)
        ib.getLayoutParams();
		ib_params.width=LinearLayout.LayoutParams.WRAP_CONTENT;
		ib_params.height=(int)(42*RatioV);
		ib_params.rightMargin=(int)(20*Ratio);
		ib.setLayoutParams(ib_params);
		
		LinearLayout.LayoutParams input_edit_layout_params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, (int)(200*RatioV));
		input_edit_layout.setLayoutParams(input_edit_layout_params);
		
		RelativeLayout.LayoutParams edit_params = new RelativeLayout.LayoutParams(
				(int)(430*Ratio), LinearLayout.LayoutParams.FILL_PARENT);
		edit_params.setMargins((int)(15*Ratio), 0, 0, 0);
		edit.setLayoutParams(edit_params);
		
		RelativeLayout.LayoutParams gridview_params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int)(200*RatioV));
		gridview_params.setMargins(0, (int)(25*RatioV), 0, 0);
		gridview.setLayoutParams(gridview_params);
		gridview.setVerticalSpacing((int)(RatioV*5));

		gridview.setHorizontalSpacing((int)(Ratio*5));

		gridview.setColumnWidth((int)(48*Ratio));
		
		LinearLayout.LayoutParams input_bottom_layout_params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT, (int)(55*RatioV));
		input_bottom_layout.setLayoutParams(input_bottom_layout_params);
		
		RelativeLayout.LayoutParams face_params = (RelativeLayout.LayoutParams)
        face.getLayoutParams();
		face_params.width=LinearLayout.LayoutParams.WRAP_CONTENT;
		face_params.height=(int)(42*RatioV);
		face.setLayoutParams(face_params);
		
		RelativeLayout.LayoutParams fasong_params = (RelativeLayout.LayoutParams)
        fasong.getLayoutParams();
		fasong_params.width=LinearLayout.LayoutParams.WRAP_CONTENT;
		fasong_params.height=(int)(42*RatioV);
		fasong_params.rightMargin=(int)(20*Ratio);
		fasong.setLayoutParams(fasong_params);
	}

	@Override
	public void onClick(View v) {
		
			switch (v.getId()) {
			case R.id.face:
				// Toggles the picker grid; picking an item also hides it.
				if(gridview.getVisibility() == View.GONE){
					gridview.setVisibility(View.VISIBLE);
				}else{
					gridview.setVisibility(View.GONE);
				}
				break;
			case R.id.fasong:
				// Whitespace-only text counts as empty, so nothing is sent and a toast asks for
				// content.
				if(edit.getText().toString().trim().equals("")){
					Toast.makeText(Input.this, "请填写内容", Toast.LENGTH_LONG).show();
				}else{
					try{
						// Only the message and author name are URL-encoded as UTF-8; uid, id and
						// authorid are appended as they are. Opus.authorid, Opus.id and
						// Opus.author are static state that must hold the current work before this
						// runs.
						String url="http://api.comicportal.example/member/comment_controller/publish_comment_apply?uid="+Opus.authorid
						+"&id="+Opus.id
						+"&idtype=cartoon&message="+URLEncoder.encode(edit.getText().toString(), "UTF-8")
						+"&authorid="+Util.uid+"&author="+URLEncoder.encode(Opus.author, "UTF-8")
						+"&source=1";
		
						System.out.println(url);
						String json = JSONProvider.getJSONData(url,0);
						// Any "result" other than the string "true" counts as failure; the break
						// leaves the switch, so the screen stays open with the text intact.
						if (!new JSONObject(json).getString("result").equals("true")) {
							Toast.makeText(Input.this, "发送失败", Toast.LENGTH_LONG).show();
							break;
						}
						Toast.makeText(Input.this, "发送成功", Toast.LENGTH_LONG).show();
						
						// Builds the latest-comments URL for this work's first page (prepage=1)
						// and hands that string to deleteJsonData, so the new comment can appear
						// when the list is next loaded.
						String clurl="http://api.comicportal.example/member/comment_controller/latest_comment_list/?idtype=cartoon";
						
						clurl=clurl+"&id="+Opus.id;
						clurl=clurl+"&prepage=1";
						JSONProvider.deleteJsonData(clurl);
						//作品详情也要重新读取：作品页按其中的评论数显示评论栏
						JSONProvider.deleteJsonData("http://api.mangaportal.example/comic/comic_controller/get_comic_detail_info/?imsi="+((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId()+"&mid="+Opus.id);
			        	// Closes only after both cache entries have been cleared.
			        	finish();
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(Input.this, "发送失败", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.ib:
				// Opens the comment list for the same work, passing Opus.id as the "id" extra;
				// this screen stays beneath it.
				Intent intent=new Intent();
				intent.putExtra("id", Opus.id);
				intent.setClass(Input.this, Comment.class);
				startActivity(intent);
				break;

			}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back closes the screen. Returning false for every key, Back included, reports the event
		// to the framework as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();		
		}
		return false;
	}

	
}
