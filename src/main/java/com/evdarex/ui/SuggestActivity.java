/*
 * Feedback form that checks the input, then sends it to the server through
 * JsonServiceImpl.feedback. Content must be non-empty and at least 10 characters after trimming,
 * and the contact must be non-empty; the name may be blank. The callback closes the progress
 * dialog in every case. Code 1 shows a success toast and finishes the activity; any other code
 * shows the server's "msg" text when data is present.
 */
package com.evdarex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.service.CallBack;
import com.chat.service.JsonServiceImpl;
import com.evdarex.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SuggestActivity extends BaseActivity{
	private Button btn_back,btn_ok;
	private EditText et_contact,et_content,et_name;
	private TextView tv_header_title;
	private String  contact,content,name;
	private JsonServiceImpl jsonServiceImpl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_layout);
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_ok=(Button) findViewById(R.id.btn_send);
		tv_header_title=(TextView) findViewById(R.id.tv_header_title);
		et_contact=(EditText) findViewById(R.id.et_my_contact);
		et_content=(EditText) findViewById(R.id.et_content);
		et_name=(EditText) findViewById(R.id.et_my_name);
		jsonServiceImpl = new JsonServiceImpl(this);
		tv_header_title.setText("意见反馈");
		btn_back.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				SuggestActivity.this.finish();
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The empty check comes first, so blank input gets the empty message rather than
				// the length message.
				if(et_content.getText().toString().trim().equals("")){
					Toast.makeText(getApplicationContext(), "意见不能为空！", Toast.LENGTH_SHORT).show();		
				}else if(et_content.getText().toString().trim().length()<10){
					Toast.makeText(getApplicationContext(), "意见字数不少于10个汉字！", Toast.LENGTH_SHORT).show();
				}
				else if(et_contact.getText().toString().trim().equals("")){
					Toast.makeText(getApplicationContext(), "联系方式不能为空！", Toast.LENGTH_SHORT).show();
				}
				else{
					contact=et_contact.getText().toString().trim();
					content=et_content.getText().toString().trim();
					name=et_name.getText().toString().trim();
					// The progress dialog opened here is dismissed at the start of the callback on
					// both success and failure.
					showDialog();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// mobileAppType and userType are fixed values sent with every request.
					params.add(new BasicNameValuePair("mobileAppType", "android"));
					params.add(new BasicNameValuePair("userType", "B"));
					params.add(new BasicNameValuePair("content", content));
					params.add(new BasicNameValuePair("contact", contact));
					params.add(new BasicNameValuePair("calledName", name));
					jsonServiceImpl.feedback(params,new CallBack() {
						public void receive(int code, Object data) {
							dismissDialog();
							if(code == 1){
								Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
								SuggestActivity.this.finish();
							}else{
								// When data is null on failure, the dialog just closes and no
								// message is shown.
								if(data !=null){
									// optString returns an empty string if the response has no
									// "msg" key.
									String msg = ((JSONObject) data).optString("msg");
								    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					
				}
			}
		});
		
	}

}
