/*
 * Changes the login password: onClick validates the old and new entries, encrypts both the same
 * way and posts them to the change-password method. On success the encrypted new password replaces
 * the one on Define.member, that member row is updated through DataHelper's member DAO, and the
 * screen closes.
 */
package com.telrimex.renrenpinapp.activity;

import android.support.v7.widget.AppCompatButton;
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
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;

import java.sql.SQLException;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 修改登录密码，成功后更新本地保存的密码以便自动登录
 */
public class UpdatePassActivity extends BaseActivity implements View.OnClickListener {

	private TitleView viewTitle;
	private MyInput mi_password, mi_password1, mi_password2;
	private AppCompatButton bt_ok;

	@Override
	protected Object getContentViewId() {
		return R.layout.activity_update_pass;
	}

	@Override
	protected void IniView() {
		mi_password = (MyInput) findViewById(R.id.mi_pass);
		mi_password1 = (MyInput) findViewById(R.id.mi_pass1);
		mi_password2 = (MyInput) findViewById(R.id.mi_pass2);
		bt_ok = (AppCompatButton) findViewById(R.id.bt_ok);

		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle(R.string.setting_text1);
		viewTitle.setShowRight(false);
	}

	@Override
	protected void IniLister() {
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
		String oldPass = mi_password.getValue();
		String pass1 = mi_password1.getValue();
		String password = mi_password2.getValue();
		// Checks stop at the first failure: all three fields filled, the two new entries equal,
		// then length at least 6. Because the entries must already be equal, testing the length of
		// the second covers both.
		if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(pass1) || TextUtils.isEmpty(password)) {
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
		// 加密，与登录相同
		oldPass = Utils.DesEncrypt(Utils.HMACMD5(oldPass, "YOUR_HMAC_KEY"), "YOUR_DES_KEY");
		// Final so the success callback can store the same encrypted value that was sent.
		final String newPass = Utils.DesEncrypt(Utils.HMACMD5(password, "YOUR_HMAC_KEY"), "YOUR_DES_KEY");
		HashMap<String, String> dataParams = new HashMap<>();
		dataParams.put("oldpassword", oldPass);
		dataParams.put("newpassword", newPass);
		// No URL parameters; both passwords travel in the request body.
		HttpPost("信息提交中...", true, DataState.class, NetMethodName.MEMBER_CHANGEPASSWORD, new HashMap<String, String>(), dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
						Define.member.setPassword(newPass);
						try {
							// update writes back the whole Define.member object.
							DataHelper.getHelper(UpdatePassActivity.this).getMemberDao().update(Define.member);
						} catch (SQLException e) {
							// A database error is only printed; the success toast and finish still
							// run.
							e.printStackTrace();
						}
						Toast.makeText(UpdatePassActivity.this, R.string.pass_update_success, Toast.LENGTH_SHORT).show();
						thisFinish();
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
					}
				});
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}
}
