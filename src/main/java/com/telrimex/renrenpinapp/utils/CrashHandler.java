package com.telrimex.renrenpinapp.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：写入日志目录后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
			PrintWriter pw = new PrintWriter(new FileWriter(new File(FilePathUtils.getLogPath(), name), true));
			pw.println("Thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}
