/*
 * Completion callback, per its comment, that passes an int index to the listener.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * 
 * @TODO 操作完成后的回调接口
 */
public interface onDoCompleteListner
{
	public void doComplete(int index);
}
