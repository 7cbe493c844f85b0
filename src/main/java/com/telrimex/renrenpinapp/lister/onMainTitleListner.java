/*
 * Click callbacks for a title bar's left and right buttons and text views.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * 
 * @TODO 上面title点击返回
 */
public interface onMainTitleListner
{
	public void LeftClick();

	public void RightClick();
	public void LeftTextViewClick();

	public void RightTextViewClick();
}
