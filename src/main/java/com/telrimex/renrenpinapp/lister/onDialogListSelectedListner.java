/*
 * Callback receiving the position of the item chosen in a list dialog.
 */
package com.telrimex.renrenpinapp.lister;

/**
 * 单条列表点击对话框的接口实现
 */
public interface onDialogListSelectedListner
{
	void doDialogListSelected(int position);
}
