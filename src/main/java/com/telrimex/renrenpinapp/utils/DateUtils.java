package com.telrimex.renrenpinapp.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：服务器时间为以文本表示的秒级时间戳
 */
public class DateUtils {

	public static String FormatDateTime(String seconds, String pattern) {
		return StampToDateTime(seconds, pattern);
	}

	// 秒级时间戳文本按格式输出；空值返回""，非数字原样返回
	public static String StampToDateTime(String seconds, String pattern) {
		if (TextUtils.isEmpty(seconds))
			return "";
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(seconds.trim()) * 1000L));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	// 两个秒级时间之间的整年数（年龄）
	public static String yearsBetween(long start, long end) {
		Calendar s = Calendar.getInstance(), e = Calendar.getInstance();
		s.setTimeInMillis(start * 1000L);
		e.setTimeInMillis(end * 1000L);
		int years = e.get(Calendar.YEAR) - s.get(Calendar.YEAR);
		if (e.get(Calendar.MONTH) * 100 + e.get(Calendar.DAY_OF_MONTH) < s.get(Calendar.MONTH) * 100 + s.get(Calendar.DAY_OF_MONTH))
			years--;
		return String.valueOf(Math.max(years, 0));
	}
}
