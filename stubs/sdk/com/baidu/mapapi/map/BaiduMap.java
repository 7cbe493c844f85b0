/* Stand-in for the Baidu map SDK's map object (com.baidu.mapapi.map.BaiduMap): keeps the centre and the marker that the placeholder map view draws. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图对象：地图中心和标记点，改动后让占位地图重画。
 */
public class BaiduMap {

	private final MapView view;
	LatLng center;
	MarkerOptions marker;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
		view.update();
	}

	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions) {
			marker = (MarkerOptions) options;
		}
		view.update();
	}
}
