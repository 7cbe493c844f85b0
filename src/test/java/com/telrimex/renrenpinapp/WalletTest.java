/*
 * Runs the order, payment and wallet screens under Robolectric against the HTTP server of
 * stubserver.StubServer, whose lists are seeded and read back directly. Orders are made through
 * the server's API with the logged-in member's session cookie, not through the UI. The tests then
 * drive the screens and check both the server records and the local Member, PayList and PayBill
 * caches. PayTask's answer is static, so PAID is set per test and cleared after each one.
 */
package com.telrimex.renrenpinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.telrimex.renrenpinapp.activity.MyMoneyBagActivity;
import com.telrimex.renrenpinapp.activity.MyMoneyBagPayPass;
import com.telrimex.renrenpinapp.activity.MyMoneyBagRecharge;
import com.telrimex.renrenpinapp.activity.MyMoneyBagSuitcase;
import com.telrimex.renrenpinapp.activity.MyPayBillActivity;
import com.telrimex.renrenpinapp.activity.PayActivity;
import com.telrimex.renrenpinapp.activity.PinDanActivity;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.fragment.PinDanListFragment;
import com.telrimex.renrenpinapp.model.JiShiList;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.model.MyShowList;
import com.telrimex.renrenpinapp.model.PayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Jobs 26-30: orders, paying, the wallet and the payment password. */
public class WalletTest extends AppTestBase {
	/**
	 * The answer PayTask.pay returns once setTestResult is given it; these tests treat it as a
	 * completed payment, while without it pay answers a cancel.
	 */
	private static final String PAID = "resultStatus={9000};memo={};result={}";
	/**
	 * Numbers the orders order() makes, so mainid 69n and pieceid 59n stay unique across tests; it
	 * is never reset.
	 */
	private static int posts = 0;

	@After
	public void resetPayment() {
		PayTask.setTestResult(null);
	}

	/**
	 * The loop keeps the last session token mapped to the current member id, leaving null if none
	 * is. The \A delimiter makes Scanner return the whole body as one token.
	 */
	private static JSONObject api(String action, String query) throws Exception {
		String token = null;
		for (Map.Entry<String, String> e : server.sessions.entrySet()) {
			token = e.getValue().equals(Define.member.getMemberid()) ? e.getKey() : token;
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:" + StubServer.HTTP_PORT + "/api/" + action
				+ "?" + query).openConnection();
		c.setRequestProperty("Cookie", "SESSIONID=" + token);
		return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/**
	 * Builds a new post and piece from clones of the second server entries, gives them fresh ids,
	 * links the piece to the post by remisemainid and buys it through MEMBER_BUYPIECE, returning
	 * the order mainid from the reply. Example: the first call makes post 691 and piece 591.
	 */
	private static String order(String money) throws Exception {
		JSONObject post = (JSONObject) server.posts.get(1).clone(), piece = (JSONObject) server.pieces.get(1).clone();
		post.put("mainid", "69" + (++posts));
		post.put("pieceid", "59" + posts);
		post.put("remisemoney", money);
		piece.put("pieceid", "59" + posts);
		piece.put("remisemainid", post.getString("mainid"));
		server.pieces.add(piece);
		server.posts.add(post);
		return api("MEMBER_BUYPIECE", "remisemainid=" + post.getString("mainid")).getString("mainid");
	}

	/**
	 * Returns the server bill with that mainid, or null.
	 */
	private static JSONObject bill(String mainid) {
		for (JSONObject b : server.bills) {
			if (mainid.equals(b.getString("mainid"))) {
				return b;
			}
		}
		return null;
	}

	/**
	 * The balance as the server stores it, a string such as 10.00.
	 */
	private static String balance() {
		return server.member(Define.member.getMemberid()).getString("accountbalance");
	}

	/**
	 * Like PiecesTest's row wait, but it also requires an adapter and compares only data rows
	 * against the laid-out children.
	 */
	private static View row(final ListView lv, final int count, int pos) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getCount() - lv.getFooterViewsCount() == count && lv.getChildCount() >= count;
			}
		});
		return lv.getChildAt(pos);
	}

	/**
	 * Clicks a wallet menu row with a view built by the adapter, so the row need not be laid out,
	 * and returns the screen it starts; in these tests position 0 is recharge and 2 is the payment
	 * password.
	 */
	private static <T extends Activity> T walletRow(MyMoneyBagActivity bag, int position) throws Exception {
		ListView lv = (ListView) bag.findViewById(R.id.lv_more);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return openNext(bag);
	}

	/**
	 * Opens recharge from a new wallet screen and picks the first payment way.
	 */
	private static MyMoneyBagRecharge rechargeForm() throws Exception {
		MyMoneyBagRecharge recharge = walletRow(open(MyMoneyBagActivity.class), 0);
		ListView ways = (ListView) recharge.findViewById(R.id.lv1);
		ways.performItemClick(ways.getAdapter().getView(0, null, ways), 0, 0);
		return recharge;
	}

	/**
	 * The member as cached in the local database, used to check that the app stored the new
	 * balance as well.
	 */
	private static Member stored() throws Exception {
		return DataHelper.getHelper(RuntimeEnvironment.getApplication()).getMemberDao().queryForId(Define.member.getMemberid());
	}

	// Job 26
	@Test
	public void myOrdersToPayAndFinishedCancelOne() throws Exception {
		loginNew("13900000026");
		// A 10.00 balance lets the first 3.00 order be paid at once through the API, leaving one
		// finished order and one open 4.00 order.
		server.member(Define.member.getMemberid()).put("accountbalance", "10.00");
		api("MEMBER_PAYBILL", "mainid=" + order("3.00"));
		String open = order("4.00");
		// Built through a controller so the test can pause and resume it later.
		ActivityController<PinDanActivity> c = Robolectric.buildActivity(PinDanActivity.class).setup();
		PinDanActivity orders = c.get();
		ListView toPay = (ListView) orders.findViewById(R.id.lv_show);
		View r = row(toPay, 1, 0);
		assertEquals("￥4.00", text(r, R.id.tv_money));
		// a quick pause and resume ends the countdown ticker of before
		Field ticker = PinDanListFragment.class.getDeclaredField("thread");
		ticker.setAccessible(true);
		Thread old = (Thread) ticker.get(orders.getFragmentManager().findFragmentByTag("fukuan"));
		c.pause().resume();
		old.join(3000);
		assertFalse(old.isAlive());
		// The open order is the one cached with isover 0.
		assertEquals(open, DataHelper.getHelper(orders).getPayListDao().queryForEq("isover", 0).get(0).getMainid());
		assertTrue(r.findViewById(R.id.tv_cancel).performClick());
		// The cancel click shows a confirm dialog, and its positive button sends the cancel; after
		// that the server bill is disabled and the list is empty.
		settle(40);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("取消成功");
		assertEquals(0, bill(open).getIntValue("isenable"));
		assertEquals(0, toPay.getCount() - toPay.getFooterViewsCount());

		// tv_right in the title bar switches to the finished tab, tagged end, which shows the 3.00
		// order, cached with isover 1.
		assertTrue(orders.findViewById(R.id.viewTitle).findViewById(R.id.tv_right).performClick());
		settle(40);
		ListView done = (ListView) orders.getFragmentManager().findFragmentByTag("end").getView().findViewById(R.id.lv_show);
		assertEquals("电影票两张", text(row(done, 1, 0), R.id.tv_name));
		PayList cached = DataHelper.getHelper(orders).getPayListDao().queryForEq("isover", 1).get(0);
		assertEquals("3.00", cached.getPaymoney());
	}

	// Job 27
	@Test
	public void payAnOrderFromTheBalance() throws Exception {
		loginNew("13900000027");
		server.member(Define.member.getMemberid()).put("accountbalance", "10.00");
		// 10.00 covers the 5.00 order, so it is paid from the balance alone.
		String mainid = order("5.00");
		PinDanActivity orders = open(PinDanActivity.class);
		ListView toPay = (ListView) orders.findViewById(R.id.lv_show);
		assertTrue(row(toPay, 1, 0).findViewById(R.id.tv_do).performClick());
		settle(40);
		final PayActivity pay = openNext(orders);
		// With the balance covering the price, lv2 must end up hidden, and the pay button is
		// pressed only then.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pay.findViewById(R.id.lv2).getVisibility() == View.GONE;
			}
		});
		click(pay, R.id.bt_pay);
		waitFinish(pay);
		// The balance goes 10.00 - 5.00 = 5.00 both on the server and in the local Member.
		assertEquals(1, bill(mainid).getIntValue("isover"));
		assertEquals("5.00", balance());
		assertEquals("5.00", stored().getAccountbalance());
		// The result is fed back by hand, after which the to-pay list must be empty.
		shadowOf(orders).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), null);
		assertEquals(0, toPay.getCount() - toPay.getFooterViewsCount());
	}

	@Test
	public void payThroughStandInUnpaidLeavesTheOrderThenPaidRechargesTheDifference() throws Exception {
		loginNew("13900000127");
		// 4.90 is 0.10 short of the 5.00 order.
		server.member(Define.member.getMemberid()).put("accountbalance", "4.90");
		String mainid = order("5.00");
		JiShiList info = new JiShiList();
		info.setMainid(mainid);
		info.setRemisemoney("5.00");
		info.setObjectname("电影票两张");
		// Opened directly with a JiShiList extra, then waits until the screen has loaded the
		// balance into Define.member.
		Activity pay = open(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("info", info));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "4.90".equals(Define.member.getAccountbalance());
			}
		});
		// With no test answer, PayTask answers cancel, so the order stays unpaid, the balance
		// stays 4.90 and the screen stays open.
		click(pay, R.id.bt_pay);
		waitToast("取消了支付");
		assertEquals(0, bill(mainid).getIntValue("isover"));
		assertEquals("4.90", balance());
		assertFalse(pay.isFinishing());

		// With PAID, the 0.10 shortfall is recharged and the whole price spent: 4.90 + 0.10 - 5.00
		// leaves 0.00 on the server, cached locally as 0.
		PayTask.setTestResult(PAID);
		click(pay, R.id.bt_pay);
		waitFinish(pay);
		assertEquals(1, bill(mainid).getIntValue("isover"));
		assertEquals("0.00", balance());
		assertEquals("0", stored().getAccountbalance());
	}

	// Job 28
	@Test
	public void walletBalanceAndStatement() throws Exception {
		loginNew("13900000028");
		// Recharges 12.50 through the API before the wallet opens, so the screen must load it from
		// the server.
		api("MEMBER_ACCOUNTRECHARGE", "transmainid=T28&transmode=0&rechargemode=0&rechargemoney=12.50");
		final MyMoneyBagActivity bag = open(MyMoneyBagActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "12.50".equals(text(bag, R.id.tv_money));
			}
		});
		assertEquals("12.50", stored().getAccountbalance());
		// tv_right opens the statement; its one row is that recharge, shown with a plus sign and
		// cached as one row.
		click(bag, R.id.tv_right);
		MyPayBillActivity bills = openNext(bag);
		View r = row((ListView) bills.findViewById(R.id.lv_show), 1, 0);
		assertEquals("账户充值", text(r, R.id.tv_title));
		assertEquals("+12.50", text(r, R.id.tv_money));
		assertEquals(1, DataHelper.getHelper(bills).getPayBillListDao().countOf());
	}

	// Job 29
	@Test
	public void rechargeThroughStandInAnswersUnpaid() throws Exception {
		loginNew("13900000029");
		MyMoneyBagRecharge recharge = rechargeForm();
		// An empty amount is refused by a toast.
		click(recharge, R.id.bt_next);
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		type(recharge, R.id.mi_input, "20");
		// With the default answer the recharge is cancelled: the balance stays 0.00, and no server
		// action names this member.
		click(recharge, R.id.bt_next);
		waitToast("取消了支付");
		assertEquals("0.00", balance());
		for (JSONObject a : server.actions) {
			assertFalse(Define.member.getMemberid().equals(a.getString("actionmemberid")));
		}
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void rechargePaidByTheTestAnswerRaisesTheBalance() throws Exception {
		loginNew("13900000129");
		// Set before the form opens, so the first pay call already answers paid; 20 raises the
		// balance to 20.00, cached as a number equal to 20.
		PayTask.setTestResult(PAID);
		MyMoneyBagRecharge recharge = rechargeForm();
		type(recharge, R.id.mi_input, "20");
		click(recharge, R.id.bt_next);
		waitFinish(recharge);
		assertEquals("20.00", balance());
		assertEquals(20f, Float.valueOf(stored().getAccountbalance()), 0.001f);
	}

	@Test
	public void withdrawSendsTheAmountNameAndCard() throws Exception {
		loginNew("13900000228");
		server.member(Define.member.getMemberid()).put("accountbalance", "10.00");
		// Set on the server and in Define.member, so both copies agree at 10.00.
		Define.member.setAccountbalance("10.00");
		MyMoneyBagSuitcase withdraw = open(MyMoneyBagSuitcase.class);
		type(withdraw, R.id.mi_input, "4");
		type(withdraw, R.id.mi_name, "张三");
		type(withdraw, R.id.mi_card, "6222020000000001");
		// Withdrawing 4 of 10.00 leaves 6.00 on the server.
		click(withdraw, R.id.bt_next);
		waitFinish(withdraw);
		assertEquals("6.00", balance());
	}

	// Job 30
	@Test
	public void setThenChangeThePaymentPassword() throws Exception {
		String phone = "13900000030";
		loginNew(phone);
		MyMoneyBagActivity bag = open(MyMoneyBagActivity.class);
		// Item 2 of the wallet menu, whose name shows whether a payment password exists.
		MyShowList row = (MyShowList) ((ListView) bag.findViewById(R.id.lv_more)).getAdapter().getItem(2);
		assertEquals("设置支付密码", row.getName());
		MyMoneyBagPayPass set = walletRow(bag, 2);
		type(set, R.id.mi_password, "pay12345");
		type(set, R.id.mi_password2, "pay12345");
		click(set, R.id.bt_ok);
		waitFinish(set);
		// The server keeps cipher of the password, and the local member records that one is set.
		assertEquals(cipher("pay12345"), memberByPhone(phone).getString("paypassword"));
		assertEquals(1, stored().getHaspaypassword());

		// The same item object read earlier now carries the change label, so the menu updates that
		// item in place.
		assertEquals("修改支付密码", row.getName());
		// The change form sends an SMS code; the count taken before opening tells which message is
		// new.
		final int sent = server.sms.size();
		MyMoneyBagPayPass change = walletRow(bag, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.sms.size() > sent;
			}
		});
		// Keeps the first run of six digits after any leading non-digits: a body such as "code
		// 123456, valid" gives 123456.
		String code = server.sms.get(sent).getString("sendbody").replaceAll("\\D*(\\d{6}).*", "$1");
		type(change, R.id.mi_password, "pay67890");
		type(change, R.id.mi_password2, "pay67890");
		((EditText) change.findViewById(R.id.et_checknum)).setText("000000".equals(code) ? "111111" : "000000");
		// A code other than the real one is tried first, 000000 or 111111 when the real code is
		// 000000, so it must be refused.
		click(change, R.id.bt_ok);
		waitToast("验证码错误");
		((EditText) change.findViewById(R.id.et_checknum)).setText(code);
		click(change, R.id.bt_ok);
		waitFinish(change);
		// The right code then stores the new password.
		assertEquals(cipher("pay67890"), memberByPhone(phone).getString("paypassword"));
	}

	@Test
	public void payPasswordFormRejectsMismatchAndTheLoginPassword() throws Exception {
		loginNew("13900000130");
		MyMoneyBagPayPass set = walletRow(open(MyMoneyBagActivity.class), 2);
		type(set, R.id.mi_password, "pay12345");
		type(set, R.id.mi_password2, "pay12346");
		click(set, R.id.bt_ok);
		// Mismatched entries are refused by a toast.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		// The expected toast shows this value is rejected as equal to the login password.
		type(set, R.id.mi_password, "pass1234");
		type(set, R.id.mi_password2, "pass1234");
		click(set, R.id.bt_ok);
		assertEquals("支付密码不能与登录密码一样，请修改", ShadowToast.getTextOfLatestToast());
		// Waits so any request would have landed; the server password must still be empty and the
		// screen open.
		settle(200);
		assertEquals("", memberByPhone("13900000130").getString("paypassword"));
		assertFalse(set.isFinishing());
	}
}
