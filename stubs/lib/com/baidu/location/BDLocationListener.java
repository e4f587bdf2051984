package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: hears the fixes LocationClient reports.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
