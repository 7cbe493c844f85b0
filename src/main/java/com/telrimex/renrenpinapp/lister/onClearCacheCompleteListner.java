/*
 * Single no-argument callback, per its comment, for a finished cache clear.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * 
 * @TODO 清除缓存后的回调接口
 */
public interface onClearCacheCompleteListner
{
	public void ClearCacheComplete();
}
