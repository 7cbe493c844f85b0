/* Stand-in for the Baidu map SDK's coordinate (com.baidu.mapapi.model.LatLng). */
package com.baidu.mapapi.model;

/**
 * 一个经纬度点（度）。
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
