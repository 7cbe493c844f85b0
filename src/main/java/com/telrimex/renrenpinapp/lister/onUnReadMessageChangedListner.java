/*
 * No-argument callback signalling that unread messages have changed.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * @TODO 未读消息的接口监听
 */
public interface onUnReadMessageChangedListner
{
	public void doUnReadMessageChanged();
}
