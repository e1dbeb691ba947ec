/*
 * A feedback form. onCreate derives horizontal and vertical scale factors by dividing the screen
 * size by Util.baseWidth and Util.baseHeight. initialView then multiplies fixed design sizes by
 * those factors to size the views. Submit sends the message and an optional user name to a
 * feedback endpoint and treats a reply containing ":true" as success, and the left button closes
 * the form.
 */
package com.rallanix.shangman;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Feedback extends Activity implements View.OnClickListener {
	ImageView img_submit;
	ImageView leftbtn;
	EditText et_pwd, et_uname, et_message;
	RelativeLayout img_reg = null;
	LinearLayout ll_bug_content, ll_pasword, ll_backdown = null;
	public float Ratio;
	public float RatioV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		float width = display.getWidth();
		float height = display.getHeight();
		// For example, with a 720-pixel width and a baseWidth of 480, Ratio is 1.5, so the
		// 480-unit row becomes 720 pixels wide.
		Ratio = width / Util.baseWidth;
		RatioV = height / Util.baseHeight;
		initialView();
	}

	public void initialView() {
		et_uname = (EditText) findViewById(R.id.et_uname);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_message = (EditText) findViewById(R.id.et_message);
		img_submit = (ImageView) findViewById(R.id.img_submit);
		img_reg = (RelativeLayout) findViewById(R.id.img_reg);
		ll_bug_content = (LinearLayout) findViewById(R.id.ll_bug_content);
		ll_pasword = (LinearLayout) findViewById(R.id.ll_pasword);
		ll_backdown = (LinearLayout) findViewById(R.id.ll_backdown);
		leftbtn = (ImageView) findViewById(R.id.img_leftbtn);
		img_submit.setOnClickListener(this);
		leftbtn.setOnClickListener(this);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				(int) (480 * Ratio), (int) (80 * RatioV));
		img_reg.setLayoutParams(param);

		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				(int) (429 * Ratio), (int) (107 * RatioV));
		ll_bug_content.setLayoutParams(param2);

		LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) ll_backdown
		.getLayoutParams();
		param1.topMargin = (int) (20 * RatioV);

		LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(
				(int) (409 * Ratio), (int) (87 * RatioV));
		et_message.setLayoutParams(param4);
		LinearLayout.LayoutParams param5 = (LinearLayout.LayoutParams) et_message
				.getLayoutParams();
		param5.topMargin = (int) (10 * RatioV);

		LinearLayout.LayoutParams param6 = new LinearLayout.LayoutParams(
				(int) (300 * Ratio), LinearLayout.LayoutParams.WRAP_CONTENT);
		et_uname.setLayoutParams(param6);
		LinearLayout.LayoutParams param7 = (LinearLayout.LayoutParams) et_uname
				.getLayoutParams();
		param7.leftMargin = (int) (25 * Ratio);
		param7.topMargin = (int) (10 * RatioV);

		LinearLayout.LayoutParams param8 = (LinearLayout.LayoutParams) ll_pasword
		.getLayoutParams();
		param8.topMargin = (int) (10 * RatioV);

		LinearLayout.LayoutParams param9 = new LinearLayout.LayoutParams(
				(int) (300 * Ratio), LinearLayout.LayoutParams.WRAP_CONTENT);
		et_pwd.setLayoutParams(param9);
		LinearLayout.LayoutParams param10 = (LinearLayout.LayoutParams) et_pwd
				.getLayoutParams();
		param10.leftMargin = (int) (25 * Ratio);
	}

	// URL-encodes a query parameter value
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 encoding throws, the raw text is sent unencoded.
			return value;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_leftbtn:
			finish();
			break;
		case R.id.img_submit:
			String content = et_message.getText().toString();
			// An empty message is rejected with a toast and no request is made.
			if (content != null && content.length() > 0)// 判断意见合法性
			{
				String url = "";
				String name = et_uname.getText().toString();
				if (name != null && name.length() > 0) {
					url = "http://api.comics.example/member/comment_controller/set_member_callback/?content="
							+ encode(content) + "&username=" + encode(name) + "&uid="
							+ Util.uid;
				} else {
					// When no name is entered, a fixed anonymous user name is sent instead.
					url = "http://api.comics.example/member/comment_controller/set_member_callback/?content="
							+ encode(content) + "&username=匿名&uid=" + Util.uid;
				}
				try {
					// The request runs synchronously inside the click handler. Any exception,
					// including a null reply reaching indexOf, falls through to the network-error
					// toast.
					String reply = JSONProvider.getJSONData(url);
					// The check requires ":true" to appear after the first character. For example,
					// {"status":true} counts as success.
					if (reply.indexOf(":true") > 0) {
						Toast.makeText(this, "反馈成功。", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						Toast.makeText(this, "反馈失败。", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(this, "网络异常，登陆失败。", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "请填写反馈信息。", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
