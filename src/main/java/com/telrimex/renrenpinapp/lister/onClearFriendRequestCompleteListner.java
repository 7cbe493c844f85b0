/*
 * No-argument callback, per its comment, for after friend requests are cleared.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * 
 * @TODO 清除好友请求信息的回调接口
 */
public interface onClearFriendRequestCompleteListner
{

	public void doClearFriendRequest();
}
