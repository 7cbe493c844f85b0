/*
 * Registers a new member by phone number in two server steps. The get button first checks whether
 * the number exists and, only when the server reports it does not, asks the server to send an SMS
 * code. The ok button then posts the encrypted password and the typed code. Both buttons share one
 * click handler that validates the phone before branching on the view id, and on successful
 * registration the phone number goes back to the caller as the "phone" extra with RESULT_OK.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.library.MyInput;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 注册界面：手机号、短信验证码、密码，成功后把手机号返回登录界面
 */
public class RegiestActivity extends BaseActivity implements View.OnClickListener {

	private TitleView viewTitle;
	private MyInput mi_phone, mi_check, mi_password1, mi_password2;
	private AppCompatButton bt_get, bt_ok;

	@Override
	protected Object getContentViewId() {
		return R.layout.activity_regiest;
	}

	@Override
	protected void IniView() {
		mi_phone = (MyInput) findViewById(R.id.mi_phone);
		mi_check = (MyInput) findViewById(R.id.mi_check);
		mi_password1 = (MyInput) findViewById(R.id.mi_pass1);
		mi_password2 = (MyInput) findViewById(R.id.mi_pass2);
		bt_get = (AppCompatButton) findViewById(R.id.bt_get);
		bt_ok = (AppCompatButton) findViewById(R.id.bt_ok);

		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle("注册");
		viewTitle.setShowRight(false);
	}

	@Override
	protected void IniLister() {
		bt_get.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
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
	}

	@Override
	public void onClick(View v) {
		// The phone checks run before the switch, so neither request is ever sent with an empty or
		// malformed number.
		String phone = mi_phone.getValue();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.login_input_phone, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.isMobilePhone(phone)) {
			Toast.makeText(this, R.string.register_no_phone2, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.bt_get:
			checkPhone(phone);
			break;
		case R.id.bt_ok:
			doRegiest(phone);
			break;
		}
	}

	/**
	 * 手机号未注册才发送验证码
	 */
	private void checkPhone(final String phone) {
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("MemberCode", phone);
		HttpGet("账号查找中...", false, DataState.class, NetMethodName.MEMBER_ISEXISTS, urlParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
						// A success reply here means the account already exists, so no code is
						// requested.
						Utils.toast(RegiestActivity.this, "该手机号已注册");
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
						// 没有异常表示服务器回答账号不存在
						if (e == null) {
							creatYan(phone);
						} else {
							Utils.toast(RegiestActivity.this, R.string.net_fail);
						}
					}
				});
	}

	private void creatYan(String phone) {
		HashMap<String, String> urlParams = new HashMap<>();
		HashMap<String, String> dataParams = new HashMap<>();
		// The phone goes in the request body as movephone, while urlParams stays empty.
		dataParams.put("movephone", phone);
		// 验证码由服务端生成，填进短信模板
		dataParams.put("sendbody", getResources().getString(R.string.sms_tip));
		HttpPost("获取验证码中...", true, DataState.class, NetMethodName.SYSTEM_SENDSMS, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
						Toast.makeText(RegiestActivity.this, R.string.register_check_seed, Toast.LENGTH_SHORT).show();
					}

					// Nothing happens here on failure, so the user can press the get button again.
					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
					}
				});
	}

	private void doRegiest(final String phone) {
		String check = mi_check.getValue();
		String pass1 = mi_password1.getValue();
		String password = mi_password2.getValue();
		// Checks run in this order and stop at the first failure: code present, both passwords
		// present, passwords equal, length at least 6. Example: "abc12" typed twice passes the
		// equality check but fails the length check.
		if (TextUtils.isEmpty(check)) {
			Toast.makeText(this, R.string.register_no_check, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(pass1) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.login_input_password, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!pass1.equals(password)) {
			Toast.makeText(this, R.string.forget_pass_no_same, Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() < 6) {
			Toast.makeText(this, R.string.password_length_error, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("MemberCode", phone);
		// 密码加密，与登录相同
		password = Utils.HMACMD5(password, "YOUR_HMAC_KEY");
		password = Utils.DesEncrypt(password, "YOUR_DES_KEY");
		// 密码放在请求体里；验证码由服务端核对，须是发给这个手机号的
		HashMap<String, String> dataParams = new HashMap<>();
		dataParams.put("LoginPassword", password);
		dataParams.put("checkcode", check);
		HttpPost("注册中...", true, DataState.class, NetMethodName.MEMBER_REGISTER, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
						Utils.toast(RegiestActivity.this, "注册成功");
						Intent intent = new Intent();
						// phone is the number validated at click time, so this returns it even if
						// the field was edited while the request ran.
						intent.putExtra("phone", phone);
						setResult(RESULT_OK, intent);
						thisFinish();
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
					}
				});
	}

	@Override
	protected void thisFinish() {
		// Closes with the shared finish animation; used both by the back button and after a
		// successful registration.
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}
}
