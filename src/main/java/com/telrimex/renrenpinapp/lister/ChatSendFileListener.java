/*
 * Callback for file-send progress as num of total, then success or failure.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * @TODO 发送文件进度回调的接口
 */
public interface ChatSendFileListener
{

	void SendProgress(int num, int total);

	void SendSuccess();

	void SendFail();

}
