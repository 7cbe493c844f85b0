/*
 * Base for the app's fragments, mirroring BaseActivity. onCreate captures the host activity as
 * mContext. onCreateView stores the arguments in bundle and calls InitShowView, which must set
 * mView. It then calls IniView, creates the progress dialog, calls IniLister and IniData, and
 * returns mView. HttpGet and HttpPost configure the response handler the same way the activity
 * does. isTopView follows hide/show changes and becomes false on destroy.
 */
package com.telrimex.renrenpinapp.base;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrimex.renrenpinapp.dialog.CustomProgressDialog;
import com.telrimex.renrenpinapp.net.AppHttpClient;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment {

	protected Context mContext;
	protected boolean isTopView = true;// 是否为栈顶视图，及是否活跃在前台
	
	protected View mView;

	protected CustomProgressDialog progressDialog;// 全局

	protected boolean isRestart = false;// 是否回到首页
	protected String curCityCode;

	protected String actionName;

	protected Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set in onCreate so every hook called from onCreateView, and the request helpers, have a
		// context.
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		setBundle(getArguments());
		// InitShowView must assign mView, because that field is what onCreateView returns.
		InitShowView(inflater, container);
		// As in BaseActivity, the dialog does not exist yet during IniView, so showProgressDialog
		// does nothing there.
		IniView();
		progressDialog = new CustomProgressDialog(mContext);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		IniLister();
		IniData();
		return mView;
	}
	
	protected abstract void InitShowView(LayoutInflater inflater, ViewGroup container);

	protected abstract void IniView();

	protected abstract void IniData();

	protected abstract void IniLister();

	/**
	 * 设置bundle
	 */
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * 显示progressDialog
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		if (progressDialog != null) {
			progressDialog.show();
			progressDialog.setMessage(msg);
		}
	}

	/**
	 * 隐藏progressDialog
	 */
	public void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 
	 * @param progressMess 对话框的文字  null表示不弹
	 * @param showErrorToast 是否显示错误信息
	 * @param classTyple 类的反射 x.class
	 * @param actionName 链接地址 NetMethodName中的接口名
	 * @param urlParams 链接参数
	 * @param responseHandler 响应实际 （注意了，这里是要绑定错误或成功信息相应的，其实现要实现必须的方法，最基础的可实现toOnSuccess或者toOnFailure）
	 */
	public void HttpGet(String progressMess,Boolean showErrorToast,Class<?> classTyple, String actionName,HashMap<String, String> urlParams, MyTextHttpResponseHandler<?> responseHandler) {
		if (!TextUtils.isEmpty(progressMess)) {
			showProgressDialog(progressMess);
		}
		if (responseHandler != null) {
			responseHandler.setClassType(classTyple);
			responseHandler.setProgressDialog(progressDialog);
			responseHandler.setShowErrorToast(showErrorToast);
		}
		// Relies on mContext, so requests only work after onCreate has run.
		AppHttpClient.getInstance(mContext.getApplicationContext()).get(actionName, urlParams, responseHandler);
	}
	
	public void HttpPost(String progressMess,Boolean showErrorToast,Class<?> classTyple, String actionName,HashMap<String, String> urlParams, HashMap<String,? extends Object> dataparams,MyTextHttpResponseHandler<?> responseHandler) {
		if (!TextUtils.isEmpty(progressMess)) {
			showProgressDialog(progressMess);
		}
		if (responseHandler != null) {
			responseHandler.setClassType(classTyple);
			responseHandler.setProgressDialog(progressDialog);
			responseHandler.setShowErrorToast(showErrorToast);
		}
		AppHttpClient.getInstance(mContext.getApplicationContext()).postAsync(actionName, urlParams, dataparams, responseHandler);
	}
	
	@Override
	public void onDestroy() {
		isTopView = false;
		super.onDestroy();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding a fragment marks it inactive, and showing it again marks it active.
		isTopView = !hidden;
		super.onHiddenChanged(hidden);
	}
}
