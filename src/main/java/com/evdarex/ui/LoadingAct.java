/*
 * Splash screen that fades in a background image while it makes sure a cached condition list and
 * the city list are loaded, then opens the next screen. A background thread refetches the
 * condition list when no save time is stored, when the list is more than seven whole days old, or
 * when the cached string is empty; otherwise only the city list is requested. The thread posts
 * message 1, which saves the fetched string with the current time and then requests cities. A
 * successful city load posts message 0, which opens SelectCityActivity while the "isfirst"
 * preference is true and MainActivity otherwise.
 */
package com.evdarex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralnelin.CallBack;

import com.evdarex.R;
import com.evdarex.SelectCityBLL;
import com.evdarex.activity.net.HttpGetJson;
import com.evdarex.bean.CityInfo;
import com.evdarex.util.SharedPreferencesInfo;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadingAct extends BaseActivity implements Handler.Callback{

	Handler handler;
	boolean isfirst = true;
	SharedPreferences sp;
	private String loading_str = null;
	private SelectCityBLL selectCityBLL;
	private TextView load_img;
	private long lastTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		handler = new Handler(this);
		selectCityBLL = new SelectCityBLL(this);
		sp = getSharedPreferences(SharedPreferencesInfo.SPNAME,Context.MODE_PRIVATE);
		// Defaults to true, so a first launch goes to city selection; nothing in this class writes
		// the value.
		isfirst = sp.getBoolean("isfirst", true);
		lastTime = sp.getLong(SharedPreferencesInfo.LOADINGSAVETIME, 0);
		
		load_img = (TextView)findViewById(R.id.load_iv);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_bg);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
		load_img.setBackgroundDrawable(bd); 
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1);
		alphaAnimation.setDuration(2000);
		load_img.startAnimation(alphaAnimation);
		
		Calendar c = Calendar.getInstance();
		long nowtime = c.getTimeInMillis();
		if(lastTime > 0)
		{
			// Example: saved 8.5 days ago gives 8 and refreshes, while 7.9 days ago gives 7 and
			// keeps the cache.
			if(calculateTime(lastTime, nowtime) > 7)
			{
				LoadingThread lt = new LoadingThread();
				lt.start();
			}
			else
			{
				String load = sp.getString(SharedPreferencesInfo.LOADINGSTRING,"");
				if(load.equals(""))
				{
					LoadingThread lt = new LoadingThread();
					lt.start();
				}
				else
				{
					getCityList();
				}
			}
		}
		else
		{
			LoadingThread lt = new LoadingThread();
			lt.start();
		}

	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Frees the splash bitmap; any exception, such as a background that is not a
			// BitmapDrawable, is swallowed.
			BitmapDrawable bd = (BitmapDrawable) load_img.getBackground();
			load_img.setBackgroundResource(0); 
			bd.setCallback(null);
			bd.getBitmap().recycle();
			System.gc();
		} catch (Exception e) {
		}	
		
	}
	
	private void getCityList(){
		selectCityBLL.getCityList(new CallBack(){
			@Override
			public void run(boolean isError, Object data) {
				if(!isError){
					
					JSONArray cityArray = (JSONArray) data;
					// The shared static list is cleared first, so a second load in the same process
					// adds no duplicates. Only a successful load moves on to the next screen.
					HttpGetJson.city_list.clear();
					for(int i=0;i<cityArray.length();i++)
					{
						JSONObject j = cityArray.optJSONObject(i);
						CityInfo info = new CityInfo();
						info.setCityName(j.optString("name"));
						info.setCityID(j.optInt("id"));
						HttpGetJson.city_list.add(info);
					}
					handler.sendEmptyMessage(0);
				} else {
					// On failure no message is sent, so the splash stays on screen.
					Toast.makeText(getApplicationContext(), "连接服务器失败！", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	// Whole days between the two times; a last time in the future counts as expired
	private long calculateTime(long lasttime,long nowtime)
	{
		// For example, 3 days and 5 hours in milliseconds divides down to 3, since integer
		// division drops the partial day.
		return lasttime - nowtime > 0 ? 8 : (nowtime - lasttime)/24/60/60/1000;
	}
	

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if(isfirst)
			{
				Intent intent = new Intent(LoadingAct.this,SelectCityActivity.class);
				startActivity(intent);
				this.finish();
			}
			else
			{
				Intent intent = new Intent(LoadingAct.this,MainActivity.class);
				startActivity(intent);
				this.finish();
			}
			break;
		case 1:
			Calendar c = Calendar.getInstance();
			long time = c.getTimeInMillis();
			// Both values are stored only after a fetch, so the age check in onCreate measures
			// from the last fetch.
			sp.edit().putString(SharedPreferencesInfo.LOADINGSTRING, loading_str).commit();
			sp.edit().putLong(SharedPreferencesInfo.LOADINGSAVETIME, time).commit();
			getCityList();
			break;

		default:
			break;
		}
		return true;
	}
	
	private class LoadingThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Runs off the main thread; the result comes back through handler, so preferences and
			// navigation are handled in handleMessage.
			loading_str = HttpGetJson.getinstance().getConditionList();
			handler.sendEmptyMessage(1);
		}
	}

}
