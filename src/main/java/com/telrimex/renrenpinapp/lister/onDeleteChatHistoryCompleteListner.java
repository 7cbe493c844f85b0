/*
 * Callback carrying the member id whose chat history was deleted.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * 
 * @TODO 删除聊天记录的回调接口
 */
public interface onDeleteChatHistoryCompleteListner
{

	public void doDeleteChatHistory(String memberid);

}
