package com.telrimex.renrenpinapp.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * 对话框基类：onCreate 中加载布局并依次调用 InitView、IniListener、InitData，show() 返回时已初始化完毕。
 */
public abstract class BaseDialog extends Dialog {
	protected Context mContext;
	protected View mView;

	public BaseDialog(Context context) {
		this(context, 0);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	protected abstract int getContentViewId();

	protected abstract void InitView();

	protected abstract void IniListener();

	protected abstract void InitData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mView = LayoutInflater.from(getContext()).inflate(getContentViewId(), null);
		setContentView(mView);
		InitView();
		IniListener();
		InitData();
	}
}
