/*
 * Shows the chapter list of one work, whose key arrives as the "id" intent extra. onCreate binds
 * the views, then startHandler creates a main-thread Handler and starts HttpThread. The thread
 * fetches the chapter JSON array into jsonArray and posts message 1, and the Handler then calls
 * setText to build one clickable row per chapter. A click opens ismRead with that chapter's "id"
 * and closes this screen. Back reopens Opus with the same id.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Directory extends Activity implements View.OnClickListener{
	LinearLayout mulu_list;
	TextView mulu_title;
	JSONArray jsonArray;
	Handler handler;
	String id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directory);
		initialView();
		id=getIntent().getStringExtra("id");
		startHandler();
	}
	private void initialView()
	{
		mulu_list=(LinearLayout)findViewById(R.id.mulu_list);
		mulu_title=(TextView)findViewById(R.id.mulu_title);	
	}
	private void setText()
	{
		// jsonArray is non-null here because setText only runs from message 1, which HttpThread
		// posts after assigning it.
		mulu_title.setText(Opus.title+"\ufffd\ufffd\ufffd\ufffd"+jsonArray.length()+"\ufffd\ufffd");
		for(int i=0;i<jsonArray.length();i++)
		{
			try{
			JSONObject jsonObject=(JSONObject)jsonArray.get(i);
			final TextView mulu_cell=new TextView(Directory.this);
			mulu_cell.setText("\ufffd\ufffd"+(i+1)+"\ufffd\ufffd    "+jsonObject.getString("Title")+"  ["+jsonObject.getString("total_page")+"P]");
			// The view id is the row index, and onClick uses it to look up the matching jsonArray
			// entry.
			mulu_cell.setId(i);
			mulu_cell.setTextSize(20);
			mulu_cell.setOnClickListener(this);
			mulu_list.addView(mulu_cell);
			
			// An empty TextView after each row serves as a spacer.
			TextView finishLine=new TextView(Directory.this);
			finishLine.setText("");
			mulu_list.addView(finishLine);
			}
			catch (Exception e) {
				// A malformed entry skips only its own row, and later rows keep their index-based
				// ids.
				e.printStackTrace();
			}
		}
	}
	public void startHandler()
	{
		   // The handler is assigned before the thread starts, so the thread always finds it set
		   // when it posts.
		   handler=new Handler()
	       {
	           public void handleMessage(Message msg)
	           {
	                 switch(msg.what)
	                 {
	                 case 1:
	                	setText();
	         	    	break;
	                 }
	          }
	       };
	       new HttpThread().dostart();
	}
	public void onClick(View v) {
		try {
			Intent it=new Intent(Directory.this,ismRead.class);
			it.putExtra("id", ((JSONObject)jsonArray.get(v.getId())).getString("id"));
			startActivity(it);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	class HttpThread extends Thread{
		public void dostart(){
			this.start();
		}
		public void run(){
			super.run();
			try{  
				String json=JSONProvider.getJSONData("http://api.comics.example/comic/comic_controller/get_comic_chapter_list/?mid="+id);
				jsonArray=new JSONArray(json);
				Message msg=new Message();
				msg.what=1;
				handler.sendMessage(msg);
			}
			catch(Exception e)
			{
				// On failure no message is posted, so the list stays empty and jsonArray stays
				// null.
				Log.e("ComicReader", String.valueOf(e));
			}
		}
	}
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 	// Back key returns to the opus page
	 	if (keyCode == KeyEvent.KEYCODE_BACK) {
	 		Intent intent = new Intent();
	 		intent.putExtra("id", getIntent().getStringExtra("id"));
	 		intent.setClass(this, Opus.class);
	 		startActivity(intent);
	 		this.finish();
	 	}
	 	return false;
	 }
}
