/* Stand-in for the Baidu map SDK's map status change (com.baidu.mapapi.map.MapStatusUpdate). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 一次地图状态改动：新的地图中心。
 */
public final class MapStatusUpdate {

	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
