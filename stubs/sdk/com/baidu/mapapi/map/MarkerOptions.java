/* Stand-in for the Baidu map SDK's marker options (com.baidu.mapapi.map.MarkerOptions). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 标记点：位置和图标。
 */
public final class MarkerOptions extends OverlayOptions {

	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
