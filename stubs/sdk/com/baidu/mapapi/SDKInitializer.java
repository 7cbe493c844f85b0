/* Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer): the stand-in map needs no engine or key. */
package com.baidu.mapapi;

import android.content.Context;

/**
 * 地图初始化：替身地图不需要引擎和 key，这里无事可做。
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
