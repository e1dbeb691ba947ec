/*
 * Runs a paid purchase for a work or chapter through MiguSdk. onCreate reads mid, cid, imsi and
 * the "from" mode (1 by default) from the intent. It relabels the main option for modes 2 and 3,
 * hides the double_buy block in mode 3, and then initialises the SDK. A tap picks a purchase type
 * and its pay code and calls the SDK's pay. Its callback logs a successful payment to the server,
 * clears a cached JSON response that depends on the mode, sets the activity result and closes the
 * screen. Back cancels and shuts the SDK down.
 */
package com.rallanix.shangman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.migu.sdk.api.MiguSdk;

import org.json.JSONObject;

public class Jifeis extends rootActivity implements View.OnClickListener {
	private boolean butflag=true;
	private String mPaycode;
	private String mid;
	private String cid;
	/**
	 * Caller mode. 2 and 3 change the main label, and 3 also hides the double-buy block and makes
	 * the main option type 3; 1 and 3 choose which cache entry a confirmed payment clears.
	 */
	private int from;
	/**
	 * Purchase type from the last tap: 1 for the main option, 2 for img_yugou, 3 for the main
	 * option in mode 3. Each type maps to one of the three pay-code constants.
	 */
	private int jifei_type=1;
	ImageView img_jifei;
	ImageView img_yugou;
	ImageView img_danzhang;
	
	private Context context;
	
	private static final String LEASE_PAYCODE = "300000394001";
	private static final String LEASE_PAYCODE2 = "300000394002";
	private static final String LEASE_PAYCODE3 = "300000394003";
	
	private String imsi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jifeis);

		img_jifei = (ImageView) findViewById(R.id.img_jifei);
		img_jifei.setOnClickListener(this);
		
		img_yugou = (ImageView) findViewById(R.id.img_yugou);
		img_yugou.setOnClickListener(this);
		
		mid=getIntent().getStringExtra("mid");
		cid=getIntent().getStringExtra("cid");
		imsi=getIntent().getStringExtra("imsi");
		from=getIntent().getIntExtra("from", 1);
		if(2==from){
			((TextView) findViewById(R.id.txt_jifei)).setText("下载这部");
		}else if(3==from){
			((TextView) findViewById(R.id.txt_jifei)).setText("只看本章");
			((LinearLayout) findViewById(R.id.double_buy)).setVisibility(View.GONE);
		}
		context = this;
		// Initialised with this activity here so that later pay calls from onClick have a ready
		// SDK.
		MiguSdk.initializeApp(this);
	}

	@Override
	public void onClick(View v) {
		if(butflag){
		butflag=false;
		switch (v.getId()) {
		case R.id.img_jifei:
			jifei_type=1;
			if(3==from){
				jifei_type=3;
			}
			break;
		case R.id.img_yugou:
			jifei_type=2;
			break;
		default:
			jifei_type=1;
			break;
		}
		// Types 2 and 3 get their own codes; type 1 and any other value fall back to
		// LEASE_PAYCODE.
		if(2==jifei_type){
			mPaycode = LEASE_PAYCODE2;
		}else if(3==jifei_type){
			mPaycode = LEASE_PAYCODE3;
		}else{
			mPaycode = LEASE_PAYCODE;  
		}
		butflag=true;
        MiguSdk.IPayCallback payCallback = new MiguSdk.IPayCallback() {
			@Override
			public void onResult(int resultCode, String[] itemIds, Object ogj) {
				String result = "";
				Intent intent=getIntent();

				// 1: 支付成功, 2: 支付失败, 3: 支付取消
				switch (resultCode) {
				case 1:
					result = "购买成功";   
					// The log request carries the pay code that was charged, with tradeid left
					// empty.
					String jifeiUrl = "http://api.comicportal.example/comic/jifei/set_log/?" +
						"from=1" +
						"&mid=" + mid + "&imsi=" + imsi + "&paycode=" + mPaycode +
						"&tradeid=&cid=" + cid;
					// Stays empty if the request or parsing throws, which then counts as an
					// unconfirmed log.
					String result_code = "";
						try {
							String json = JSONProvider.getJSONDataFromWeb(jifeiUrl);
							JSONObject jsonObject = new JSONObject(json);
							result_code = jsonObject.getString("code");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only a server code of "1" clears a cache entry and reports RESULT_OK;
						// otherwise this branch sets no result before closing.
						if(result_code.equals("1")){
							// Mode 1 clears the work's detail entry and mode 3 the chapter list;
							// mode 2 clears neither.
							if(1==from){
								//删除缓存
								String url="http://api.comicportal.example/comic/comic_controller/get_comic_detail_info/?" +
										"imsi=" + imsi + "&mid=" + mid;
								JSONProvider.deleteJsonData(url);
							}else if(3==from){
								String url="http://api.comicportal.example/comic/comic_controller/get_comic_chapter_list/?" +
										"mid=" + mid +
										"&imsi=" + imsi;
								JSONProvider.deleteJsonData(url);
							}
							// Returns the launching intent, so the caller gets its own extras
							// (mid, cid, imsi, from) back with RESULT_OK.
							setResult(RESULT_OK,intent);
						}
					break;
				case 2:
					result = "购买失败！";
					setResult(RESULT_CANCELED,intent);
					break;
				case 3:
					result = "购买取消！";
					setResult(RESULT_CANCELED,intent);
					break;
				default:
					result = "购买取消！";
					setResult(RESULT_CANCELED,intent);
					break;
				}
				
				if (!result.equals("")) {
					Toast.makeText(Jifeis.this, result, Toast.LENGTH_LONG).show();
				}
				// Every result code closes the screen after its toast.
				finish();
			}
        };
		// mPaycode was chosen just above from jifei_type; the callback reads mid, cid, imsi and
		// from from this activity.
		MiguSdk.pay(this, mPaycode, "assets/billing.xml",  "", "SSSddddewwss",payCallback);		
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Unlike the pay callback, Back returns a new intent holding only "from", with
			// RESULT_CANCELED.
			Intent intent=new Intent();
			intent.putExtra("from", from);
			 setResult(RESULT_CANCELED,intent);
			
			// The SDK is shut down before the screen finishes. Returning false leaves the key
			// event reported as unhandled.
			MiguSdk.exitApp();
			finish();
		}
		return false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
