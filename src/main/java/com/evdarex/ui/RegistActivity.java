/*
 * Lets a user register with either a mobile number or an email address, plus a password entered
 * twice. Two radio buttons are kept mutually exclusive by hand; they switch the account type and
 * clear the inputs each time. After local checks, the request runs on a worker thread that stores
 * the raw response in a field and posts message 0. The main-thread handler then closes the
 * progress dialog and shows the server's message as a toast.
 */
package com.evdarex.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evdarex.R;
import com.evdarex.activity.net.HttpGetJson;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity  implements Handler.Callback{
	private Button btn_back;
	private Button btn_Login;
	private Button btn_regist;
	private RadioButton rb_email;
	private RadioButton rb_mobile;
	private EditText et_username;
	private EditText et_password;
	private EditText et_password_again;
	private TextView tv_title;
	/**
	 * Account type sent with the request, "mobile" or "email"; it starts as "mobile" to match the
	 * radio button checked in initView.
	 */
	private String type = "mobile";
	private String username = "";
	private String password = "";
	private String result = "";
	/**
	 * Shadowed by the msg parameter of handleMessage, which is why that method writes this.msg.
	 */
	private String msg = "";//返回信息
	/**
	 * Set from the response's "code", or reset to 1 when the response cannot be parsed.
	 */
	private int code = 1;
	private ProgressDialog pd;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_layout);
		initView();
		registerListener();
	}
	private void initView(){
		btn_back = (Button)findViewById(R.id.btn_back);
		tv_title = (TextView)findViewById(R.id.tv_header_title);
		btn_Login = (Button)findViewById(R.id.btn_clear);
		btn_regist = (Button)findViewById(R.id.btn_regist);
		rb_email = (RadioButton)findViewById(R.id.rb_email_reg);
		rb_mobile = (RadioButton)findViewById(R.id.rb_phone_reg);
		et_password = (EditText)findViewById(R.id.et_password);
		et_password_again = (EditText)findViewById(R.id.et_password_again);
		et_username = (EditText)findViewById(R.id.et_username);
		tv_title.setText("注册");
		// Listeners are registered only after initView, so this fires no listener; that is why the
		// hint is set on the next line by hand.
		rb_mobile.setChecked(true);
		et_username.setHint("输入手机号");
		handler = new Handler(this);
		pd = new ProgressDialog(this);
		pd.setMessage("注册中...");
	}
	private void registerListener(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegistActivity.this.finish();
			}
		});
		rb_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the other button fires its own listener with false, which resets it
				// to the normal color and 16sp.
				if(isChecked){
					rb_mobile.setChecked(false);
					rb_email.setTextColor(getResources().getColor(R.color.orange_background));
					rb_email.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
					et_username.setHint("输入邮箱");
					// Switching type clears all three fields, so input typed for one type is not
					// carried over to the other.
					et_username.setText("");
					et_password_again.setText("");
					et_password.setText("");
					type ="email";
				}else{
					rb_email.setTextColor(getResources().getColor(R.color.text_color));
					rb_email.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				}
			}
		});
		rb_mobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					rb_email.setChecked(false);
					rb_mobile.setTextColor(getResources().getColor(R.color.orange_background));
					rb_mobile.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
					et_username.setHint("输入手机号");
					et_username.setText("");
					et_password_again.setText("");
					et_password.setText("");
					type = "mobile";
				}else{
					rb_mobile.setTextColor(getResources().getColor(R.color.text_color));
					rb_mobile.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				}
			}
		});
		btn_regist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Inputs are compared after trimming, so entries of only spaces count as empty,
				// and surrounding spaces do not make the passwords differ.
				if(et_password.getText().toString().trim().equals("") ||
						et_password_again.getText().toString().trim().equals("") ||
						et_username.getText().toString().trim().equals("")){
					Toast.makeText(getApplicationContext(), "用户名或密码为空！", Toast.LENGTH_SHORT).show();
				}else{
					if(!et_password_again.getText().toString().trim().equals(
							et_password.getText().toString().trim())){
						Toast.makeText(getApplicationContext(), "两次密码不一致！", Toast.LENGTH_SHORT).show();
					}else{
						// Copied into fields before the thread starts, because the thread reads
						// type, username and password from them.
						username = et_username.getText().toString().trim();
						password = et_password.getText().toString().trim();
						pd.show();
						RegistThread rt = new RegistThread();
						rt.start();
					}
				}
			}
		});
	}
	private class RegistThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Blocking network call kept off the main thread; the response goes into result, and
			// message 0 only signals that it is ready.
			result = HttpGetJson.getinstance().getRegistString(type, username, password);
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 0:
			if(pd!=null){
				if(pd.isShowing()){
					pd.dismiss();
				}
			}
			// A null or empty result is treated as a connection failure.
			if(result==null || result.equals("")){
				Toast.makeText(getApplicationContext(), "连接服务器失败！", Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					code = jsonObject.getInt("code");
					this.msg = jsonObject.getString("msg");
				} catch (JSONException e) {
					// A missing "code" or "msg", or malformed JSON, falls back to code 1 with msg
					// cleared.
					e.printStackTrace();
					code = 1;
					this.msg = "";
				}
				Toast.makeText(getApplicationContext(), this.msg, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Returning false lets Handler also run its own handleMessage, which is empty in a plain
		// Handler.
		return false;
	}
}
