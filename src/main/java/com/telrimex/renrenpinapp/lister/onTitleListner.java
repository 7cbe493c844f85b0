/*
 * Click callbacks for the left and right parts of a top title.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * 
 * @TODO 最上面的点击
 */
public interface onTitleListner
{

	public void LeftClick();

	public void RightClick();
}
