/* Stand-in for the download library's listener (com.golshadi.majid.report.listener.DownloadManagerListener). */
package com.golshadi.majid.report.listener;

/**
 * 下载任务的回调（在下载线程上调用），percent 为 0~100。
 */
public interface DownloadManagerListener {

	void OnDownloadStarted(long taskId);

	void OnDownloadPaused(long taskId);

	void onDownloadProcess(long taskId, double percent, long downloadedLength);

	void OnDownloadFinished(long taskId);

	void OnDownloadRebuildStart(long taskId);

	void OnDownloadRebuildFinished(long taskId);

	void OnDownloadCompleted(long taskId);

	void connectionLost(long taskId);
}
