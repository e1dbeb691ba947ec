/*
 * Shows a sign-in screen that checks the typed name and password against a remote service, stores
 * the outcome locally and returns to the calling activity with a result code. Taps on the login
 * image and the Enter key on the password field both call doLogin, gated by loginFlag. On a "true"
 * result the uid goes to Util.uid and the application object, a user row is added or updated, and
 * the bookshelf entries are saved before the activity finishes with RESULT_OK. Back finishes with
 * RESULT_CANCELED while Util.uid is 0, otherwise with RESULT_OK.
 */
package com.rallanix.shangman;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallanix.shangman.data.DBbean.shangManUser;
import com.rallanix.shangman.data.DBbean.shangManUserData;
import com.rallanix.shangman.data.shangManUserDaoImpl;
import com.rallanix.shangman.data.shangManUserDataDaoImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends rootActivity implements OnClickListener{

	LinearLayout outLL; 
	ImageView img_reg,img_login; 
	LinearLayout nameLine,passwordLine,submitLine;
	CheckBox checkBox;
	AutoCompleteTextView et_uname;
	EditText et_pwd;
	Intent comeintent; 
	//数据库操作实例  
    private shangManUserDataDaoImpl userData;
    
    MyApplication myApp;

    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.login);
		//数据库操作实例  
        userData=new shangManUserDataDaoImpl(this);   
        myApp =(MyApplication) getApplication();
        
		// initialView must assign et_uname before the timer task below reads it 100 ms later; the
		// task toggles the soft keyboard once, then cancels the timer so its thread ends.
		initialView();
		
		final Timer timer = new Timer(); 
		timer.schedule(new TimerTask() { 
			public void run() { 
				InputMethodManager inputManager = (InputMethodManager)et_uname.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				timer.cancel();
			} 
		}, 100); 

		comeintent = getIntent();
	}

	public void initialView() {

		et_uname = (AutoCompleteTextView) this.findViewById(R.id.et_uname);
		// Name suggestions come from a cursor adapter over the "shangmanuser" table's "smu_name"
		// column; onStop closes it.
		mca = new MyCursorAdapter(this, null, "shangmanuser", "smu_name");
		et_uname.setAdapter(mca);
    	
		
		et_pwd = (EditText) this.findViewById(R.id.et_pwd);
		img_reg = (ImageView) this.findViewById(R.id.img_reg);
		img_login = (ImageView) this.findViewById(R.id.img_login);
		img_login.setOnClickListener(this);
		img_reg.setOnClickListener(this);
		nameLine = (LinearLayout)findViewById(R.id.nameLine);
		
		passwordLine = (LinearLayout)findViewById(R.id.passwordLine);
		submitLine = (LinearLayout)findViewById(R.id.submitLine);
		submitLine.setOnClickListener(this);
		outLL = (LinearLayout) this.findViewById(R.id.outLL);
		checkBox = (CheckBox)findViewById(R.id.login_checkbox);
		 
		// Enter starts a login only when loginFlag shows none is marked running; returning false
		// passes the key on to the field's default handling.
		et_pwd.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER){
				if(loginFlag==false)
				{
				loginFlag = true;
				doLogin();
				}
			}
			     
			return false;
			}
			});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_reg:
			Uri uri = Uri.parse("http://home.comicsite.example/register.php");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.img_login:
			if (loginFlag == false) {
				loginFlag = true;
				doLogin();
			}

			break;
		// Tapping anywhere on the submit row flips the remember-login checkbox.
		case R.id.submitLine:
			if(checkBox.isChecked())
				checkBox.setChecked(false);
			else 
				checkBox.setChecked(true);
			break;
		default:
			break;
		}
	}


	/**
	 * Set to true before each doLogin call and reset to false on each failure path; it stays true
	 * on success because the activity finishes.
	 */
	boolean loginFlag = false;

	private void doLogin() {
		Intent intent = new Intent();				
		String name = et_uname.getText().toString();	
		String password = et_pwd.getText().toString();
		// Empty fields show the failure toast and release loginFlag without any network call.
		if(name == null || name.length() < 1 || password == null || password.length() < 1){
			Toast.makeText(Login.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();	
			loginFlag = false;
			return;
		}
		
		try {
			//用户名和密码放在请求体里发送，不进地址和缓存
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", name);
			params.put("password", password);
			// Any "result" value other than "true" counts as a rejection; an unparsable reply or a
			// missing key throws and ends in the catch below.
			String json = Util.post("http://api.comicsite.example/member/comment_controller/user_login_check/", params, null);
			JSONObject jsonObject = new JSONObject(json);
			String result = jsonObject.getString("result");
			if (result.equals("true")) {
				// The same uid is stored twice: as an int in Util.uid and as a string in the
				// application object.
				Util.uid = jsonObject.getInt("uid");
				myApp.setUid(jsonObject.getString("uid"));
				
				//更新登入状态
				int loginstate = 0;
				if(checkBox.isChecked())
					loginstate = 1;
				shangManUserDaoImpl smuDao = new shangManUserDaoImpl(this);
				// When searchUser returns true, a full record with name, password and first-read
				// flag is added; otherwise only the uid and login state go to updateLoginState.
				if(smuDao.searchUser(et_uname.getText().toString())){
				shangManUser smu = new shangManUser();
				smu.setUid(Util.uid);
				smu.setUsername(et_uname.getText().toString());
				smu.setPassword(et_pwd.getText().toString());
				smu.setLoginstate(loginstate);
				smu.setIsfristread(true);
				smuDao.addUser(smu);
				}else{
					shangManUser smu = new shangManUser();
					smu.setUid(Util.uid);
					smu.setLoginstate(loginstate);
					smuDao.updateLoginState(smu);
				}
				// Runs before finish, so the bookshelf is saved first; it catches its own errors
				// and cannot turn a successful login into a failure.
				loadUserData();
				intent.putExtra("loginResult", "success");
				setResult(RESULT_OK, intent);
				finish();
				
				Toast.makeText(Login.this, "登录成功", Toast.LENGTH_SHORT).show();			
			}else {
				Toast.makeText(Login.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
				loginFlag = false;
			}

		} catch (Exception e) {
			Toast.makeText(Login.this, "登录异常，请稍后再试", Toast.LENGTH_SHORT).show();				
			loginFlag = false;
			intent.putExtra("loginResult", "failed");
			// Finishing with code 2 instead of RESULT_CANCELED lets the caller tell an exception
			// apart from a Back press.
			setResult(2, intent);
			finish();
			e.printStackTrace();
		}
	
	}
	/**
	 * Fetches the first page of up to 30 bookshelf entries for Util.uid, mapping "uid", "mid" and
	 * "Title" into a record that is added only when isExists reports it absent. A missing "data"
	 * array makes jarray null, so length() throws and the catch ends the load with nothing saved.
	 */
	private void loadUserData()
	{
		String url = "http://api.comicsite.example/member/member_controller/get_member_bookshelf/?uid="
				+ Util.uid +"&prepage=1&pagesize=30";
		try
		{
		String json = JSONProvider.getJSONData(url);		
		JSONObject jsonObject = new JSONObject(json);
		String result = jsonObject.getString("result");
		if (result.equals("true")) {
			JSONArray jarray = jsonObject.optJSONArray("data");
			
			for(int i =0;i<jarray.length();i++)
			{
			 	JSONObject obj = jarray.optJSONObject(i);
			 	shangManUserData mud = new shangManUserData();
				mud.setUid(obj.getInt("uid"));
				mud.setMid(obj.getString("mid"));
				mud.setBname(obj.getString("Title"));
				if(!userData.isExists(mud)){
				 	userData.AddUserData(mud);
				 	}
		 }
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent msg){
		
		// The caller's "comIntent" extra is sent back as "classname" only on the cancelled path.
		String className =getIntent().getStringExtra("comIntent");
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(Util.uid==0)
			{
				Intent intent = new Intent();
				intent.putExtra("classname", className);
				setResult(RESULT_CANCELED, intent);
				finish();
			}else
			{
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		// Returns false for every key, including Back after finish has already been called.
		return false;
		
	}
	MyCursorAdapter mca;
	 protected void onStop() {
		 mca.close();
		
		 super.onStop();
	 }
}
