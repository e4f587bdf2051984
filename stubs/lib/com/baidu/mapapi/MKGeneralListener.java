package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (a renderer): hears network and key errors; this stand-in has
 * neither.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
