/* Stand-in for the Baidu map SDK's factory of map status changes (com.baidu.mapapi.map.MapStatusUpdateFactory). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

	/** 把地图中心移到 latLng */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng);
	}
}
