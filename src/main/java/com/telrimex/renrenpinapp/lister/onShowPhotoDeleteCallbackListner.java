/*
 * Callback reporting the position of a photo after it is deleted.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * 
 * @TODO 删除图片后的状态
 */
public interface onShowPhotoDeleteCallbackListner
{
	void DeletePhoto(int position);
}
