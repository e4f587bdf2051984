/*
 * Sets up process-wide state before any screen appears. onCreate stores the static instance, sets
 * the service and avatar addresses, reads the saved city and sign-in flag into UIData, fills in
 * device and version text, initializes the image loader and creates the LocationClient. Screens
 * then share the location client through setLocationListener, startLocation and stopLocation. They
 * hand photo lists around through get/setImageList and hear low-memory events through registered
 * listeners. getInstance returns null until onCreate has run.
 */
package com.evdarex.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.chat.config.Config;
import com.evdarex.bean.ImageInfo;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.evdarex.EcenAJAX;
import com.evdarex.util.SharedPreferencesInfo;
import com.evdarex.util.UIData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets the server address, restores the chosen city and sign-in state, starts
 * the image loader and owns the location client the screens share.
 */
public class EcenApplication extends Application {
	/**
	 * Set in onCreate; the static MyGeneralListener has no context of its own and makes its toasts
	 * through this.
	 */
	private static EcenApplication instance;
	private LocationClient mLocationClient;
	private BDLocationListener mLocationListener;
	/**
	 * Private and only ever added to, so every registered listener stays referenced for the life
	 * of the process.
	 */
	private static List<OnLowMemoryListener> lowMemoryListeners = new ArrayList<OnLowMemoryListener>();
	/**
	 * Shared by reference between screens; nothing here copies or clears it.
	 */
	private List<ImageInfo> imageList;
	/** 地图，HouseMapActivity第一次打开时创建 */
	public BMapManager mBMapManager;
	/** 屏幕宽度（像素） */
	public int displayWith;

	/**
	 * 地图的网络和授权错误
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int error) {
			// Any error code shows the same toast.
			Toast.makeText(instance, "您的网络出错啦！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int error) {
			Toast.makeText(instance, "地图授权失败！", Toast.LENGTH_LONG).show();
		}
	}

	public interface OnLowMemoryListener {
		void onLowMemoryReceived();
	}

	public static void registerOnLowMemoryListener(OnLowMemoryListener listener) {
		lowMemoryListeners.add(listener);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Listeners are told in registration order.
		for (OnLowMemoryListener listener : lowMemoryListeners)
			listener.onLowMemoryReceived();
	}

	/**
	 * 图片浏览（ShowPhotoActivity）要显示的图片
	 */
	public List<ImageInfo> getImageList() {
		return imageList;
	}

	public void setImageList(List<ImageInfo> imageList) {
		this.imageList = imageList;
	}

	public static EcenApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so anything below that reaches getInstance sees this object.
		instance = this;
		EcenAJAX.URL_SERVICES = "http://m.listings.example";
		UIData.url = Config.XMPP_HTTP_DOMAIN + "/avatar/";
		displayWith = getResources().getDisplayMetrics().widthPixels;
		// When nothing has been saved, city_id and city fall back to null and the sign-in flag to
		// false.
		SharedPreferences sp = getSharedPreferences(SharedPreferencesInfo.SPNAME, MODE_PRIVATE);
		UIData.city_id = sp.getString("city_id", null);
		UIData.city = sp.getString("city", null);
		UIData.isLogin = sp.getBoolean(SharedPreferencesInfo.ISLOGIN, false);
		// Manufacturer and model, then "Android" and the release, joined with spaces.
		UIData.deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
		try {
			UIData.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to empty text so version is never left null.
			UIData.version = "";
		}
		// ImageLoader must be initialized before any screen displays images through it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Created but not started; screens call startLocation when they need a fix.
		mLocationClient = new LocationClient(this);
	}

	/**
	 * One listener at a time: the screen that asks last hears the next fix.
	 */
	public void setLocationListener(BDLocationListener listener) {
		// The previous listener is unregistered first, so only the screen that asked last receives
		// fixes.
		if (mLocationListener != null)
			mLocationClient.unRegisterLocationListener(mLocationListener);
		mLocationListener = listener;
		mLocationClient.registerLocationListener(listener);
	}

	public void startLocation() {
		mLocationClient.start();
	}

	public void stopLocation() {
		mLocationClient.stop();
	}
}
