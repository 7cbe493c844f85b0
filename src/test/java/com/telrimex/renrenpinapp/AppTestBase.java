/*
 * Gives every Robolectric test class one StubServer, a fresh app state per test, and helpers that
 * drive screens and wait for replies from the server's threads. The server starts before a class
 * and stops after it, once the app's UDP client has been stopped. Before each test, reflection
 * clears singletons, static listeners and static lists so app code finds nothing left from the
 * last test. After each test, pending HTTP replies are cancelled and the default
 * uncaught-exception handler is put back. loginNew builds on register, which uses raw HTTP, and on
 * login, which goes through LoginActivity and waitFor.
 */
package com.telrimex.renrenpinapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.telrimex.renrenpinapp.activity.ChatActivity;
import com.telrimex.renrenpinapp.activity.LoginActivity;
import com.telrimex.renrenpinapp.activity.MainActivity;
import com.telrimex.renrenpinapp.activity.MyMoneyBagActivity;
import com.telrimex.renrenpinapp.activity.PhotoShowActivity;
import com.telrimex.renrenpinapp.activity.ShopMapActivity;
import com.telrimex.renrenpinapp.chat.SocketOutputThread;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.fragment.BigRoomHongBaoListFragment;
import com.telrimex.renrenpinapp.fragment.BigroomJiShiListFragment;
import com.telrimex.renrenpinapp.fragment.MainNewFragment;
import com.telrimex.renrenpinapp.fragment.MainRenRenPinFragment;
import com.telrimex.renrenpinapp.fragment.MessageFragment;
import com.telrimex.renrenpinapp.fragment.PinDanListFragment;
import com.telrimex.renrenpinapp.fragment.PinYouFragment;
import com.telrimex.renrenpinapp.library.MyInput;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.net.AppHttpClient;
import com.telrimex.renrenpinapp.utils.CrashHandler;
import com.telrimex.renrenpinapp.utils.Utils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared frame of the tests: one server stand-in per test class, a fresh app state per test, and
 * waiting that lets the main looper and the server answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Shared by all tests of a class; subclasses read its members, sms, chats and relay lists
	 * directly.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// The UDP client is a singleton that outlives the test, so it is stopped before the server
		// rather than left running against a closed one.
		UDPClientBase.getInstance(RuntimeEnvironment.getApplication()).stop();
		server.stop();
	}

	/** Statics outlive a test in Robolectric's sandbox: start each test as a fresh install does. */
	@Before
	public void resetApp() throws Exception {
		// a phone used with a finger: lists scroll to a position set in code
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// Stopped before its singleton field is cleared below, since after that no reference would
		// remain to stop the old instance.
		UDPClientBase.getInstance(RuntimeEnvironment.getApplication()).stop();
		// Each pair names a class and its static singleton field, with names as the classes
		// declare them, including "intance"; nulling it means the app's next lookup cannot find
		// the previous test's instance.
		for (Object[] f : new Object[][] { { DataHelper.class, "helper" }, { UDPClientBase.class, "intance" },
				{ AppHttpClient.class, "instance" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// listeners that screens set and clear only in onDestroy, which Robolectric never reaches here
		for (Class<?> c : new Class<?>[] { Define.class, ChatActivity.class, MainActivity.class, ShopMapActivity.class,
				PhotoShowActivity.class, MyMoneyBagActivity.class, MainNewFragment.class, PinYouFragment.class,
				BigRoomHongBaoListFragment.class, PinDanListFragment.class, MainRenRenPinFragment.class,
				MessageFragment.class, BigroomJiShiListFragment.class }) {
			// Only static, non-final fields hold state that can change between tests; final ones
			// are left alone.
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					// Lists are cleared in place, so any code holding the same list object sees it
					// empty. Interface-typed fields, the listeners, are nulled. Statics of any
					// other type are left as they are.
					if (field.getType() == ArrayList.class) {
						((ArrayList<?>) field.get(null)).clear();
					} else if (field.getType().isInterface()) {
						field.set(null, null);
					}
				}
			}
		}
		// The remaining statics are set by hand to the values a start without a logged-in member
		// needs, with a fixed city code and name.
		SocketOutputThread.sendMsgList = null;
		UDPClientBase.isLogined = false;
		Define.member = null;
		Define.memberid = "";
		Define.isLogined = false;
		Define.unReadMessageCount = 0;
		Define.cityCode = "0519";
		Define.cityName = "常州";
		Define.curDoTopTag = "";
		Define.curChatFriendMemberId = "";
		// Set to the current time rather than zero, so time elapsed since the last update check
		// starts near zero in every test.
		Define.lastCheckUpdateTime = System.currentTimeMillis();
	}

	/** A reply still on its way must not reach the next test's app. */
	@After
	public void cancelRequests() throws Exception {
		// Read by reflection instead of through a getter, so no client is created just to be
		// cancelled.
		Field instance = AppHttpClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Null when the test never made an HTTP call.
		if (instance.get(null) != null) {
			Field client = AppHttpClient.class.getDeclaredField("client");
			client.setAccessible(true);
			((AsyncHttpClient) client.get(instance.get(null))).cancelAllRequests(true);
		}
		// each test's application installs the crash handler again
		Field previous = CrashHandler.class.getDeclaredField("mDefaultHandler");
		// The handler that CrashHandler recorded as mDefaultHandler becomes the process default
		// again before the next test.
		previous.setAccessible(true);
		Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) previous.get(CrashHandler.getInstance()));
	}

	/** Runs the main looper, letting time pass, until the condition holds (30 s at most: a chat packet may wait for the next heartbeat). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 1500 rounds of 20 ms looper time give 30 s of simulated time. The real 20 ms sleep lets
		// server and socket threads run, and it is skipped on success.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// After the last round the condition is checked once more, so a timeout fails with this
		// message instead of returning quietly.
		assertTrue("condition not reached", condition.call());
	}

	/**
	 * Holds once finish() has been called on the activity.
	 */
	protected static void waitFinish(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Waits until the activity has started another one. */
	protected static void waitStarted(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so a caller can still take it with
				// getNextStartedActivity.
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
	}

	protected static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts: an earlier toast with this text is missed if
				// another toast followed it.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Lets the main looper and the server run for a while. */
	protected static void settle(long ms) throws Exception {
		// Runs in 20 ms steps and rounds up, so settle(30) runs two rounds, about 40 ms.
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** Opens the activity that `from` started last, with its Intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T openNext(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the queue, and the activity class is
		// loaded by name from the intent's component.
		Intent next = shadowOf(from).getNextStartedActivity();
		return open((Class<T>) Class.forName(next.getComponent().getClassName()), next);
	}

	/**
	 * Only MyInput views can be typed into; any other view type fails the cast.
	 */
	protected static void type(Activity a, int inputId, String value) {
		((MyInput) a.findViewById(inputId)).setValue(value);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns true only when a click listener ran, so clicking a view without one
		// fails the test.
		assertTrue(v.performClick());
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of a chat packet, as the app Base64-encodes it. */
	protected static String text(JSONObject packet) {
		// The message is Base64 of UTF-8 text, so "aGk=" decodes to "hi".
		return new String(Base64.getDecoder().decode(packet.getJSONObject("msgbody").getString("message")), StandardCharsets.UTF_8);
	}

	/** The login password as the app sends it. */
	protected static String cipher(String password) {
		// HMAC-MD5 of the password, then DES-encrypted; a server record holding this value accepts
		// the plain password at the login screen.
		return Utils.DesEncrypt(Utils.HMACMD5(password, "YOUR_HMAC_KEY"), "YOUR_DES_KEY");
	}

	/** Registers a member with the server directly, with the SMS code it sends (the register screen has its own test). */
	protected static JSONObject register(String phone, String password) throws Exception {
		// an SMS that is the code alone
		post("SYSTEM_SENDSMS", "{\"movephone\":\"" + phone + "\",\"sendbody\":\"%1$s\"}");
		// The checkcode is the sendbody of the last SMS the server recorded, which is the one
		// requested just above.
		post("MEMBER_REGISTER?MemberCode=" + phone, "{\"LoginPassword\":\"" + cipher(password) + "\",\"checkcode\":\""
				+ server.sms.get(server.sms.size() - 1).getString("sendbody") + "\"}");
		// The server's own record, or null if registration added none.
		return memberByPhone(phone);
	}

	private static void post(String action, String json) throws Exception {
		// Plain HttpURLConnection instead of the app's client, so registering touches no app
		// state.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:" + StubServer.HTTP_PORT + "/api/" + action)
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		// Opening the input stream completes the request and waits for the reply; the body is not
		// read, because only the server's side effect matters.
		InputStream in = c.getInputStream();
		in.close();
	}

	protected static JSONObject memberByPhone(String phone) {
		// Linear search returning the first record with that membercode, or null.
		for (JSONObject m : server.members) {
			if (phone.equals(m.getString("membercode"))) {
				return m;
			}
		}
		return null;
	}

	/** Logs in through the login screen, as a user does; returns the logged-in member. */
	protected static Member login(final String phone, String password) throws Exception {
		// A new LoginActivity is opened on every call.
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.mi_username, phone);
		type(login, R.id.mi_password, password);
		click(login, R.id.bt_login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All three must hold, so a member left from an earlier login cannot satisfy the
				// wait. The && stops before Define.member is read while isLogined is false.
				return Define.isLogined && phone.equals(Define.member.getMembercode())
						&& memberByPhone(phone).getString("memberid").equals(Define.member.getMemberid());
			}
		});
		return Define.member;
	}

	/** Registers (if new) and logs in. */
	protected static Member loginNew(String phone) throws Exception {
		// The server lives for the whole class, so later tests with the same phone skip
		// registration and only log in.
		if (memberByPhone(phone) == null) {
			register(phone, "pass1234");
		}
		// Every member made here has the password "pass1234".
		return login(phone, "pass1234");
	}
}
