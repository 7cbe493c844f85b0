package com.telrimex.renrenpinapp.photoview;

import android.view.View;

/**
 * PhotoView 的回调接口。
 */
public class PhotoViewAttacher {

	/** 单击图片时回调，x、y 为点击处在控件宽高中的比例（0~1） */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
