/*
 * Resets a member's password. The user enters an SMS check code and the new password twice, the
 * input is checked locally, and the encrypted password and the code are posted to
 * MEMBER_CHANGEPASSWORDF for the member id from the intent. While the screen is open, a
 * BroadcastReceiver registered in IniData and unregistered in onDestroy listens for incoming SMS
 * and copies digit runs from message bodies into the check-code field. A successful post shows a
 * toast and closes the screen; a failed one leaves the form as it is.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.telephony.SmsMessage;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the id of the member whose password is reset; the value is sent as the
     * memberid URL parameter.
     */
    public static String FORGET_MEMBER_ID = "memberid";

    private TitleView viewTitle;
    private MyInput mi_check, mi_password1, mi_password2;
    private AppCompatButton bt_ok;

    /**
     * Created and registered in IniData and unregistered in onDestroy.
     */
    private SmsReciver receiver;

    private String memberId;
    /**
     * Holds the second password entry, then its hashed and encrypted form once doWork reaches the
     * request step.
     */
    private String password;

    /**
     * System broadcast action for incoming SMS; delivery requires the RECEIVE_SMS permission.
     */
    private static final String ACTION_SMS = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    protected Object getContentViewId() {
        Intent intent = getIntent();
        if (intent != null) {
            memberId = intent.getStringExtra(FORGET_MEMBER_ID);
        }
        return R.layout.activity_forget;
    }

    @Override
    protected void IniView() {
        bt_ok = (AppCompatButton) findViewById(R.id.bt_ok);
        mi_check = (MyInput) findViewById(R.id.mi_check);
        mi_password1 = (MyInput) findViewById(R.id.mi_pass1);
        mi_password2 = (MyInput) findViewById(R.id.mi_pass2);

        viewTitle = (TitleView) findViewById(R.id.viewTitle);
        viewTitle.setTitle(R.string.login_forgot);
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
        IntentFilter filter = new IntentFilter(ACTION_SMS);
        receiver = new SmsReciver();
        // Registered at runtime, so SMS auto-fill only works while this activity exists.
        registerReceiver(receiver, filter);
    }

    @Override
    public void LoginChanged(int type) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_ok:
                doWork();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Checks run in order: check code present, both passwords present, passwords equal, length at
     * least 6. The first failure shows a toast and returns without sending anything.
     */
    private void doWork() {

        // 验证码
        String check = mi_check.getValue();
        // 第一次输入的密码
        String pass1 = mi_password1.getValue();
        // 第二次输入的密码
        password = mi_password2.getValue();

        if (TextUtils.isEmpty(check)) {
            Toast.makeText(ForgetActivity.this, R.string.register_no_check, Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(pass1) || TextUtils.isEmpty(password)) {
            Toast.makeText(ForgetActivity.this, R.string.login_input_password, Toast.LENGTH_SHORT).show();
            return;
        }

        // 两次密码不一致
        if (!pass1.equals(password)) {
            Toast.makeText(ForgetActivity.this, R.string.forget_pass_no_same, Toast.LENGTH_SHORT).show();
            return;
        }

        // 密码长度最低6位
        if (password.length() < 6) {
            // The length check applies to the plaintext before encryption: "12345" is rejected and
            // "123456" passes.
            Toast.makeText(ForgetActivity.this, R.string.password_length_error, Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> urlParams = new HashMap<>();
        // memberid travels in the URL parameters, while the new password and check code go in the
        // POST body.
        urlParams.put("memberid", memberId);

        HashMap<String, String> dataParams = new HashMap<>();
        // 加密
        password = Utils.HMACMD5(password, "YOUR_HMAC_KEY");
        // The password is first HMAC-MD5 hashed with Utils.HMACMD5 and the result is DES-encrypted
        // with Utils.DesEncrypt, so only that encrypted value is sent.
        password = Utils.DesEncrypt(password, "YOUR_DES_KEY");
        dataParams.put("newpassword", password);
        // 验证码由服务端核对
        dataParams.put("checkcode", check);

        // The first argument is the progress message shown while the request runs.
        HttpPost("信息提交中...", true, DataState.class, NetMethodName.MEMBER_CHANGEPASSWORDF, urlParams, dataParams,
                new MyTextHttpResponseHandler<DataState>(this) {

                    @Override
                    protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
                        Toast.makeText(ForgetActivity.this, R.string.pass_update_success, Toast.LENGTH_SHORT).show();
                        thisFinish();
                    }

                    // Left empty, so after a failed post the screen stays open with the entered
                    // values intact and can be submitted again.
                    @Override
                    protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {

                    }
                });
    }

    /**
     * Inner class so it can write straight into mi_check of the enclosing activity.
     */
    class SmsReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores any broadcast whose action is not SMS_RECEIVED.
            if (intent.getAction().equals(ACTION_SMS)) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // 接收消息
                    Object[] smsObj = (Object[]) bundle.get("pdus");
                    // Each element of the pdus extra is one raw PDU, decoded with
                    // SmsMessage.createFromPdu.
                    for (Object object : smsObj) {
                        String body = SmsMessage.createFromPdu((byte[]) object).getDisplayMessageBody();
                        // Matches runs of 4 to 6 digits. Each match overwrites the field, so the
                        // last one wins: for "order 5566 code 8899" the field ends up holding
                        // "8899", and for "1234567" it holds "123456".
                        Pattern p = Pattern.compile("(\\d{4,6})");
                        Matcher m = p.matcher(body);
                        if (m != null) {
                            while (m.find()) {
                                mi_check.setValue(m.group());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void thisFinish() {
        finish();
        // Plays the finish animation pair instead of the default transition.
        overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
    }
}
