/* Stand-in for the download library's manager (com.golshadi.majid.core.DownloadManagerPro): one HttpURLConnection per task. */
package com.golshadi.majid.core;

import android.content.Context;
import android.net.Uri;

import com.golshadi.majid.report.listener.DownloadManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：任务在子线程里用一条连接下到目录下的 任务名+URL 扩展名 文件，
 * 每次开始都从头重下（不分块，不续传）。
 */
public class DownloadManagerPro {

	private String folder;
	private DownloadManagerListener listener;
	private final List<Task> tasks = new ArrayList<Task>();

	private static class Task {
		String url;
		File file;
		volatile boolean paused;
	}

	public DownloadManagerPro(Context context) {
	}

	public void init(String folder, int maxChunks, DownloadManagerListener listener) {
		this.folder = folder;
		this.listener = listener;
	}

	public int addTask(String saveName, String url, boolean priority, boolean overwrite) {
		Task task = new Task();
		task.url = url;
		String last = Uri.parse(url).getLastPathSegment();
		int dot = last == null ? -1 : last.lastIndexOf('.');
		task.file = new File(folder, dot < 0 ? saveName : saveName + last.substring(dot));
		tasks.add(task);
		return tasks.size() - 1;
	}

	public void startDownload(final int token) throws IOException {
		File dir = new File(folder);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("无法创建下载目录：" + folder);
		}
		final Task task = tasks.get(token);
		task.paused = false;
		new Thread() {

			@Override
			public void run() {
				download(token, task);
			}
		}.start();
	}

	public void pauseDownload(int token) {
		tasks.get(token).paused = true;
	}

	public boolean delete(int token, boolean deleteTaskFile) {
		Task task = tasks.get(token);
		task.paused = true;
		return !deleteTaskFile || !task.file.exists() || task.file.delete();
	}

	private void download(int token, Task task) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(task.url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			listener.OnDownloadStarted(token);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(task.file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int n;
				while (!task.paused && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						listener.onDownloadProcess(token, percent, done);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (task.paused) {
				listener.OnDownloadPaused(token);
			} else {
				listener.OnDownloadFinished(token);
				listener.OnDownloadCompleted(token);
			}
		} catch (IOException e) {
			listener.connectionLost(token);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
