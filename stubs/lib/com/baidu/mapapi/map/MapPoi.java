package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK (a renderer): a named place on the map.
 */
public class MapPoi {
	public String strText;
	public GeoPoint geoPt;
}
