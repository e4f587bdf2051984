package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the Baidu map SDK (a renderer): what the map tells the app.
 */
public interface MKMapViewListener {
	void onMapMoveFinish();

	void onMapAnimationFinish();

	void onGetCurrentMap(Bitmap bitmap);

	void onClickMapPoi(MapPoi poi);

	void onMapLoadFinish();
}
