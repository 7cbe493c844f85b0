package com.telrimex.renrenpinapp.utils;

import android.content.Context;

/**
 * 桌面角标数：保存在本地配置中
 */
public class AppShortCutUtil {

	public static void setBadgeCount(Context context, int count) {
		context.getSharedPreferences("TelrimexRenrenpin", Context.MODE_PRIVATE).edit()
				.putInt("Badge_Count", Math.max(count, 0)).apply();
	}

	public static void resetBadgeCount(Context context) {
		setBadgeCount(context, 0);
	}
}
