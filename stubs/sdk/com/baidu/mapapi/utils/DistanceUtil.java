/* Stand-in for the Baidu map SDK's distance tool (com.baidu.mapapi.utils.DistanceUtil). */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * 两点间的大圆距离（米，haversine 公式，地球平均半径）。
 */
public class DistanceUtil {

	public static double getDistance(LatLng p1, LatLng p2) {
		double lat1 = Math.toRadians(p1.latitude);
		double lat2 = Math.toRadians(p2.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(p2.longitude - p1.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
