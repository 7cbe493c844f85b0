/*
 * Robolectric tests for the hall's seeking and offering post lists against the stub server. Tests
 * put posts, comments and pieces straight into the server's lists, open MainActivity's hall tab or
 * a post's detail screen, act on rows or dialogs, then check the server lists, the local JiShiList
 * and LiuYanModel tables and what rows show. Row helpers look models up through the list adapter
 * by id rather than through laid-out children, so rows off screen still count. Ids 601 and 602 are
 * never added here and come from the stub server's own data.
 */
package com.telrimex.renrenpinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.telrimex.renrenpinapp.activity.BigRoomJishiJioayiActivity;
import com.telrimex.renrenpinapp.activity.FriendActivity;
import com.telrimex.renrenpinapp.activity.FriendQiuPinChuRangInfoActivity;
import com.telrimex.renrenpinapp.activity.LoginActivity;
import com.telrimex.renrenpinapp.activity.MainActivity;
import com.telrimex.renrenpinapp.activity.PayActivity;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.fragment.BigroomJiShiListFragment;
import com.telrimex.renrenpinapp.fragment.MainDaTingFragment;
import com.telrimex.renrenpinapp.model.JiShiList;
import com.telrimex.renrenpinapp.model.LiuYanModel;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 14-18: the hall's seeking and offering posts. */
public class HallTest extends AppTestBase {
	/**
	 * Fragment tags of the seeking list and the offering list.
	 */
	private static final String SEEK = "main_dating_qiupin", OFFER = "main_dating_churang";
	/**
	 * Pre-incremented by add, so the first record gets 7001; being static, ids never repeat within
	 * one test run.
	 */
	private static int next = 7000;

	/**
	 * Appends a record with a fresh id under key and the current time in seconds, then the given
	 * pairs, which may override both. The same object is kept in the server list, so later edits
	 * to it, or by the server, show through the returned reference.
	 */
	private static JSONObject add(List<JSONObject> to, String key, Object... kv) {
		JSONObject o = new JSONObject().fluentPut(key, String.valueOf(++next)).fluentPut("createtime",
				String.valueOf(System.currentTimeMillis() / 1000));
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		to.add(o);
		return o;
	}

	/**
	 * Mode "1" posts appear on the seeking tab and mode "2" on the offering tab, as the tests use
	 * them.
	 */
	private static String post(String mode, String owner, String objectid, String money) {
		return add(server.posts, "mainid", "transmode", mode, "objectid", objectid, "shopid", "201", "memberid", owner,
				"citycode", "0519", "remark", "帖子", "remisemoney", money, "isenable", 1).getString("mainid");
	}

	/**
	 * Fragments appear after clicks and their views after creation, so this waits for both before
	 * returning the view.
	 */
	private static View list(final Activity main, final String tag) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = main.getFragmentManager().findFragmentByTag(tag);
				return f != null && f.getView() != null;
			}
		});
		return main.getFragmentManager().findFragmentByTag(tag).getView();
	}

	private static MainActivity hall() {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.tv_main2);
		return main;
	}

	/**
	 * The seeking list is shown on entry; the offering list only appears after clicking tv_shop in
	 * the hall fragment.
	 */
	private static View tab(MainActivity main, boolean offer) throws Exception {
		if (offer) {
			assertTrue(list(main, MainDaTingFragment.class.getName()).findViewById(R.id.tv_shop).performClick());
		}
		return list(main, offer ? OFFER : SEEK);
	}

	private static ListView lv(View root) {
		return (ListView) root.findViewById(R.id.lv_show);
	}

	/**
	 * Adapter position of the model with that id, matching JiShiList by mainid and LiuYanModel by
	 * listid; header or footer items fail both instanceof tests, and -1 means absent.
	 */
	private static int row(View root, String id) {
		ListView lv = lv(root);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof JiShiList && id.equals(((JiShiList) o).getMainid())
					|| o instanceof LiuYanModel && id.equals(((LiuYanModel) o).getListid())) {
				return i;
			}
		}
		return -1;
	}

	private static void waitRow(final View root, final String id, final boolean shown) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Parsed as (row >= 0) == shown, so one helper waits either for a row to appear or
				// for it to go.
				return row(root, id) >= 0 == shown;
			}
		});
	}

	/**
	 * Asks the adapter for a fresh view with no view to reuse, so a row that is off screen can
	 * still be read or clicked.
	 */
	private static View rowView(View root, String id) {
		ListView lv = lv(root);
		return lv.getAdapter().getView(row(root, id), null, lv);
	}

	private static void tap(View root, String id, int part) throws Exception {
		assertTrue(rowView(root, id).findViewById(part).performClick());
		settle(20);
	}

	private static JiShiList item(View root, String id) {
		return (JiShiList) lv(root).getAdapter().getItem(row(root, id));
	}

	/**
	 * Opens the hall on the chosen tab, waits for the post and clicks it as a guest or logged
	 * member; returns the detail screen it starts.
	 */
	private static BigRoomJishiJioayiActivity openPost(boolean offer, String id) throws Exception {
		View root = tab(hall(), offer);
		waitRow(root, id, true);
		lv(root).performItemClick(null, row(root, id), 0);
		return openNext((Activity) root.getContext());
	}

	private static JSONObject comment(String mainid, String by) {
		for (JSONObject c : server.comments) {
			if (mainid.equals(c.getString("transmainid")) && by.equals(c.getString("memberid"))) {
				return c;
			}
		}
		return null;
	}

	private static boolean collected(String me, String mainid) {
		for (JSONObject c : server.collects) {
			if (me.equals(c.getString("memberid")) && mainid.equals(c.getString("mainid"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Types into the latest dialog's input and presses its confirm view; the dialog is returned so
	 * callers can check whether it closed.
	 */
	private static Dialog typeInDialog(String value) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_input)).setText(value);
		assertTrue(d.findViewById(R.id.tv_input).performClick());
		return d;
	}

	// Job 14
	@Test
	public void browseFilterAndSearchPosts() throws Exception {
		// An extra seeking post, so the list holds more than the server's own rows before the
		// search.
		String film = post("1", "10001", "303", "0");
		final View seek = tab(hall(), false);
		waitRow(seek, "601", true);
		waitRow(seek, film, true);
		int all = lv(seek).getCount();
		assertEquals("双人下午茶", text(rowView(seek, "601"), R.id.tv_cai));
		// Seeking rows hide the price field, which offering rows fill.
		assertEquals(View.GONE, rowView(seek, "601").findViewById(R.id.tv_money).getVisibility());
		assertEquals(-1, row(seek, "602"));
		// load more before the search and during it: the search and its exit still start at page one
		BigroomJiShiListFragment list = (BigroomJiShiListFragment) ((Activity) seek.getContext()).getFragmentManager()
				.findFragmentByTag(SEEK);
		// Loading a further page before searching and again during it; the count check after
		// leaving the search shows both restart at page one.
		list.onLoad();
		settle(200);
		((EditText) seek.findViewById(R.id.et_input)).setText("电影");
		assertTrue(seek.findViewById(R.id.tv_search).performClick());
		waitRow(seek, "601", false);
		list.onLoad();
		settle(200);
		assertTrue(seek.findViewById(R.id.tv_exit).performClick());
		waitRow(seek, "601", true);
		assertEquals(all, lv(seek).getCount());

		View offer = tab((MainActivity) seek.getContext(), true);
		waitRow(offer, "602", true);
		// Offering prices show with a yuan sign and two decimals, and the cached row is stored
		// with fromtype 1.
		assertEquals("￥5.00", text(rowView(offer, "602"), R.id.tv_money));
		assertEquals(1, DataHelper.getHelper(offer.getContext()).getJishiListDao().queryForId("602").getFromtype());
		((ListView) offer.findViewById(R.id.lv_sex)).performItemClick(null, 1, 1);
		waitRow(offer, "602", false);
	}

	// Job 15
	@Test
	public void collectAndUncollectAPost() throws Exception {
		final String me = loginNew("13900000151").getMemberid();
		final View seek = tab(hall(), false);
		waitRow(seek, "601", true);
		// The second tap on the same control undoes the first; each wait reads the model, since
		// the list only changes after the server answers.
		tap(seek, "601", R.id.ll_shoucang);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return item(seek, "601").getHascollect() == 1;
			}
		});
		assertTrue(collected(me, "601"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		tap(seek, "601", R.id.ll_shoucang);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return item(seek, "601").getHascollect() == 0;
			}
		});
		assertFalse(collected(me, "601"));
	}

	// Job 16
	@Test
	public void leaveAMessageOnAPost() throws Exception {
		final String me = loginNew("13900000161").getMemberid();
		final View seek = tab(hall(), false);
		waitRow(seek, "601", true);
		// The count before the message, so the check is one more rather than a fixed number.
		final int before = item(seek, "601").getMessagenum();
		tap(seek, "601", R.id.ll_liuyan);
		// The dialog closing marks a successful send.
		final Dialog d = typeInDialog("我有一片");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !d.isShowing();
			}
		});
		assertEquals("我有一片", comment("601", me).getString("messagecontent"));
		assertEquals(before + 1, item(seek, "601").getMessagenum());
		assertEquals(String.valueOf(before + 1), text(rowView(seek, "601"), R.id.tv_liuyan));
	}

	// Job 17
	@Test
	public void openAPostReplyToAMessageAndGiveAPiece() throws Exception {
		String me = loginNew("13900000171").getMemberid();
		// Both the post and my piece are for objectid 302, so the detail screen offers to give
		// rather than ask.
		String id = post("1", "10001", "302", "0");
		final String listid = add(server.comments, "listid", "transmainid", id, "transmode", "1", "memberid", "10002",
				"messagecontent", "谁有龙井", "replycontent", "").getString("listid");
		JSONObject piece = add(server.pieces, "pieceid", "objectid", "302", "memberid", me, "status", "0");
		final BigRoomJishiJioayiActivity post = openPost(false, id);
		View root = post.findViewById(android.R.id.content);
		assertEquals("龙井一壶", text(root, R.id.tv_cai));
		assertEquals("同意赠送", text(root, R.id.tv_todo));
		waitRow(root, listid, true);
		assertEquals("谁有龙井", text(rowView(root, listid), R.id.tv_content));
		// Opening the post caches its single message locally under its mainid.
		assertEquals(1, DataHelper.getHelper(post).getLiuyanListDao().queryForEq("transmainid", id).size());
		lv(root).performItemClick(null, row(root, listid), 0);
		// Tapping a message opens a reply dialog whose view is the text field itself.
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reply).getView()).setText("我有");
		assertTrue(reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(text(post.getWindow().getDecorView(), R.id.tv_liuyan));
			}
		});
		assertEquals("我有", comment(id, "10002").getString("replycontent"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "回复：我有".equals(text(rowView(post.findViewById(android.R.id.content), listid), R.id.tv_reply));
			}
		});
		// Giving the piece finishes the screen with RESULT_OK and moves the server piece, read
		// through the same object, to the post's owner.
		click(post, R.id.tv_todo);
		waitFinish(post);
		assertEquals("10001", piece.getString("memberid"));
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
	}

	// Job 18
	@Test
	public void seeAMembersSeekingPosts() throws Exception {
		String me = loginNew("13900000181").getMemberid();
		String other = post("1", "10001", "301", "0");
		// The profile is opened for member 10002; the wait on his name ensures it has loaded
		// before his posts are opened.
		final FriendActivity friend = open(FriendActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FriendActivity.class).putExtra("Friend_Memberid", "10002"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "大明".equals(text(friend.getWindow().getDecorView(), R.id.tv_name));
			}
		});
		click(friend, R.id.ll_qiuping);
		FriendQiuPinChuRangInfoActivity posts = openNext(friend);
		View root = posts.findViewById(android.R.id.content);
		waitRow(root, "601", true);
		// A post by another member never shows in this member's list, and the cached row records
		// its owner.
		assertEquals(-1, row(root, other));
		assertEquals("10002", DataHelper.getHelper(posts).getJishiListDao().queryForId("601").getMemberid());
		lv(root).performItemClick(null, row(root, "601"), 0);
		Intent open = shadowOf(posts).getNextStartedActivity();
		assertEquals(BigRoomJishiJioayiActivity.class.getName(), open.getComponent().getClassName());
		// The detail screen is started with the clicked row's model as its info extra.
		assertEquals("601", ((JiShiList) open.getSerializableExtra("info")).getMainid());

		// the member's only post is withdrawn, then his list is pulled again
		final String mine = post("1", me, "301", "0");
		FriendQiuPinChuRangInfoActivity own = open(FriendQiuPinChuRangInfoActivity.class, new Intent(RuntimeEnvironment
				.getApplication(), FriendQiuPinChuRangInfoActivity.class).putExtra(FriendQiuPinChuRangInfoActivity.FRIEND_MEMBER_ID, me));
		View ownRoot = own.findViewById(android.R.id.content);
		waitRow(ownRoot, mine, true);
		// The post just added is last in the server list; disabling it leaves the member with no
		// posts.
		server.posts.get(server.posts.size() - 1).put("isenable", 0);
		own.onRefresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return DataHelper.getHelper(RuntimeEnvironment.getApplication()).getJishiListDao().queryForId(mine) == null;
			}
		});
		settle(100);
		// the shown rows, not only the adapter, follow the empty page
		assertEquals(0, lv(ownRoot).getChildCount() - lv(ownRoot).getFooterViewsCount());
	}

	@Test
	public void buyingAnOfferMakesAnOrderButNotOnMyOwnPost() throws Exception {
		String me = loginNew("13900000172").getMemberid();
		// One offer of mine and one of another member, priced differently so the bill's amount
		// identifies the offer.
		String mine = post("2", me, "303", "3.00"), other = post("2", "10001", "303", "8.00");
		BigRoomJishiJioayiActivity own = openPost(true, mine);
		int bills = server.bills.size();
		click(own, R.id.tv_todo);
		// Acting on your own post is refused with a toast before any bill is made.
		assertEquals("不能对自己进行操作", ShadowToast.getTextOfLatestToast());
		final BigRoomJishiJioayiActivity buy = openPost(true, other);
		click(buy, R.id.tv_todo);
		waitFinish(buy);
		// Buying adds exactly one bill, pointing at the offer with its price, and starts payment
		// with that bill's id.
		assertEquals(bills + 1, server.bills.size());
		JSONObject bill = server.bills.get(bills);
		assertEquals(other, bill.getString("remisemainid"));
		assertEquals("8.00", bill.getString("paymoney"));
		Intent pay = shadowOf(buy).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(bill.getString("mainid"), pay.getStringExtra("mainID"));
	}

	@Test
	public void emptyMessageAndEmptySearchAreRefused() throws Exception {
		String me = loginNew("13900000162").getMemberid();
		View seek = tab(hall(), false);
		waitRow(seek, "601", true);
		tap(seek, "601", R.id.ll_liuyan);
		// An empty message is refused with a toast and the dialog stays open; after the wait the
		// server still has no comment from me.
		Dialog d = typeInDialog("");
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		settle(200);
		assertNull(comment("601", me));
		// An empty search is refused and the exit control stays hidden.
		assertTrue(seek.findViewById(R.id.tv_search).performClick());
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, seek.findViewById(R.id.tv_exit).getVisibility());
	}

	@Test
	public void guestsAreSentToLogIn() throws Exception {
		View seek = tab(hall(), false);
		waitRow(seek, "601", true);
		Activity main = (Activity) seek.getContext();
		// With no login, both row controls and the row itself start the login screen instead of
		// acting.
		for (int part : new int[] { R.id.ll_shoucang, R.id.ll_liuyan }) {
			tap(seek, "601", part);
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		lv(seek).performItemClick(null, row(seek, "601"), 0);
		settle(20);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cachedRowsShowAtOnceAndARefreshReplacesOnlyThatTabsCache() throws Exception {
		// Two cached rows: 6999 with the default fromtype, which the seeking tab shows, and 6998
		// with fromtype 1 for the offering tab.
		Dao<JiShiList, String> dao = DataHelper.getHelper(RuntimeEnvironment.getApplication()).getJishiListDao();
		JiShiList stale = new JiShiList(), other = new JiShiList();
		stale.setMainid("6999");
		other.setMainid("6998");
		other.setFromtype(1);
		dao.create(stale);
		dao.create(other);
		// Created and started but not resumed, so the seeking list shows only what the cache
		// holds.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
		View seek = main.get().getFragmentManager().findFragmentByTag(SEEK).getView();
		assertTrue(row(seek, "6999") >= 0);
		// Resuming loads page one from the server, which replaces the seeking cache (6999 leaves
		// list and table) while the offering row 6998 is kept unchanged.
		main.resume().visible();
		waitRow(seek, "601", true);
		assertEquals(-1, row(seek, "6999"));
		assertNull(dao.queryForId("6999"));
		assertEquals(1, dao.queryForId("6998").getFromtype());
	}
}
