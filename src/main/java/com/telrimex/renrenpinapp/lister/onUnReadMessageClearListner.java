/*
 * Callback for clearing unread messages, given a path string argument.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * @TODO 未读消息清除的接口回调
 */
public interface onUnReadMessageClearListner
{
	public void doUnReadMessageClear(String path);
}
