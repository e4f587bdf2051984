/*
 * Login screen that sends the trimmed user name and password, with device and version info, to the
 * login service. On success it stores the returned profile and session values in shared
 * preferences, sets the global login flag and finishes with RESULT_OK. The login button and the
 * keyboard's done or Enter action on the password field both call login; the other buttons open
 * registration and password recovery. A separate handler path parses a JSON string held in result
 * for msg and code, and on code 0 stores the user name and saves or removes the password depending
 * on the remember box.
 */
package com.evdarex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.model.LoginResultModel;
import com.chat.service.CallBack;
import com.chat.service.JsonServiceImpl;
import com.chat.util.HttpUtils;
import com.evdarex.R;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements Handler.Callback {

	private Button btn_back;
	private TextView tv_title;
	private Button btn_regist;
	private Button btn_login;
	private EditText et_username, et_password;
	private String username = "", password = "";
	private SharedPreferences sp;
	private String result = "";
	private String message = "";
	/**
	 * Starts at 1; parserResultString sets it, and handleMessage treats 0 as success.
	 */
	private int code = 1;
	private Handler handler;
	private CheckBox cb_remember;
	private TextView find_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		initView();
		registerListener();
	}

	private void initView() {
		sp = this.getSharedPreferences(SharedPreferencesInfo.SPNAME,
				Context.MODE_PRIVATE);
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_header_title);
		// The header's btn_clear button is reused as the register button and restyled below.
		btn_regist = (Button) findViewById(R.id.btn_clear);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		find_pwd = (TextView) findViewById(R.id.find_pwd);
		cb_remember = (CheckBox) findViewById(R.id.remenber_pwd);
		tv_title.setText("登录");
		btn_regist.setText("注册");
		btn_regist.setTextSize(16);
		btn_regist.setBackgroundResource(R.drawable.login_btn_bg);
		handler = new Handler(this);
	}

	private void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
		
		btn_regist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,RegistActivity.class);
				startActivity(intent);
			}
		});
		
		find_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,FindPasswordActivity.class);
				startActivity(intent);
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// event can be null for editor actions, hence the null check before reading its
				// key code; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {  
					login();
					handled = true;
				} 
				return handled;
			}
		});
	}
	
	private void login()
	{
		// If either field is empty after trimming, the method stops here, before any dialog or
		// request.
		if(et_username.getText().toString().trim().equals("") || et_password.getText().toString().trim().equals(""))
		{
			Toast.makeText(getApplicationContext(), "用户名或密码为空！",Toast.LENGTH_SHORT).show();
			return;
		}
		// The callback dismisses this dialog first, on success and failure alike.
		this.showDialog("登录中...");
		username = et_username.getText().toString().trim();
		password = et_password.getText().toString().trim();
		JsonServiceImpl jsonServiceImpl = new JsonServiceImpl(this);
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair("userName", username));
		parms.add(new BasicNameValuePair("userPassword", password));
		System.out.println("---------"+UIData.deviceinfo);
		parms.add(new BasicNameValuePair("deviceInfo", UIData.deviceinfo));
		parms.add(new BasicNameValuePair("versionInfo", UIData.version));
		parms.add(new BasicNameValuePair("accountType", "B"));
		parms.add(new BasicNameValuePair("operType", "LOGIN"));
		jsonServiceImpl.userLogin(parms, new CallBack() {

			@Override
			public void receive(int code, Object data) {
				dismissDialog();
				// Success needs code 1 and a LoginResultModel; the saved cookie is whatever
				// HttpUtils.Cookie holds when the callback runs.
				if((code == 1) && (data instanceof LoginResultModel)){
					LoginResultModel loginResultModel = (LoginResultModel)data;
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(SharedPreferencesInfo.USERNAME, loginResultModel.getNickname());
					editor.putString(SharedPreferencesInfo.COOKIE, HttpUtils.Cookie);
					editor.putString(SharedPreferencesInfo.USERID, loginResultModel.getUserId());
					editor.putString(SharedPreferencesInfo.XMPPPASSWORD, loginResultModel.getXmppPwd());
					editor.putBoolean(SharedPreferencesInfo.ISLOGIN, true);
					editor.commit();
					// IMActivity reloads on resume only while UIData.isLogin is true.
					UIData.isLogin = true;
					Toast.makeText(getApplicationContext(), loginResultModel.msg, Toast.LENGTH_SHORT).show();
					// A caller that started this screen for a result gets RESULT_OK only on this
					// path.
					setResult(Activity.RESULT_OK);
					LoginActivity.this.finish();
				}else{
					// On failure the server message is shown when a model came back; with null
					// data, only the dialog is dismissed.
					LoginResultModel model = (LoginResultModel)data;
					if(model!=null){
						Toast.makeText(getApplicationContext(), model.msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
		
	}

	private void parserResultString() {

		try {
			// On a JSON error the toast is shown, and message and code keep their previous values.
			JSONObject jsonObject = new JSONObject(result);
			message = jsonObject.getString("msg");
			code = jsonObject.getInt("code");
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), "登录异常！",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if(result != null && !result.equals(""))
			{
				parserResultString();
				if(code == 0)
				{
					Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
					sp.edit().putString(SharedPreferencesInfo.USERNAME, username).commit();
					sp.edit().putBoolean(SharedPreferencesInfo.ISLOGIN, true).commit();
					// The password is stored only when the remember box is checked; otherwise any
					// saved password is removed.
					if(cb_remember.isChecked())
					{
						sp.edit().putString(SharedPreferencesInfo.PASSWORD, password).commit();
					}
					else
					{
						sp.edit().remove(SharedPreferencesInfo.PASSWORD).commit();
					}
					
				}
				else
				{
					Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
				}			
				
			}
			
			break;

		default:
			break;
		}
		// Returning false lets Handler run its own handleMessage as well.
		return false;
	}
}
