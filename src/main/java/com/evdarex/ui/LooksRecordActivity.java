/*
 * Shows the viewing record of one listing. The listing id, image URL, name and description arrive
 * as Intent extras, and a background thread fetches the record as JSON. The worker hands its reply
 * over through the shared field result and then posts message 0. Parsing then runs on the main
 * thread in the order parserResultString, parserDataString, parserList, each storing its output in
 * fields the next step reads, before the counters, photo and list are filled.
 */
package com.evdarex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdarex.R;
import com.evdarex.activity.adapter.LookRecordAdapter;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.bean.ReviewsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LooksRecordActivity extends BaseActivity implements Handler.Callback{
	private TextView tv_header_title;
	private TextView tv_look_num;
	private TextView tv_look_num_all;
	private Button btn_back;
	private ListView listView;
	private Handler handler;
	private String house_id;//房源ID
	/**
	 * Raw reply written by LooksRecordThread and read in handleMessage only after message 0
	 * arrives.
	 */
	private String result;
	private LinearLayout ll_pb;
	/**
	 * Reply status: 1 means error_msg is filled, 0 means data is filled, and any other value
	 * leaves both untouched.
	 */
	private int code;
	private String error_msg;
	private String data;
	private int count;//总共来看房人数
	private String img_url;
	private String property_name;
	private ImageView iv_photo;//房源图片
	private String content;//描述内容
	private String work_count;//两周内看房人数
	private DisplayImageOptions options;//设置图片的下载缓存
	private LookRecordAdapter adapter;
	private List<ReviewsInfo> looklist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_house_record);
		initView();
		registerListener();
	}
	private void initView() {
		tv_header_title = (TextView)findViewById(R.id.tv_header_title);
		tv_look_num = (TextView)findViewById(R.id.tv_looks_num1);
		tv_look_num_all = (TextView)findViewById(R.id.tv_looks_num2);
		btn_back = (Button)findViewById(R.id.btn_back);
		ll_pb = (LinearLayout)findViewById(R.id.ll_pb);
		listView = (ListView)findViewById(R.id.listview);
		iv_photo = (ImageView)findViewById(R.id.iv_photo);
		house_id = getIntent().getStringExtra("id");
		img_url = getIntent().getStringExtra("img_url");
		property_name = getIntent().getStringExtra("property_name");
		tv_header_title.setText(property_name+"-看房记录");
		content = getIntent().getStringExtra("content");
		// The same placeholder is shown while loading, for an empty URI and on failure; images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading_s) // resource or drawable
		.showImageForEmptyUri(R.drawable.icon_loading_s) // resource or drawable
		.showImageOnFail(R.drawable.icon_loading_s) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		
		// Built on the main thread before the worker starts, so handleMessage runs on the UI
		// thread and handler is already set when run posts to it.
		handler = new Handler(this);//创建handler，与主线程交互
		LooksRecordThread lrt = new LooksRecordThread();
		lrt.start();
	}
	
	private void registerListener(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private class LooksRecordThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Blocking network call kept off the main thread; the handler treats a null or empty
			// reply as nothing to show.
			result = HttpGetJson.getinstance().getLookHouseList(house_id);
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The progress bar is hidden whatever the reply holds.
			ll_pb.setVisibility(View.GONE);
			if(result != null && !result.equals("")){
				parserResultString();//获取code 以及 error_msg，data
				// Data is used only when no error message was parsed. For example,
				// {"code":0,"data":"{...}"} reaches parserDataString, while {"code":1,"msg":"..."}
				// falls through to the toast below.
				if((error_msg == null || error_msg.equals("")) && data != null && !data.equals("")){
					parserDataString();//获取count，look_list，work_count
					// A count of 0, including one left at 0 because parsing failed, closes the
					// screen after a toast instead of showing an empty record.
					if(count>0){
						tv_look_num.setText("最近两周看房客户："+work_count+"位");
						tv_look_num_all.setText("本房总看房客户量："+count+"位");
						if(img_url != null){
							ImageLoader.getInstance().displayImage(img_url, iv_photo, options);
						}
						if(looklist != null && looklist.size()>0){
							// The adapter is built once, on the first non-empty list.
							if(adapter == null){
								adapter = new LookRecordAdapter(LooksRecordActivity.this, looklist, content);
								listView.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "该房源目前没有看房记录！", Toast.LENGTH_SHORT).show();
						finish();
					}
				}else if(error_msg != null && !error_msg.equals("")){
					// Code 1: the server's message is shown.
					Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Reads code and then takes msg or data depending on it; a malformed reply is only logged, so
	 * the fields keep their earlier values.
	 */
	private void parserResultString(){
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.getInt("code");
			if(code == 1){
				error_msg = jsonObject.getString("msg");
			}else if(code == 0){
				data = jsonObject.getString("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits data into the total count, the two-week count kept as a string for display, and the
	 * raw look_list passed on to parserList. If look_list is missing, the exception skips both
	 * counts.
	 */
	private void parserDataString(){
		try {
			JSONObject jsonObject = new JSONObject(data);
			String houselist = jsonObject.getString("look_list");
			count = jsonObject.getInt("count");//总看房人数
			work_count = jsonObject.getString("work_count");//两周内看房客户数量
			parserList(houselist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh looklist with one ReviewsInfo per array entry. An entry lacking a key throws
	 * and ends the loop, keeping the entries already added.
	 */
	private void parserList(String string){
		looklist = new ArrayList<ReviewsInfo>();
		try {
			JSONArray array = new JSONArray(string);
			for(int i=0;i<array.length();i++){
				ReviewsInfo info = new ReviewsInfo();
				JSONObject json = array.getJSONObject(i);
				info.setUserID(json.getString("user_id"));
				info.setLookDate(json.getString("look_date"));
				info.setRealName(json.getString("realname"));
				info.setPhone(json.getString("phone"));
				info.setLookNum(json.getInt("look_num"));
				looklist.add(info);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

}
