/* Stand-in for the Baidu map SDK's factory of marker images (com.baidu.mapapi.map.BitmapDescriptorFactory). */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
