/*
 * Abstract custom View that keeps its Context and declares IniView, IniData and IniLister hooks;
 * the constructor calls none of them.
 */
package com.telrimex.renrenpinapp.base;

import android.content.Context;
import android.view.View;

public abstract class BaseView extends View {
	protected Context mContext;
	protected View mView;

	public BaseView(Context context) {
		super(context);
		this.mContext = context;
	}

	protected abstract void IniView();

	protected abstract void IniData();

	protected abstract void IniLister();
	
}
