/*
 * Posts a comment for the comic in Opus.id. On send, the trimmed text must not be empty. The text
 * is URL-encoded as UTF-8, appended to the "opusurl" extra and fetched through JSONProvider, and
 * the reply's "result" must be the string "true". On success it drops two cached replies so the
 * first comment page and the comic details are read again, then it closes. Any exception shows the
 * failure toast and leaves the screen open with its text.
 */
package com.rallanix.shangman.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.rallanix.shangman.JSONProvider;
import com.rallanix.shangman.Opus;
import com.rallanix.shangman.R;

import java.net.URLEncoder;

import org.json.JSONObject;

//发表评论，地址为extra opusurl加上内容
public class CommentActivity extends Activity implements OnClickListener{
	EditText edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_comment);
		edit = (EditText)findViewById(R.id.weibo_edit);
		findViewById(R.id.weibo_send).setOnClickListener(this);
	}
	public void onClick(View v) {
		if (edit.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请填写内容", Toast.LENGTH_LONG).show();
			return;
		}
		try{
			// Only the empty check trims: the untrimmed text is what gets encoded and sent.
			String json = JSONProvider.getJSONData(getIntent().getStringExtra("opusurl")+URLEncoder.encode(edit.getText().toString(), "UTF-8"), 0);
			if (!new JSONObject(json).getString("result").equals("true")) {
				Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
			//删除评论第一页的缓存，作品页和评论页重新读取
			JSONProvider.deleteJsonData("http://api.comicportal.example/member/comment_controller/latest_comment_list/?idtype=cartoon&id="+Opus.id+"&prepage=1");
			//作品详情也要重新读取：作品页按其中的评论数显示评论栏
			String imsi = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
			// This detail key holds the subscriber id, so it is read the same way here to name the
			// cached reply to drop.
			JSONProvider.deleteJsonData("http://api.mangaportal.example/comic/comic_controller/get_comic_detail_info/?imsi="+imsi+"&mid="+Opus.id);
			// The screen closes only after both caches are dropped.
			finish();
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();
		}
	}
}
