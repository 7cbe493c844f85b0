/*
 * Lets the member either set a first payment password or change an existing one, and picks the
 * mode from the member's haspaypassword flag (0 sets, 1 changes). In change mode it registers an
 * SMS receiver and asks the server whether the account exists. If it does, the resend button
 * starts a 60-second countdown and a verification SMS is requested; the receiver copies a digit
 * code from incoming messages into the code field. On confirm the inputs are validated, and the
 * pay password is run through Utils.HMACMD5 and then Utils.DesEncrypt. It is posted with the login
 * password and code, and a first-time success marks the member as having a pay password and saves
 * the member locally.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class MyMoneyBagPayPass extends BaseActivity implements View.OnClickListener {

	private TitleView view_Title;
	private MyInput mi_password;
	private MyInput mi_password2;

	private AppCompatButton bt_ok;
	private AppCompatButton bt_get;
	private AppCompatTextView tv_show;

	private AppCompatEditText et_checknum;
	private ImageView iv_cheknum;

	private LinearLayout ll_cheknum;
	private SmsReciver receiver;

	/**
	 * Mode flag, copied from Define.member when the layout id is requested; 0 selects the set flow
	 * and 1 the change flow with SMS verification, while any other value leaves the title, labels
	 * and code row untouched.
	 */
	private int haspaypassword = 0;

	private static final String ACTION_SMS="android.provider.Telephony.SMS_RECEIVED";


	@Override
	protected Object getContentViewId() {
		haspaypassword = Define.member.getHaspaypassword();
		return R.layout.activity_my_money_bag_pay_pass;
	}

	@Override
	protected void IniView() {
		view_Title = (TitleView) findViewById(R.id.viewTitle);
		if (haspaypassword == 0) {
			view_Title.setTitle("设置支付密码");
		} else if (haspaypassword == 1) {
			view_Title.setTitle("修改支付密码");
		}

		mi_password = (MyInput) findViewById(R.id.mi_password);
		mi_password2 = (MyInput) findViewById(R.id.mi_password2);

		bt_ok = (AppCompatButton) findViewById(R.id.bt_ok);
		bt_get = (AppCompatButton) findViewById(R.id.bt_get);

		tv_show=(AppCompatTextView)findViewById(R.id.tv_show);
		et_checknum = (AppCompatEditText) findViewById(R.id.et_checknum);
		ll_cheknum=(LinearLayout)findViewById(R.id.ll_cheknum);
		iv_cheknum=(ImageView)findViewById(R.id.iv_cheknum);
	}

	@Override
	protected void IniLister() {
		bt_ok.setOnClickListener(this);
		bt_get.setOnClickListener(this);
		view_Title.setListner(new onTitleListner() {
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
		if (haspaypassword == 0) {
			tv_show.setText("设置您的支付密码");
			mi_password.setName("支付密码");
			mi_password2.setName("再次输入");

			ll_cheknum.setVisibility(View.GONE);
			iv_cheknum.setVisibility(View.GONE);

		} else if (haspaypassword == 1) {
			// The handler and SMS receiver are created only in change mode; creatThread posts
			// through this handler, so the countdown depends on this line having run.
			handler = new Handler();
			IntentFilter intentFilter=new IntentFilter(ACTION_SMS);
			receiver=new SmsReciver();
			registerReceiver(receiver, intentFilter);

			String phone = Define.member.getMembercode();
			// For an 11-character number the hint keeps characters 0 to 2, adds four asterisks,
			// then shows characters 6 to 10; numbers of six characters or fewer get an error hint
			// and no SMS is requested.
			if (phone.length() > 6) {
				String start = phone.substring(0, 3);
				sendMessage(phone);
				tv_show.setText(String.format("请输入%s收到的短信验证", start + "****" + phone.substring(6)));
			} else {
				tv_show.setText("不是有效的手机号码");
			}

			mi_password.setName("新密码");
			mi_password2.setName("再次输入");

			ll_cheknum.setVisibility(View.VISIBLE);
			iv_cheknum.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Checks for an empty number first and then for mobile format, with a different toast for each
	 * failure; SendSms repeats the format check itself.
	 */
	private void sendMessage(String phone) {
		if (!TextUtils.isEmpty(phone)) {
			if (Utils.isMobilePhone(phone)) {
				SendSms(phone);
			} else {
				Toast.makeText(this, R.string.register_no_phone2, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.login_input_phone, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Countdown length in seconds, shared by every instance because it is static.
	 */
	private static int TIME_ALL = 60;

	private Thread thread;

	private Handler handler;

	/**
	 * Loop flag for the countdown thread; it is cleared when the count reaches zero and in
	 * onDestroy, and the loop ends after its current sleep.
	 */
	private Boolean RUN = true;

	/**
	 * Seconds left, decremented on the worker thread and read by runnables posted to the handler,
	 * which show whatever value the field holds when they run.
	 */
	private int time;

	/**
	 * Each pass decrements time, posts it to the button and sleeps 999 ms, so from 60 the button
	 * shows 59, 58 and so on down to 0, where RUN is cleared and a second post re-enables the
	 * button and restores its label. Callers must set RUN to true and reset time first, as SendSms
	 * does.
	 */
	private void creatThread() {
		thread = new Thread(new Runnable() {
			public void run() {
				while (RUN) {
					time--;
					handler.post(new Runnable() {
						public void run() {
							bt_get.setText(String.valueOf(time));
						}
					});

					if (time <= 0) {
						RUN = false;
						handler.post(new Runnable() {
							public void run() {
								bt_get.setEnabled(true);
								bt_get.setText(R.string.register_get);
							}
						});
					}
					try {
						Thread.sleep(999);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * The SMS is requested only after MEMBER_ISEXISTS succeeds: that callback disables the button,
	 * starts the countdown, then calls creatYan. On failure nothing changes and the button stays
	 * enabled.
	 */
	private void SendSms(final String phone) {
		if (!Utils.isMobilePhone(phone)) {
			Toast.makeText(this, R.string.register_no_phone2,Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("MemberCode", phone);
			HttpGet("账号查找中...", true, DataState.class, NetMethodName.MEMBER_ISEXISTS, urlParams,new MyTextHttpResponseHandler<DataState>(this) {
				 @Override
                protected void toOnSuccess(int statusCode, Header[] headers, String content, DataState data) {
						RUN = true;
						time = TIME_ALL;
						bt_get.setEnabled(false);
						creatThread();

						creatYan(phone);
				}
				 @Override
                protected void toOnFailure(int statusCode, Header[] headers, String content, Throwable error) {
				}
			});
		}
	}

	/**
	 * Posts the phone number and the template text from R.string.sms_pay_pass to SYSTEM_SENDSMS;
	 * both callbacks are empty, so the countdown runs on whatever the result.
	 */
	private void creatYan(String phone) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();

		dataParams.put("movephone", phone);
		// 验证码由服务端生成，填进短信模板
		dataParams.put("sendbody", getResources().getString(R.string.sms_pay_pass));
		HttpPost("获取验证码中...", true, DataState.class, NetMethodName.SYSTEM_SENDSMS, urlParams, dataParams, new MyTextHttpResponseHandler<DataState>(this) {
			@Override
            protected void toOnSuccess(int statusCode, Header[] headers, String content, DataState data) {
			}

			@Override
            protected void toOnFailure(int statusCode, Header[] headers, String content, Throwable error) {
			}
		});
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			String paypassword = mi_password.getValue();
			String paypassword2 = mi_password2.getValue();
			String LoginPassword = Define.member.getPassword();

			String checknum = et_checknum.getText().toString().trim();

			// Validation runs in a fixed order: the code is required only in change mode, then
			// both fields must be non-empty, the first must have at least six characters, and the
			// two must match. For example, "12345" stops at the length check before the
			// comparison.
			if (haspaypassword == 1) {
				if (TextUtils.isEmpty(checknum)) {
					Utils.toast(this, "请输入验证码");
					return;
				}
			}

			if (TextUtils.isEmpty(paypassword)) {
				Utils.toast(this, "请输入密码");
				return;
			}

			if (TextUtils.isEmpty(paypassword2)) {
				Utils.toast(this, "请输入密码");
				return;
			}

			if (paypassword.length() < 6) {
				Utils.toast(this, "密码长度不够6位");
				return;
			}

			if (!paypassword.equals(paypassword2)) {
				Utils.toast(this, "两次密码不一致");
				return;
			}

			SetPayPass(paypassword,LoginPassword,checknum);

			break;
		case R.id.bt_get:
			String phone=Define.member.getMembercode();
			sendMessage(phone);
			break;
		}
	}



	/**
	 * The value sent as paypassword is the input after Utils.HMACMD5 with one fixed key and
	 * Utils.DesEncrypt with another; it goes into dataParams before the check below, but nothing
	 * is sent unless that check passes.
	 */
	private void SetPayPass(String paypassword, String password, String checknum) {

		HashMap<String, String> urlParams = new HashMap<String, String>();

		HashMap<String, String> dataParams = new HashMap<String, String>();
		// 登录密码放在请求体里；修改支付密码时的验证码由服务端核对
		dataParams.put("LoginPassword", password);
		dataParams.put("checkcode", checknum);
		String password2 = Utils.HMACMD5(paypassword, "YOUR_HMAC_KEY");
		String encrypt = Utils.DesEncrypt(password2, "YOUR_DES_KEY");

		dataParams.put("paypassword", encrypt);

		// Compares the encrypted pay password with the login password string held on
		// Define.member, so submission is refused only when the two strings are exactly equal.
		if (encrypt.equals(password)) {
			Utils.toast(MyMoneyBagPayPass.this, "支付密码不能与登录密码一样，请修改");
			return;
		}

		HttpPost("提交...", true, DataState.class, NetMethodName.MEMBER_SETPAYPASSWORD, urlParams, dataParams, new MyTextHttpResponseHandler<DataState>(this) {

			@Override
			protected void toOnSuccess(int statusCode, Header[] headers, String content, DataState data) {
					Utils.toast(MyMoneyBagPayPass.this, "设置成功");
					// Only the first-time flow changes local state: the flag becomes 1, the member
					// row is updated through the ORMLite DAO (a SQLException is only printed, and
					// the in-memory flag stays set), and MyMoneyBagActivity's listener receives 2.
					// A change of an existing password just toasts and closes.
					if(haspaypassword==0){
						haspaypassword=1;
						Define.member.setHaspaypassword(haspaypassword);

						try {
							Dao<Member,String> dao = DataHelper.getHelper(MyMoneyBagPayPass.this).getMemberDao();
							dao.update(Define.member);
						} catch (SQLException e) {
							e.printStackTrace();
						}

					if (MyMoneyBagActivity.listner != null)
						MyMoneyBagActivity.listner.doComplete(2);
					}
					thisFinish();
			}

			@Override
			protected void toOnFailure(int statusCode, Header[] headers, String content, Throwable error) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clearing RUN ends the countdown loop after its current sleep, so it stops posting to
		// this activity's views; the receiver is unregistered only if change mode registered it.
		RUN=false;
		thread=null;
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Reads every PDU of an incoming SMS and writes each run of four to six digits into the code
	 * field, so the last match of the last message wins. A run of eight digits yields its first
	 * six, since the pattern is greedy and the remaining two are too short to match.
	 */
	class SmsReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ACTION_SMS)){
				Bundle bundle=intent.getExtras();
				if(bundle!=null){
					Object[] smsObj=(Object[]) bundle.get("pdus");
					for(Object object:smsObj){
						SmsMessage sms=SmsMessage.createFromPdu((byte[]) object);
						String mesg = sms.getDisplayMessageBody();

						String regEx = "(\\d{4,6})";
						Pattern p = Pattern.compile(regEx);
						Matcher m = p.matcher(mesg);
						if(m != null) {
							while (m.find()) {
								String CheckCode = m.group();
								et_checknum.setText(CheckCode);
							}
						}
					}
				}
			}
		}
	}
}
