/*
 * Wraps the async HTTP library's text response handler so requests share one reply protocol. Each
 * callback first dismisses an optional progress dialog, then reads the JSON body's success and msg
 * keys. A success of 1 parses the whole body into the class given to setClassType and passes it to
 * toOnSuccess. A success of 0 toasts the server message and calls toOnFailure, and -1 starts a
 * background re-login with the stored credentials when the saved login flag is set. Network errors
 * and unparsable bodies toast a message chosen by exception type, then reach toOnFailure.
 */
package com.telrimex.renrenpinapp.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.dialog.CustomProgressDialog;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.net.AppHttpClient;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public abstract class MyTextHttpResponseHandler<T> extends
		TextHttpResponseHandler {
	/**
	 * Optional; when null, no dialog is dismissed or shown.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * Target type for the success parse; it should be set before a success reply arrives, since
	 * the cast to T depends on it.
	 */
	private Class<?> classType;
	private Context mContext;
	
	/**
	 * Guards the network-error toasts, the missing-key toast and the server-message toast, but not
	 * the toast shown when the typed parse yields null.
	 */
	private Boolean showErrorToast=true;//处理失败了,是否toast提示失败信息
	
	public MyTextHttpResponseHandler(Context context) {
		this.mContext=context;
	}
	public void setProgressDialog(CustomProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}
	public void setClassType(Class<?> classType) {
		this.classType = classType;
	}
	public void setShowErrorToast(Boolean showErrorToast) {
		this.showErrorToast = showErrorToast;
	}
	/**
	 * Also reached from onSuccess when the body is not JSON; that parse exception matches neither
	 * timeout type and so shows net_fail.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, String response,
			Throwable e) {
		if (Define.debug) {
			Log.d("ReturnResult", String.valueOf(e.getMessage()));
		}
		// Kept in a try so a dismiss that throws cannot stop the toast and toOnFailure.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(showErrorToast) {
			if (e instanceof ConnectTimeoutException) {
				Utils.toast(mContext, R.string.connect_fail);
			} else {
				if(e instanceof SocketTimeoutException) {
					Utils.toast(mContext, R.string.socket_fail);
				}
				else {
					Utils.toast(mContext, R.string.net_fail);
				}
			}
		}
		// Runs whether or not a toast was shown.
		toOnFailure(statusCode, headers, response, e);
	}
	/**
	 * e is null when the server answered with success 0.
	 */
	protected abstract void toOnFailure(int statusCode, Header[] headers, String response,
			Throwable e);
	/**
	 * HTTP success only; the application result comes from the JSON success field.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		if (Define.debug) {
			Log.d("ReturnResult", String.valueOf(response));
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String  succeeKey="success",msgKey = "msg",errorcodeKey="errorcode";
		JSONObject jsObject;
		try {
			jsObject = JSON.parseObject(response);
		} catch (Exception e) {
			// A body that is not JSON, such as an error page, fails like a network error.
			onFailure(statusCode, headers, response, e);
			return;
		}
		// Missing either key ends the call with neither toOnSuccess nor toOnFailure.
		if (jsObject==null||!jsObject.containsKey(succeeKey)||!jsObject.containsKey(msgKey)) {
			if(showErrorToast) {
				Toast.makeText(mContext, R.string.web_fail, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		int success = jsObject.getIntValue(succeeKey);
		// Defaults to 0 when absent, so the full dialog below needs an explicit errorcode of 1.
		int errorcode=0;
		if(jsObject.containsKey(errorcodeKey)) {
			errorcode = jsObject.getIntValue(errorcodeKey);
		}
		String msg = jsObject.getString(msgKey);
		// Only 1, -1 and 0 are handled; any other value ends with no callback and no toast.
		if (success == 1) { // 服务器处理成功
			T data=null;
			try {
				// The whole reply, not a nested field, is mapped onto classType.
				data = (T) JSON.parseObject(response, classType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed or null parse toasts web_fail and calls neither abstract callback.
			if(data!=null) {
				toOnSuccess(statusCode, headers, response, data);
			}
			else {
				Utils.toast(mContext, R.string.web_fail);
			}
		} else if (success == -1) {
			// On -1, re-login happens only if the saved login flag is true; otherwise nothing
			// further runs.
			SharedPreferences  sharedPreferences=mContext.getSharedPreferences(
					"TelrimexRenrenpin", Context.MODE_PRIVATE);
			Boolean loginFlag=sharedPreferences.getBoolean("LOGINED_Flag", false);
			// 如果登陆了，则继续自动登陆
			if (loginFlag) {
				// Loads the cached member when none is held in memory yet.
				if(Define.member==null){
					Define.getCurMember(mContext);
				}
				String username=Define.member.getMembercode();
				String password=Define.member.getPassword();
				// Without both stored credentials the re-login is skipped silently.
				if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
					return;
				}
				HashMap<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("MemberCode", username);
				// 密码放在请求体里，不放在地址上
				HashMap<String, String> dataParams = new HashMap<String, String>();
				dataParams.put("LoginPassword", password);
				urlParams.put("AppDev", "A");
				urlParams.put("AppVer", Define.VER);
				urlParams.put("PushUserId", Define.userId); 
				urlParams.put("PushChannelId", Define.channelId);
				try {
					// Reuses the caller's dialog to show login progress.
					if (progressDialog != null) {
						progressDialog.show();
						progressDialog.setMessage("正在登录...");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The request that got -1 is not re-sent, and the caller's callbacks are not
				// invoked for it.
				AppHttpClient.getInstance(mContext.getApplicationContext()).postAsync(
						NetMethodName.MEMBER_LOGIN, urlParams, dataParams,
						new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String response) {
								try {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								Member  member=null;
								try {
									// A parse failure leaves member null, so only the optional
									// toast follows.
									member = JSON.parseObject(response, Member.class);
								} catch (Exception e) {
									if (showErrorToast) {
										Toast.makeText(mContext, R.string.web_fail,
												Toast.LENGTH_SHORT).show();
									}
								}
								if(member!=null) {
									if (member.getSuccess() == 1) {// 服务器处理成功
										Define.LoginSuccess(mContext, "", "", member);
									} else {
										Utils.toast(mContext, "登录失败");
		
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String response,
									Throwable e) {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								// A network failure during re-login logs the user out.
								Define.LoginOut(mContext, e);
								if (Define.debug) {
									Log.d("ReturnResult", String.valueOf(e.getMessage()));
								}
							}
						});
			}
		} else if (success == 0) {
			if (showErrorToast) {
				Toast.makeText(mContext, msg,
						Toast.LENGTH_SHORT).show();
			}
			// Errorcode 1 shows the full dialog in addition to the message toast.
			if(errorcode==1) {
				Define. ShowFullDialog(mContext);
			}
			// Passes a null Throwable to mark a server-side rejection rather than a network error.
			toOnFailure(statusCode, headers, response, null);
		}
	}
	/**
	 * 操作成功后的操作
	 * @param statusCode
	 * @param headers
	 * @param response
	 */
	protected abstract void toOnSuccess(int statusCode, Header[] headers, String response, T data);
}
