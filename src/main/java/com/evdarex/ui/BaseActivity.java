/*
 * Base for the app's plain activities, giving each one an app-wide quit broadcast, a shared
 * loading dialog, a launcher notification and home-key tracking. onCreate builds the dialog, the
 * notification manager, the preferences handle and the home watcher, and registers the quit
 * receiver, which onDestroy unregisters. The home watcher runs only between onResume and onPause,
 * so only the foreground activity records a home press. Subclasses must call super.onCreate before
 * showDialog, since pd is created there.
 */
package com.evdarex.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evdarex.R;
import com.evdarex.util.HomeListener;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.umeng.update.UmengUpdateAgent;

/**
 * 所有Activity的基类，封装一些共同的方法
 */
public class BaseActivity extends Activity implements HomeListener.OnHomePressedListener {
	/** 关闭本程序广播Action */
	private static final String FINISH = "finish and quit";
	private HomeListener mHomeWatcher;
	private ProgressDialog pd;
	NotificationManager notificationManager = null; // 通知栏消息管理器
	SharedPreferences sp;

	/**
	 * Every live instance of this class and of BaseFragmentActivity registers one of these for the
	 * same action, so a single broadcast finishes them all.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the Umeng update agent to check for a newer app version each time any subclass is
		// created.
		UmengUpdateAgent.update(this);
		pd = new ProgressDialog(this);
		// 设置progressDialog的样式
		pd.setIndeterminateDrawable(this.getResources().getDrawable(R.anim.progress_round));
		// 保证点击dialog外侧不会消失
		pd.setCanceledOnTouchOutside(false);
		// 初始化通知栏信息
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 记录程序进入后台
		sp = this.getSharedPreferences(SharedPreferencesInfo.SPNAME, Activity.MODE_PRIVATE);
		mHomeWatcher = new HomeListener(this);
		mHomeWatcher.setOnHomePressedListener(this);

		// 关闭程序
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH);
		// Registered here and unregistered in onDestroy; the pair must stay matched, or a
		// destroyed activity leaks its receiver.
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
		// The sending activity also receives this broadcast, but super.finish ends it at once
		// either way.
		sendBroadcast(i);
		super.finish();
	}

	/***
	 * 显示正在加载
	 */
	protected void showDialog() {
		// 设置显示消息
		pd.setMessage("正在加载中...");
		pd.show();
	}

	/***
	 * 显示正在加载
	 */
	protected void showDialog(String str) {
		// 设置显示消息
		pd.setMessage(str);
		pd.show();
	}

	/***
	 * dismiss 正在加载
	 */
	protected void dismissDialog() {
		// The null check covers a call before onCreate has built the dialog, and isShowing skips a
		// dialog that was never shown.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * 通知消息
	 */
	protected void setMsgNotification() {
		notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);

		Intent startSam = new Intent(Intent.ACTION_MAIN);
		startSam.addCategory(Intent.CATEGORY_LAUNCHER);
		startSam.setClass(this, MainActivity.class);

		// NEW_TASK is required when starting an activity from a PendingIntent outside an activity;
		// with the launcher action and category and RESET_TASK_IF_NEEDED, a tap resumes the app as
		// its launcher icon would.
		startSam.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent contextIntent = PendingIntent.getActivity(this, 0, startSam, 0);

		Notification notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.ico)
				.setTicker("伊诚").setWhen(System.currentTimeMillis()).setContentTitle("伊诚").setContentText("")
				.setContentIntent(contextIntent).build();
		// Plain assignment replaces any flags the builder set; the ongoing flag keeps the user
		// from clearing the notification.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// The id is fixed at 0, so each call replaces the previous notification instead of adding
		// another.
		notificationManager.notify(0, notification);
	}

	@Override
	public void onHomePressed() {
		// commit writes synchronously, so the backstage flag is on disk before this call returns.
		sp.edit().putBoolean(SharedPreferencesInfo.ISBACKSTAGE, true).commit();
		UIData.isChat = false;
	}

	@Override
	public void onHomeLongPressed() {

	}
}
