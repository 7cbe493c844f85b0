/*
 * Location-state callback plus three status codes: ING 0, OK 1, FAILE -1.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * 定位改变时的回调接口
 */
public interface onLocationChange
{
	public static final int ING = 0;
	public static final int OK = 1;
	public static final int FAILE = -1;

	void onLocation(int type);
}
