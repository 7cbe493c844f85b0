package com.telrimex.renrenpinapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.telrimex.renrenpinapp.define.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 通用工具：提示、版本、距离、手机号、加密、输入法、文件等
 */
public class Utils {

	public static void toast(Context context, int resId) {
		toast(context, context.getString(resId));
	}

	// 非主线程调用时转到主线程显示
	public static void toast(final Context context, final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 比较点分版本号：服务器版本更新时返回1，已是最新（本地不低于服务器）返回0
	 */
	public static int compareVersion(String local, String server) {
		String[] a = local == null ? new String[0] : local.trim().split("\\.");
		String[] b = server == null ? new String[0] : server.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? toLong(a[i]) : 0, y = i < b.length ? toLong(b[i]) : 0;
			if (x != y)
				return y > x ? 1 : 0;
		}
		return 0;
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// 距离显示：不足1000米显示米，否则显示公里
	public static String DistanceUnit(double meters) {
		if (meters < 1000)
			return String.format(Locale.US, "%dm", Math.round(meters));
		return String.format(Locale.US, "%.1fkm", meters / 1000);
	}

	// 大陆11位手机号
	public static boolean isMobilePhone(String phone) {
		return phone != null && phone.matches("^1\\d{10}$");
	}

	public static String HMACMD5(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// DES（ECB/PKCS5），取密钥前8字节，结果Base64
	public static String DesEncrypt(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES"));
			return Base64.encode(cipher.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void hideInputSoft(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showInputMethod(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	// 选中图片的Uri转成文件路径
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return null;
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	// 序列化深拷贝
	public static Object deepCopy(Object src) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bo);
		out.writeObject(src);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
	}

	public static String fileToBase64(String path) {
		return fileToBase64(new File(path));
	}

	public static String fileToBase64(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				bo.write(buf, 0, n);
			in.close();
			return Base64.encode(bo.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
