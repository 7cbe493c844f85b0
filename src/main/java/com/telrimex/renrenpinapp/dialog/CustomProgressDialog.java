/*
 * Platform progress dialog with only a context constructor, serving as the shared loading spinner
 * with text.
 */
package com.telrimex.renrenpinapp.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局加载提示框（转圈加文字），setMessage 在 show() 之后调用也会更新文字。
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}
}
