package com.telrimex.renrenpinapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtil {

	private static NetworkInfo active(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean hasNetwork(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	// 1 WiFi，2 移动网络，0 无网络或其他
	public static int getNetworkType(Context context) {
		NetworkInfo info = active(context);
		if (info == null || !info.isConnected())
			return 0;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return 1;
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
	}
}
