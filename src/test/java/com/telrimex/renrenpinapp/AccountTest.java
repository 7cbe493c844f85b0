package com.telrimex.renrenpinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.telrimex.renrenpinapp.activity.ForgetActivity;
import com.telrimex.renrenpinapp.activity.LoginActivity;
import com.telrimex.renrenpinapp.activity.MainActivity;
import com.telrimex.renrenpinapp.activity.RegiestActivity;
import com.telrimex.renrenpinapp.activity.SettingActivity;
import com.telrimex.renrenpinapp.activity.UpdatePassActivity;
import com.telrimex.renrenpinapp.activity.WelcomeActivity;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.model.Member;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 1-7: start-up and account. */
public class AccountTest extends AppTestBase {

	private static String lastCode(String phone) {
		String code = null;
		for (JSONObject s : server.sms) {
			if (phone.equals(s.getString("movephone"))) {
				Matcher m = Pattern.compile("\\d{6}").matcher(s.getString("sendbody"));
				assertTrue(m.find());
				code = m.group();
			}
		}
		return code;
	}

	private static int sessionsOf(String id) {
		return java.util.Collections.frequency(server.sessions.values(), id);
	}

	// Job 1
	@Test
	public void openAppSyncsCitiesAndOpensMainWithFourTabs() throws Exception {
		WelcomeActivity welcome = open(WelcomeActivity.class);
		waitStarted(welcome);
		assertEquals(server.cities.size(), DataHelper.getHelper(welcome).getCityLisDao().countOf());
		MainActivity main = openNext(welcome);
		int tabs = 0;
		for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
			tabs += f.getClass().getSimpleName().matches("Main(RenRenPin|DaTing|PinYou|My)Fragment") ? 1 : 0;
		}
		assertEquals(4, tabs);
	}

	// Job 2
	@Test
	public void loginIsKeptAcrossARestart() throws Exception {
		Member m = loginNew("13900000002");
		assertEquals(memberByPhone("13900000002").getString("memberid"), m.getMemberid());
		// a restart: statics are gone; the services the app starts run before the main screen opens
		Define.isLogined = false;
		Define.member = null;
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		WelcomeActivity welcome = open(WelcomeActivity.class);
		waitStarted(welcome);
		for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			Robolectric.buildService(com.telrimex.renrenpinapp.chat.OnlineService.class, s).create();
		MainActivity main = openNext(welcome);
		click(main, R.id.tv_main4);
		android.view.View me = main.getFragmentManager().findFragmentByTag(
				com.telrimex.renrenpinapp.fragment.MainMyFragment.class.getName()).getView();
		assertEquals(m.getNickname(), text(me, R.id.tv_name));
		assertEquals(android.view.View.VISIBLE, me.findViewById(R.id.ll_view).getVisibility());
		LoginActivity again = open(LoginActivity.class);
		assertEquals("13900000002", ((com.telrimex.renrenpinapp.library.MyInput) again.findViewById(R.id.mi_username)).getValue());
	}

	// Job 3
	@Test
	public void lostSessionLogsInAgainSilently() throws Exception {
		loginNew("13900000003");
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		server.sessions.clear();
		Activity wallet = open(com.telrimex.renrenpinapp.activity.MyPayBillActivity.class);
		// a login restarts the chat connection
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
			}
		});
		assertTrue(server.sessions.containsValue(Define.member.getMemberid()));
		assertTrue(Define.isLogined);
		assertFalse(wallet.isFinishing());
	}

	// Job 4
	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.bt_register);
		final RegiestActivity reg = openNext(login);
		type(reg, R.id.mi_phone, "13900000004");
		click(reg, R.id.bt_get);
		waitToast(RuntimeEnvironment.getApplication().getString(R.string.register_check_seed));
		type(reg, R.id.mi_check, "000000".equals(lastCode("13900000004")) ? "111111" : "000000");
		type(reg, R.id.mi_pass1, "secret99");
		type(reg, R.id.mi_pass2, "secret99");
		click(reg, R.id.bt_ok);
		waitToast(RuntimeEnvironment.getApplication().getString(R.string.register_no_check2));
		assertNull(memberByPhone("13900000004"));
		type(reg, R.id.mi_check, lastCode("13900000004"));
		click(reg, R.id.bt_ok);
		waitFinish(reg);
		assertNotNull(memberByPhone("13900000004"));
		assertEquals("13900000004", shadowOf(reg).getResultIntent().getStringExtra("phone"));
		login("13900000004", "secret99");
	}

	// Job 5
	@Test
	public void resetForgottenPasswordThenLogIn() throws Exception {
		register("13900000005", "oldpass1");
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.mi_username, "13900000005");
		click(login, R.id.tv_forgot);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastCode("13900000005") != null;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		final ForgetActivity forget = openNext(login);
		type(forget, R.id.mi_check, lastCode("13900000005"));
		type(forget, R.id.mi_pass1, "newpass2");
		type(forget, R.id.mi_pass2, "newpass2");
		click(forget, R.id.bt_ok);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cipher("newpass2").equals(memberByPhone("13900000005").getString("password"));
			}
		});
		login("13900000005", "newpass2");
	}

	// Job 6
	@Test
	public void changePasswordKeepsReLoginWorking() throws Exception {
		loginNew("13900000006");
		final UpdatePassActivity up = open(UpdatePassActivity.class);
		type(up, R.id.mi_pass, "pass1234");
		type(up, R.id.mi_pass1, "changed9");
		type(up, R.id.mi_pass2, "changed9");
		click(up, R.id.bt_ok);
		waitFinish(up);
		assertEquals(cipher("changed9"), memberByPhone("13900000006").getString("password"));
		Member stored = DataHelper.getHelper(up).getMemberDao().queryForId(Define.member.getMemberid());
		assertEquals(cipher("changed9"), stored.getPassword());
	}

	// Job 7
	@Test
	public void logOutFromSettingsAndForcedLogout() throws Exception {
		final String id = loginNew("13900000007").getMemberid();
		final int sessions = sessionsOf(id);
		Activity about = open(com.telrimex.renrenpinapp.activity.AboutActivity.class);
		Activity bill = open(com.telrimex.renrenpinapp.activity.MyPayBillActivity.class);
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.bt_exit);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sessionsOf(id) == sessions - 1;
			}
		});
		// the app has the logout's reply before the next login
		waitToast(RuntimeEnvironment.getApplication().getString(R.string.login_out));
		assertFalse(Define.isLogined);
		assertTrue(about.isFinishing());
		assertTrue(bill.isFinishing());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("TelrimexRenrenpin", Context.MODE_PRIVATE)
				.getBoolean("LOGINED_Flag", true));

		loginNew("13900000007");
		MainActivity main = open(MainActivity.class);
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("action.renrenapp.login_off"));
		settle(100);
		assertFalse(Define.isLogined);
		assertFalse(main.isFinishing());
	}
}
