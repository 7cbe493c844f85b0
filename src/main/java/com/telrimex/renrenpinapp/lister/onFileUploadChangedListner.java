/*
 * Upload-progress callback reporting current and total as long values.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * 
 * @TODO 文件上传进度变化的回调接口
 */
public interface onFileUploadChangedListner
{

	public void doProgressChanged(long current, long total);

}
