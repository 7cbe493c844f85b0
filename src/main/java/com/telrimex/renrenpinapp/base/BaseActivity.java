/*
 * Base for the app's screens. onCreate makes the status bar translucent, stores the display
 * metrics in Define and builds the content view. It then calls the subclass hooks in the order
 * IniView, IniLister, IniData, creating the shared progress dialog between them. HttpGet and
 * HttpPost configure a MyTextHttpResponseHandler with the result class, that dialog and the
 * error-toast flag before sending through AppHttpClient. Each activity registers in
 * Define.listLoginListner so a logout closes it, and it unregisters in onDestroy. Login, logout, a
 * version check and an update-download dialog are built on these request helpers.
 */
package com.telrimex.renrenpinapp.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.RenrenpinApplication;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.dialog.CustomProgressDialog;
import com.telrimex.renrenpinapp.lister.onLoginChangedListener;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.net.AppHttpClient;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.golshadi.majid.report.listener.DownloadManagerListener;

import java.util.HashMap;

import org.apache.http.Header;

public abstract class BaseActivity extends AppCompatActivity implements onLoginChangedListener {
	protected CustomProgressDialog progressDialog;//全局
	protected View mView;
	
	/**
	 * Return either an Integer layout resource id or a ready View; any other type leaves mView
	 * null.
	 */
	protected abstract Object getContentViewId();

	protected abstract void IniData();

	protected abstract void IniView();

	protected abstract void IniLister();
	
	protected abstract void thisFinish();// 这个是app自定义的

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//系统版本号 大于等于19，作沉浸式状态栏的处理
		if (Build.VERSION.SDK_INT >= 19) {   
			// Window flags are added before super.onCreate so they are in place before the window
			// content is set up.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		// These metrics are global and are overwritten each time any activity is created.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Define.widthPixels = metric.widthPixels;     // 屏幕宽度（像素）
		Define.heightPixels = metric.heightPixels;   // 屏幕高度（像素）
		Define.density = metric.density;             // 屏幕密度（0.75 / 1.0 / 1.5）
		Define.densityDpi = metric.densityDpi;       // 屏幕密度DPI（120 / 160 / 240）
		Object contentView = getContentViewId();
		if (contentView instanceof Integer) {
			mView = LayoutInflater.from(this).inflate((Integer) contentView, null);
		} else if (contentView instanceof View) {
			mView = (View) contentView;
		}
		setContentView(mView);
		// The progress dialog is created only after IniView, so showProgressDialog called from
		// IniView does nothing. IniLister and IniData can use it.
		IniView();
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Registration makes LoginChanged reach this activity; onDestroy removes it again.
		Define.listLoginListner.add(this);
		IniLister();
		IniData();
	}

	@Override
	public void onBackPressed() {
		// Back presses go to thisFinish rather than the default finish, so each subclass decides
		// how it closes.
		thisFinish();
	}

	/**
	 * 显示progressDialog
	 * 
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
	 * The dialog is shown only when progressMess is non-empty. The result class is passed
	 * separately because the handler's generic type is erased at runtime. Passing a null handler
	 * skips the configuration but still sends the request.
	 */
	public void HttpGet(String progressMess,Boolean showErrorToast,Class<?> classTyple, String actionName, HashMap<String, String> urlParams,MyTextHttpResponseHandler<?> responseHandler) {
		if (!TextUtils.isEmpty(progressMess)) {
			showProgressDialog(progressMess);
		}
		if (responseHandler != null) {// 注意这是因为泛型问题，所以只能这样，
			responseHandler.setClassType(classTyple);
			responseHandler.setProgressDialog(progressDialog);
			responseHandler.setShowErrorToast(showErrorToast);
		}
		AppHttpClient.getInstance(getApplicationContext()).get(actionName, urlParams, responseHandler);
	}

	public void HttpPost(String progressMess,Boolean showErrorToast,Class<?> classTyple, String actionName, HashMap<String, String> urlParams,HashMap<String, ? extends Object> dataParams, MyTextHttpResponseHandler<?> responseHandler) {
		if (!TextUtils.isEmpty(progressMess)) {
			showProgressDialog(progressMess);
		}
		if (responseHandler != null) {
			responseHandler.setClassType(classTyple);	//注意这是因为泛型问题，所以只能这样，
			responseHandler.setProgressDialog(progressDialog);
			responseHandler.setShowErrorToast(showErrorToast);
		}
		// urlParams go into the address and dataParams into the request body.
		AppHttpClient.getInstance(getApplicationContext()).postAsync(actionName, urlParams, dataParams, responseHandler);
	}

	@Override
	protected void onDestroy() {
		Define.listLoginListner.remove(this);
		// The global download listener is cleared only if it is still this activity's, so a
		// listener installed by another activity is left alone.
		if (Define.downloadManagerListener == downloadListener) {
			Define.downloadManagerListener = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void LoginChanged(int loginType) {
		// Only LOGIN_OUT closes the activity; other login types are ignored.
		switch (loginType) {
		case LOGIN_OUT:// 登出
			thisFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * 注销方法
	 */
	public void LoginOut() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("memberid",Define.getCurMemberId(this));
		HttpPost("正在注销...", true, DataState.class,NetMethodName.MEMBER_LOGINOUT, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String responseString, DataState data) {
						// On success the global member is replaced with an empty Member; a failed
						// logout changes nothing.
						Define.member = new Member();
						Toast.makeText(BaseActivity.this, R.string.login_out, Toast.LENGTH_SHORT).show();
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}

	/**
	 * 登录方法
	 */
	public void LoginIn(final String username, final String password) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("MemberCode", username);
		// 密码放在请求体里，不放在地址上
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("LoginPassword", password);
		urlParams.put("AppDev", "A");
		urlParams.put("AppVer", Define.VER);
		urlParams.put("PushUserId", Define.userId);
		urlParams.put("PushChannelId", Define.channelId);
		urlParams.put("latitude",String.valueOf(Define.latitude));
		urlParams.put("longitude",String.valueOf(Define.longitude));
		// The flag is set before sending and cleared in both the success and failure callbacks.
		Define.isLogining = true;

		HttpPost("登录中...", true, Member.class,NetMethodName.MEMBER_LOGIN, urlParams, dataParams,
				new MyTextHttpResponseHandler<Member>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String responseString, Member data) {
						Define.isLogining = false;
						Define.LoginSuccess(BaseActivity.this, username, password, data);
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Define.isLogining = false;
						Define.LoginOut(BaseActivity.this, throwable);
					}
				});
	}

	/**
	 * 获取最新版本
	 * 
	 */
	public void getNewVersion(final boolean isShowToast) {
		// The check time is recorded up front and reset to 0 on failure, so it stays set only
		// after a check that got an answer.
		Define.lastCheckUpdateTime = System.currentTimeMillis();
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("AppDev", "A");
		urlParams.put("AppMode", "0");
		// The dialog is shown here directly, and HttpGet is given a null message so it is not
		// shown twice; the handler still receives the dialog.
		if (isShowToast)
			showProgressDialog("获取最新版本中...");
		HttpGet(null, true, DataState.class,
				NetMethodName.SYSTEM_UPDATEAPPVER, urlParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String responseString, DataState data) {
						BaseActivity.this.cancelProgressDialog();
						String newVersion = data.getAppver();
						final String Appurl = data.getAppurl();
						// Only a compareVersion result of 0 counts as up to date; any non-zero
						// result, in either direction, offers the update.
						if (TextUtils.isEmpty(newVersion)
								|| Utils.compareVersion(Utils.getVersionName(BaseActivity.this), newVersion) == 0) {
							// 如果版本号为空或已经是最新版本，不提示更新
							if (isShowToast)
								Utils.toast(BaseActivity.this, "已经是最新版本");
						} else {
							AlertDialog.Builder build = new AlertDialog.Builder(BaseActivity.this);
							build.setTitle("提示");
							build.setMessage("发现新版本，是否更新？");
							build.setPositiveButton("更新", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
									((RenrenpinApplication) getApplication()).DownLoadApp(Appurl);
									// The download is started through the application first, and
									// the progress dialog then installs the listener that reports
									// on it.
									ShowDownDialog();
								}
							});
							build.setNegativeButton("取消", null);
							build.show();
						}
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Define.lastCheckUpdateTime = 0;
						BaseActivity.this.cancelProgressDialog();
					}
				});
	}

	protected ProgressDialog DownLoadProgress;
	/**
	 * Kept so onDestroy can tell whether the global listener still belongs to this activity.
	 */
	private DownloadManagerListener downloadListener;
	
	public void ShowDownDialog() {
		DownLoadProgress = new ProgressDialog(this);
		DownLoadProgress.setButton(DialogInterface.BUTTON_NEGATIVE,"取消更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((RenrenpinApplication) getApplication()).CancelAppUpdateDownload();
			}
		});
		DownLoadProgress.setMessage("下载进度");
		DownLoadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		DownLoadProgress.show();
		// Assigned to both the field and the global so the download code can reach it and
		// onDestroy can detach it.
		Define.downloadManagerListener = downloadListener = new DownloadManagerListener() {
			
			@Override
			public void onDownloadProcess(long taskId, final double percent, long downloadedLength) {
				// Updates are posted through mView so the dialog is always changed on the UI
				// thread, whatever thread reports progress.
				mView.post(new Runnable() {
					
					@Override
					public void run() {
						// The percentage is truncated, so 42.7 shows as 42.
						DownLoadProgress.setProgress((int) percent);
					}
				});
			}
			
			@Override
			public void connectionLost(long taskId) {
				// The downloading flag is cleared on a lost connection or on completion, not on
				// pause.
				Define.isAppDowning = false;
				mView.post(new Runnable() {
					
					@Override
					public void run() {
						DownLoadProgress.dismiss();
					}
				});
			}
			
			@Override
			public void OnDownloadStarted(long taskId) {
			}
			
			@Override
			public void OnDownloadRebuildStart(long taskId) {
			}
			
			@Override
			public void OnDownloadRebuildFinished(long taskId) {
			}
			
			@Override
			public void OnDownloadPaused(long taskId) {
			}
			
			@Override
			public void OnDownloadFinished(long taskId) {
			}
			
			@Override
			public void OnDownloadCompleted(long taskId) {
				Define.isAppDowning = false;
				mView.post(new Runnable() {
					
					@Override
					public void run() {
						DownLoadProgress.dismiss();
					}
				});
			}
		};
	}
}
