/*
 * Shows a recent-activity web page. A request through JsonServiceImpl.gift, sent with the app and
 * user type, returns the page address, which is loaded into a WebView with JavaScript enabled. The
 * progress dialog shown before the request is dismissed either when loading passes 60 percent or
 * when the callback reports a code other than 1.
 */
package com.evdarex.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.chat.model.GiftModel;
import com.chat.service.CallBack;
import com.chat.service.JsonServiceImpl;
import com.evdarex.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("SetJavaScriptEnabled")
public class NewActivity extends BaseActivity {


	Button btn_back;
	TextView tv_header_title ;
	private JsonServiceImpl jsonServiceImpl;

	private WebView wv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_layout);
		initView();
		registerLinstener();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_header_title  = (TextView) findViewById(R.id.tv_header_title);
		wv = (WebView) findViewById(R.id.wv);
		tv_header_title.setText(getResources().getString(R.string.recent_activity));
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress runs from 0 to 100, so a page that reaches 61 ends the wait before it
				// has fully rendered.
				if(newProgress>60){
					dismissDialog();
				}
			}
		});
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		jsonServiceImpl = new JsonServiceImpl(this);
		List<NameValuePair>params= new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobileAppType","Android"));
		params.add(new BasicNameValuePair("userType","G"));
		showDialog();
		jsonServiceImpl.gift(params,new CallBack() {
			@Override
			public void receive(int code, Object object) {
				System.out.println("---"+object);
				// Code 1 carries a GiftModel whose pageUrl is loaded; the dialog then closes
				// through onProgressChanged rather than here.
				if(code==1){
					GiftModel gm = (GiftModel) object;
					wv.loadUrl(gm.pageUrl);
				}else{
					dismissDialog();
				}
			}
		});
	}

	private void registerLinstener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
