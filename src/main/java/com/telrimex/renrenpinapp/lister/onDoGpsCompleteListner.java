/*
 * Callback that hands a BDLocation to the listener once locating completes.
 */
package com.telrimex.renrenpinapp.lister;

import com.baidu.location.BDLocation;

/**
 * 
 * @TODO 定位完成后接口回调
 */
public interface onDoGpsCompleteListner
{

	public void DoGpsComple(BDLocation location);
}
