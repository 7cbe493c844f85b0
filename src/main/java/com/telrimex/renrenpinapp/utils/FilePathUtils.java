package com.telrimex.renrenpinapp.utils;

import android.os.Environment;

import java.io.File;

/**
 * 应用在外部存储上的目录；返回前确保目录存在
 */
public class FilePathUtils {

	public static String getMainRootPath() {
		return dir(new File(Environment.getExternalStorageDirectory(), "RenRenPin"));
	}

	// 以分隔符结尾
	public static String getDownloadPath() {
		return dir(new File(getMainRootPath(), "download")) + File.separator;
	}

	public static String getImagePath() {
		return dir(new File(getMainRootPath(), "image"));
	}

	public static String getLogPath() {
		return dir(new File(getMainRootPath(), "log"));
	}

	private static String dir(File f) {
		if (!f.exists())
			f.mkdirs();
		return f.getPath();
	}
}
