/*
 * Shows the login screen, prefills the account from the member last remembered on this device, and
 * offers three paths: login, registration and password recovery. Login hashes and encrypts the
 * password, posts it with push and location data, then remembers the returned member id and hands
 * the result to Define before closing. Recovery first checks that the phone number exists, then
 * asks the server to send an SMS, and only after that opens ForgetActivity. Registration is
 * started for a result, so the new phone number can be written back into the username field.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MyInput;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;

import java.sql.SQLException;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the registration screen; onActivityResult fills in the phone only when the
	 * result carries this code.
	 */
	public static final int REQUEST_CODE = 100;
	private TitleView viewTitle;
	private MyInput mi_username;
	private MyInput mi_password;
	private AppCompatButton bt_login;
	private AppCompatButton bt_register;
	private AppCompatTextView tv_forgot;

	/**
	 * Holds the last entered phone; creatYan reads it as the SMS target, so doForgot must set it
	 * before creatYan runs.
	 */
	private String username;
	/**
	 * Once login() has started, this holds the encrypted form rather than the typed text, and that
	 * form is what reaches Define.LoginSuccess.
	 */
	private String password;

	@Override
	protected Object getContentViewId() {
		return R.layout.activity_login;
	}

	@Override
	protected void IniView() {
		mi_username = (MyInput) findViewById(R.id.mi_username);
		mi_password = (MyInput) findViewById(R.id.mi_password);
		bt_login = (AppCompatButton) findViewById(R.id.bt_login);
		bt_register = (AppCompatButton) findViewById(R.id.bt_register);
		tv_forgot = (AppCompatTextView) findViewById(R.id.tv_forgot);

		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle(R.string.login);
	}

	@Override
	protected void IniLister() {
		bt_login.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		tv_forgot.setOnClickListener(this);

		viewTitle.setListner(new onTitleListner() {

			@Override
			public void RightClick() {
			}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});
	}

	@Override
	protected void IniData() {
		// 获取保存信息
		SharedPreferences share = this.getSharedPreferences(
				"TelrimexRenrenpin", MODE_PRIVATE);
		// The stored value is the member id saved after a successful login; empty means nobody has
		// logged in here, so the field stays blank.
		String savepass = share.getString("SavePass_Flag", "");
		if (!TextUtils.isEmpty(savepass)) {
			// 已保存过账号,填入账号
			try {
				// Overwrites the shared Define.member with the local record; if the query fails or
				// finds nothing it stays null and the prefill below is skipped.
				Define.member = DataHelper.getHelper(this).getMemberDao()
						.queryForId(savepass);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (Define.member != null) {
				username = Define.member.getMembercode();
				mi_username.setValue(username);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			// 登录
			login();
			break;
		case R.id.bt_register:
			// 注册
			Intent intent = new Intent(LoginActivity.this,
					RegiestActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
			break;
		case R.id.tv_forgot:
			// 忘记密码
			doForgot();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both conditions must hold; a cancelled registration, a result for another request, or
		// null data leaves the field untouched.
		if (resultCode == RESULT_OK & requestCode == REQUEST_CODE) {
			if (data != null) {
				String phone = data.getStringExtra("phone");
				mi_username.setValue(phone);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 忘记密码
	 */
	private void doForgot() {
		username = mi_username.getValue();
		if (TextUtils.isEmpty(username)) {
			// 账号空提示
			Toast.makeText(this, R.string.login_input_phone, Toast.LENGTH_SHORT)
					.show();
		} else if (!Utils.isMobilePhone(username)) {
			// 账号不是电话
			Toast.makeText(this, R.string.register_no_phone2,
					Toast.LENGTH_SHORT).show();
		} else {
			// 进行查找
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("MemberCode", username);
			// Shows a progress message while the server checks the account; only on success does
			// the SMS step start, with the member id the server returned.
			HttpGet("账号查找中...", true, DataState.class,
					NetMethodName.MEMBER_ISEXISTS, urlParams,
					new MyTextHttpResponseHandler<DataState>(this) {

						@Override
						protected void toOnSuccess(int statusCode,
								Header[] headers, String responseString,
								DataState data) {
							// 发送验证码
							creatYan(data.getMemberid());
						}

						@Override
						protected void toOnFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
						}
					});
		}
	}
	
	/**
	 * 登录
	 * */
	private void login() {
		//获取输入
		username = mi_username.getValue();
		password = mi_password.getValue();

		//判空
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.login_input_phone, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.login_input_password,
					Toast.LENGTH_SHORT).show();
		} else {
			// 进行登录
			HashMap<String, String> urlParams = new HashMap<>();
			urlParams.put("MemberCode", username);
			// 密码加密
			password = Utils.HMACMD5(password, "YOUR_HMAC_KEY");
			password = Utils.DesEncrypt(password, "YOUR_DES_KEY");
			// 密码放在请求体里，不放在地址上
			HashMap<String, String> dataParams = new HashMap<>();
			// Sent in the request body rather than the URL, so it stays out of the query string.
			dataParams.put("LoginPassword", password);
			urlParams.put("AppDev", "A");
			urlParams.put("AppVer", Define.VER);
			urlParams.put("PushUserId", Define.userId);
			urlParams.put("PushChannelId", Define.channelId);
			// Appending an empty string turns the numeric coordinates into the text the parameter
			// map requires.
			urlParams.put("latitude", Define.latitude + "");
			urlParams.put("longitude", Define.longitude + "");
			HttpPost("登录中...", true, Member.class, NetMethodName.MEMBER_LOGIN, urlParams, dataParams,
				new MyTextHttpResponseHandler<Member>(this) {

					// Order matters: the member id is committed first so the next IniData can
					// prefill, then Define records the session, then the screen closes.
					@Override
					protected void toOnSuccess(int statusCode,
							Header[] headers, String responseString, Member data) {
						// 记住登录
						SharedPreferences share = getSharedPreferences(
								"TelrimexRenrenpin", MODE_PRIVATE);
						// 实例化SharedPreferences.Editor对象
						SharedPreferences.Editor editor = share.edit();
						// 用putString的方法保存数据
						editor.putString("SavePass_Flag",
								data.getMemberid());
						// 提交当前数据
						editor.commit();

						// 保存到本地
						Define.LoginSuccess(LoginActivity.this, username,
								password, data);

						thisFinish();
					}

					@Override
					protected void toOnFailure(int statusCode,
							Header[] headers, String responseString, Throwable throwable) {
					}
					
				});
		}
	}

	/**
	 * 发送验证码：服务端生成验证码，填进短信模板
	 */
	private void creatYan(final String memberId) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		// username is the value doForgot already checked as a mobile number, so the SMS goes to
		// that account's phone.
		dataParams.put("movephone", username);
		dataParams.put("sendbody",
				LoginActivity.this.getResources().getString(
						R.string.sms_tip));
		HttpPost("获取验证码中...", true, DataState.class,
				NetMethodName.SYSTEM_SENDSMS, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(LoginActivity.this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String responseString, DataState data) {
						Toast.makeText(LoginActivity.this,
								R.string.register_check_seed,
								Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(LoginActivity.this,
								ForgetActivity.class);
						// ForgetActivity receives only the member id; the verification code itself
						// is generated and sent by the server.
						intent.putExtra(ForgetActivity.FORGET_MEMBER_ID,
								memberId);
						startActivity(intent);
						overridePendingTransition(
								R.anim.activity_start_enter_animation,
								R.anim.activity_start_exit_animation);
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});
	}
	
	@Override
	protected void thisFinish() {
		// Called both by the title's back button and after a successful login, so every exit plays
		// the same closing animation.
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}
}
