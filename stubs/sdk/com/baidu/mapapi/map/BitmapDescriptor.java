/* Stand-in for the Baidu map SDK's marker image (com.baidu.mapapi.map.BitmapDescriptor). */
package com.baidu.mapapi.map;

/**
 * 标记点图标：一个图片资源。
 */
public final class BitmapDescriptor {

	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
