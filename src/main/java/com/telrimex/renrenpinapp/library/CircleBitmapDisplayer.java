/*
 * Thin subclass that passes the border colour and width straight to Universal Image Loader's
 * circular bitmap displayer.
 */
package com.telrimex.renrenpinapp.library;

/**
 * 圆形头像显示器：把图片画成圆形，并加上给定颜色和宽度的边框。
 */
public class CircleBitmapDisplayer extends
		com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

	public CircleBitmapDisplayer(int strokeColor, float strokeWidth) {
		super(strokeColor, strokeWidth);
	}
}
