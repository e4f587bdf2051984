/*
 * Gives support-library FragmentActivity subclasses the same quit broadcast and home-key tracking
 * as BaseActivity, without the loading dialog or notification. Because FINISH matches
 * BaseActivity's action string, close() on either base finishes activities of both kinds. The
 * receiver lives from onCreate to onDestroy and the home watcher from onResume to onPause.
 */
package com.evdarex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evdarex.util.HomeListener;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;

public class BaseFragmentActivity extends FragmentActivity implements HomeListener.OnHomePressedListener {
	/** 关闭本程序广播Action */
	private static final String FINISH = "finish and quit";
	private HomeListener mHomeWatcher;
	SharedPreferences sp;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 记录程序进入后台
		sp = this.getSharedPreferences(SharedPreferencesInfo.SPNAME, Context.MODE_PRIVATE);
		mHomeWatcher = new HomeListener(this);
		mHomeWatcher.setOnHomePressedListener(this);

		// 关闭程序
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH);
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHomeWatcher.startWatch();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHomeWatcher.stopWatch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	/***
	 * 退出整个应用
	 */
	public void close() {
		Intent i = new Intent();
		i.setAction(FINISH);
		sendBroadcast(i);
		super.finish();
	}

	@Override
	public void onHomePressed() {
		// Marks the app as backgrounded in the shared preferences file and clears the chat flag in
		// UIData, exactly as BaseActivity does, so both bases report a home press the same way.
		sp.edit().putBoolean(SharedPreferencesInfo.ISBACKSTAGE, true).commit();
		UIData.isChat = false;
	}

	@Override
	public void onHomeLongPressed() {

	}
}
