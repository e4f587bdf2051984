package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK (a renderer): moves and zooms its map view.
 */
public class MapController {
	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
	}

	public void setZoom(float zoom) {
		mapView.zoom = zoom;
	}

	public void setCenter(GeoPoint center) {
		mapView.moveTo(center);
	}

	public void animateTo(GeoPoint center) {
		mapView.animateTo(center);
	}
}
