/*
 * Shows a city picker made of a fast-scroll indexed list of cities and a row with the city found
 * by location. The list comes from the static HttpGetJson.city_list when it already has entries;
 * otherwise it is fetched through SelectCityBLL, appended to that list, and bound in handleMessage
 * on the main thread. If no coordinates are known yet, mListener is registered with the
 * application's location service, and each fix stores coordinates and city name in UIData and then
 * looks up the city id by latitude and longitude. Picking a city stores its id and name in UIData
 * and SharedPreferences, then either returns RESULT_OK to a caller that passed flag "housemain" or
 * opens MainActivity, and finishes.
 */
package com.evdarex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnelin.CallBack;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.evdarex.R;
import com.evdarex.SelectCityBLL;
import com.evdarex.activity.adapter.CityAdapter;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.app.EcenApplication;
import com.evdarex.bean.CityInfo;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.evdarex.util.view.IndexableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends BaseActivity implements Handler.Callback{

	/**
	 * result is read by parserResultString when message 1 arrives; message holds the error text
	 * shown for message 2 and by the location lookup.
	 */
	private String result = "";
	private String message = "";
	private int code= -1;
	
	private IndexableListView lvContact; 	// 城市列表
	
	private TextView tv_gps_location;   //GPS定位
	/**
	 * Placeholder shown until a fix arrives; the location row's click handler compares the
	 * displayed text with this string to tell whether locating is still running.
	 */
	private String location = "正在定位..."; 
	
	SharedPreferences sp; //存储用户配置信息的配置文件
	
	private SelectCityBLL selectCityBLL;
	private Button btn_back;
	private TextView tv_title;
	private String flag;
	/**
	 * Created with this activity as its callback, so handleMessage runs on the main thread for
	 * updates posted from network callbacks.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);

		initView();
		registerListener();
	}

	private void initView() {

		selectCityBLL = new SelectCityBLL(this);
		
		flag = getIntent().getStringExtra("flag");
		handler = new Handler(this);
		
		sp = this.getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE); 
		sp.edit().putBoolean("isfirst", false).commit();

		tv_title = (TextView)findViewById(R.id.tv_title);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		
		lvContact = (IndexableListView) findViewById(R.id.listview);
		// Kept hidden until an adapter is set, so an empty list is not shown while cities load.
		lvContact.setVisibility(View.GONE);
		lvContact.setFastScrollEnabled(true);
		
		tv_gps_location = (TextView) findViewById(R.id.tv_gps_location);
		
		tv_title.setText("选择城市");
		
		//GPS定位
		if(UIData.lat != 0 && UIData.lng != 0){
			tv_gps_location.setText(UIData.city);
		}else{
			EcenApplication.getInstance().setLocationListener(mListener);  
			EcenApplication.getInstance().startLocation();
			tv_gps_location.setText(location);
		}
		
		//城市列表
		if (HttpGetJson.city_list != null && HttpGetJson.city_list.size() > 0) {
			CityAdapter adapter = new CityAdapter(SelectCityActivity.this, HttpGetJson.city_list);
			lvContact.setAdapter(adapter);
			lvContact.setVisibility(View.VISIBLE);
		} else {
			// On success each array element is read as an object with "name" and "id", appended to
			// the shared list, and message 0 is posted so the adapter is set on the main thread;
			// on error nothing is posted and the list stays hidden.
			selectCityBLL.getCityList(new CallBack() {
				
				@Override
				public void run(boolean isError, Object data) {
					if (!isError) {
						JSONArray cityArray = (JSONArray)data;
						for (int i = 0; i < cityArray.length(); i++) {
							JSONObject j = cityArray.optJSONObject(i);
							CityInfo info = new CityInfo();
							info.setCityName(j.optString("name"));
							info.setCityID(j.optInt("id"));
							HttpGetJson.city_list.add(info);
						}
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			});
	     }
	}
	private void registerListener() {
		
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SelectCityActivity.this.finish();
			}
		});
		
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// position indexes city_list directly, so the adapter must show this same list in the
				// same order.
				if (HttpGetJson.city_list != null && HttpGetJson.city_list.size() > 0) {
					UIData.city_id =  String.valueOf(HttpGetJson.city_list.get(position).getCityID());
					UIData.city = HttpGetJson.city_list.get(position).getCityName();
					sp.edit().putString("city_id", UIData.city_id).commit();
					sp.edit().putString("city", UIData.city).commit();
					
					// The result carries no data; the chosen city reaches the caller only through
					// UIData and the preferences written above.
					if(flag != null && flag.equals("housemain")){
						setResult(RESULT_OK);
					}else{
						Intent intent = new Intent(SelectCityActivity.this, MainActivity.class);
						startActivity(intent);
					}
					finish();
				}
			}
		});
		
		tv_gps_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//使用定位到的城市
				if(tv_gps_location.getText().toString().equals(location)){
					Toast.makeText(getApplicationContext(), "正在定位中，请稍候。。。", Toast.LENGTH_SHORT).show();
				}else{
					if(UIData.lat != 0 && UIData.lng != 0){
						if(flag != null && flag.equals("housemain")){
							setResult(RESULT_OK);
						}else{
							Intent intent = new Intent(SelectCityActivity.this, MainActivity.class);
							startActivity(intent);
						}
						finish();
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		// Message codes: 0 means the city list finished loading, 1 means result should be parsed,
		// 2 means show the error in message.
		switch (msg.what) {
		case 0:
			if (HttpGetJson.city_list != null && HttpGetJson.city_list.size() > 0) {
				CityAdapter adapter = new CityAdapter(SelectCityActivity.this, HttpGetJson.city_list);
				lvContact.setAdapter(adapter);
				lvContact.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(getApplicationContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			if(result != null && !result.equals("")){
				parserResultString();
				tv_gps_location.setText(UIData.city);
			}
			break;
		case 2:
			if(message == null || message.equals("")) message = "位置获取错误！";
			tv_gps_location.setText(message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			break;
		}
		
		return true;
	}
	
	/**
	 * Expects an object whose "data" member holds "code" and "id", with "msg" at the top level;
	 * code 0 saves the id together with the city name already in UIData, and any other code posts
	 * message 2 with "msg". A missing "code" throws JSONException, which is only printed.
	 */
	private void parserResultString() {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject json = jsonObject.optJSONObject("data");
			code = json.getInt("code");
				if (code == 0) {
					UIData.city_id = json.optString("id");
					sp.edit().putString("city_id", UIData.city_id).commit();
					sp.edit().putString("city", UIData.city).commit();
				} else {
					message = jsonObject.optString("msg");
					handler.sendEmptyMessage(2);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public class MyLocationListener implements BDLocationListener{
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location != null){
				String city = location.getCity();
				UIData.lat = location.getLatitude();
				UIData.lng = location.getLongitude();
				if(city != null){
					// Strips the city suffix character, so "上海市" becomes "上海"; the same name is
					// kept both as the selected city and as the located city.
					city = city.replace("市", "");
					UIData.city = city;
					UIData.location_city = city;
					
				}
				// Updates are stopped after the first fix, so the id lookup below runs once per
				// started location request.
				EcenApplication.getInstance().stopLocation();
				
				if(UIData.lat != 0 && UIData.lng != 0){
					//根据经纬度获取城市编号
					selectCityBLL.getJson(String.valueOf(UIData.lat), String.valueOf(UIData.lng), new CallBack() {
						
						public void run(boolean isError, Object data) {
							if (!isError) {
								JSONObject json = (JSONObject)data;
								if(json == null){
									if(message == null || message.equals("")) message = "位置获取错误！";
									tv_gps_location.setText(message);
									Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
								}
								else{
									UIData.city_id = json.optString("id");
									sp.edit().putString("city_id", UIData.city_id).commit();
									sp.edit().putString("city", UIData.city).commit();
									tv_gps_location.setText(UIData.city);
								}
							}
							}
						});
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {}
		
	}

	/**
	 * Registered in initView only when UIData has no coordinates yet.
	 */
	public BDLocationListener mListener = new MyLocationListener();
}
