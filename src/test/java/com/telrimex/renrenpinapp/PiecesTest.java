/*
 * Drives the pieces-and-coupons screens under Robolectric against the test server: each test seeds
 * server.pieces, server.coupons or server.posts through the small builders below, opens the pocket
 * screen, waits for its list fragments to fill, clicks through, then asserts both the views and
 * the server records the app changed. The static seq counter is shared by every builder, so all
 * generated ids stay distinct within one run. row() is the synchronisation point, and list
 * assertions only follow it because rows arrive asynchronously. Local cache checks go through
 * DataHelper's DAOs, keyed by member id, then object id, then the request name.
 */
package com.telrimex.renrenpinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telrimex.renrenpinapp.activity.CheckCodeActivity;
import com.telrimex.renrenpinapp.activity.ConsumptionHistoryActivity;
import com.telrimex.renrenpinapp.activity.FriendActivity;
import com.telrimex.renrenpinapp.activity.MyDouDouAboutActivity;
import com.telrimex.renrenpinapp.activity.MyDouDouActivity;
import com.telrimex.renrenpinapp.activity.MyDouDouInfoActivity;
import com.telrimex.renrenpinapp.activity.MyInfoActivity;
import com.telrimex.renrenpinapp.activity.PublishActivity;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.model.DouDouList;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.model.JiShiList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Jobs 19-25: pieces and whole coupons. */
public class PiecesTest extends AppTestBase {
	/**
	 * Shared by all builders and never reset, so ids such as P3 or C4 stay unique across every
	 * test in the JVM.
	 */
	private static int seq;

	/**
	 * Adds a piece record to the server and returns that same object, so a test can later read
	 * fields the app changed, such as status. createtime is now minus seq seconds, so each later
	 * record looks one second older; with seq 3 the id is P3 and createtime is now-3.
	 */
	private static JSONObject piece(String member, String objectid, String status) {
		JSONObject p = new JSONObject();
		p.put("pieceid", "P" + ++seq);
		p.put("objectid", objectid);
		p.put("memberid", member);
		p.put("status", status);
		p.put("createtime", String.valueOf(System.currentTimeMillis() / 1000 - seq));
		server.pieces.add(p);
		return p;
	}

	/**
	 * Same scheme for a coupon; checked 1 gives a used coupon with checktime now, 0 an unused one
	 * with an empty checktime.
	 */
	private static JSONObject coupon(String member, String objectid, int checked) {
		JSONObject c = new JSONObject();
		c.put("couponid", "C" + ++seq);
		c.put("objectid", objectid);
		c.put("memberid", member);
		c.put("ischecked", checked);
		// The code is 77 followed by 1000000 + seq, so it keeps nine digits while seq is below
		// 9000000: seq 4 gives 771000004.
		c.put("checkcode", "77" + (1000000 + seq));
		c.put("createtime", String.valueOf(System.currentTimeMillis() / 1000 - seq));
		c.put("checktime", checked == 1 ? String.valueOf(System.currentTimeMillis() / 1000) : "");
		server.coupons.add(c);
		return c;
	}

	/**
	 * Passing another member's id opens that member's pocket as a friend's, as test 19 does with
	 * 10002.
	 */
	private static Intent pocketOf(String member, int editIndex) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyDouDouActivity.class);
		i.putExtra("friendMemberId", member);
		i.putExtra("edit_index", editIndex);
		return i;
	}

	private static MyDouDouActivity pocket(String member, int editIndex) {
		return open(MyDouDouActivity.class, pocketOf(member, editIndex));
	}

	/**
	 * Finds the list inside the fragment added under tag (suipian for pieces and zhenfeng for
	 * whole coupons in these tests); the fragment must already have a view, else the chained calls
	 * throw NullPointerException.
	 */
	private static AbsListView list(Activity a, String tag, int id) {
		return (AbsListView) a.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	/**
	 * Waits until the adapter holds exactly count data rows and every item, footer included, has a
	 * laid-out child, then returns the child at pos. Example: one piece plus one footer gives
	 * getCount 2, so it waits for 2 - 1 == 1 and at least 2 children. Grid views have no footers,
	 * so extra is 0 there.
	 */
	private static View row(final AbsListView lv, final int count, int pos) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int extra = lv instanceof ListView ? ((ListView) lv).getFooterViewsCount() : 0;
				return lv.getCount() - extra == count && lv.getChildCount() >= lv.getCount();
			}
		});
		return lv.getChildAt(pos);
	}

	/**
	 * Fails the test if no click listener handled the view, then idles the main looper so work the
	 * click posted runs before the next assertion.
	 */
	private static void tap(View v) {
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * For views whose click starts another screen; the started activity comes back through
	 * openNext, typed by the caller's assignment.
	 */
	private static <T extends Activity> T next(Activity from, View v) throws Exception {
		tap(v);
		return openNext(from);
	}

	/**
	 * Returns the enabled post made from this piece, or null when there is none; disabled posts
	 * are skipped, so a withdrawn post does not count.
	 */
	private static JSONObject post(JSONObject piece) {
		for (JSONObject t : server.posts) {
			if (piece.getString("pieceid").equals(t.getString("pieceid")) && t.getIntValue("isenable") == 1) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Counts distinct members holding a piece of objectid, so one member with two pieces counts
	 * once; this is how many cells the holders grid should show.
	 */
	private static int holders(String objectid) {
		java.util.Set<String> ids = new java.util.HashSet<String>();
		for (JSONObject p : server.pieces) {
			if (objectid.equals(p.getString("objectid"))) {
				ids.add(p.getString("memberid"));
			}
		}
		return ids.size();
	}

	/**
	 * Counts pieces held by member, of objectid only, or of any object when objectid is null.
	 */
	private static int held(String member, String objectid) {
		int n = 0;
		for (JSONObject p : server.pieces) {
			n += member.equals(p.getString("memberid")) && (objectid == null || objectid.equals(p.getString("objectid"))) ? 1 : 0;
		}
		return n;
	}

	// Job 19
	@Test
	public void viewMyPiecesAndCouponsAndAFriends() throws Exception {
		String me = loginNew("13900000019").getMemberid();
		piece(me, "301", "0");
		JSONObject c = coupon(me, "303", 0);
		MyDouDouActivity a = pocket(me, 1);
		// Only the 301 piece is listed; its name comes from the server's object data.
		View r = row(list(a, "suipian", R.id.lv_show), 1, 0);
		assertEquals("双人下午茶", text(r, R.id.tv_name));
		// The row action menu is shown on the owner's own pieces.
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_menu).getVisibility());
		// tv_right switches to the whole-coupon tab, whose list is then looked up under its own
		// tag.
		tap(a.findViewById(R.id.tv_right));
		r = row(list(a, "zhenfeng", R.id.lv_show), 1, 0);
		assertEquals("湖塘影城·电影票两张", text(r, R.id.tv_name));
		assertEquals(c.getString("checkcode"), text(r, R.id.tv_xiaofeima));
		// The coupon list is also cached locally under member id + object id + request name.
		assertNotNull(DataHelper.getHelper(a).getDouDouListDao().queryForId(me + "303MEMBER_GETMYCOUPONLIST"));

		// A friend's pocket: the expected row count is taken from the server data, and even after
		// a row click the menu stays hidden.
		MyDouDouActivity friend = pocket("10002", 3);
		AbsListView lv = list(friend, "suipian", R.id.lv_show);
		lv.performItemClick(row(lv, held("10002", null), 0), 0, 0);
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.ll_menu).getVisibility());
		tap(friend.findViewById(R.id.tv_right));
		r = row(list(friend, "zhenfeng", R.id.lv_show), 1, 0);
		// A friend's coupons hide the check code, and fl_right is gone.
		assertEquals(View.GONE, r.findViewById(R.id.tv_xiaofeima).getVisibility());
		assertEquals(View.GONE, friend.findViewById(R.id.fl_right).getVisibility());
	}

	@Test
	public void pieceListShowsTheCacheAtOnceThenDropsRowsGoneFromTheServer() throws Exception {
		String me = loginNew("13900000119").getMemberid();
		JSONObject gone = piece(me, "302", "0");
		piece(me, "304", "0");
		// The first visit fills the cache with both pieces.
		row(list(pocket(me, 1), "suipian", R.id.lv_show), 2, 0);
		server.pieces.remove(gone);
		// Only created and started, so the list can be read before resume triggers the server
		// refresh; it must already show the two cached rows.
		ActivityController<MyDouDouActivity> again = Robolectric.buildActivity(MyDouDouActivity.class, pocketOf(me, 1));
		ListView lv = (ListView) list(again.create().start().get(), "suipian", R.id.lv_show);
		assertEquals(2, lv.getCount() - lv.getFooterViewsCount());
		// Resuming loads from the server, which now has one piece; the dropped row must also leave
		// the cache.
		again.resume().visible();
		row(lv, 1, 0);
		assertNull(DataHelper.getHelper(again.get()).getDouDouListDao().queryForId(me + "302MEMBER_GETPIECELIST"));
	}

	// Job 20
	@Test
	public void publishAPieceAsSeeking() throws Exception {
		String me = loginNew("13900000020").getMemberid();
		JSONObject p = piece(me, "302", "0");
		MyDouDouActivity a = pocket(me, 1);
		View r = row(list(a, "suipian", R.id.lv_show), 1, 0);
		// ll_qiupin opens the publish screen for this piece.
		final PublishActivity pub = next(a, r.findViewById(R.id.ll_qiupin));
		ListView presets = (ListView) pub.findViewById(R.id.lv_show);
		// Picks the second preset remark, which the server post must carry as values_qiupin[1].
		presets.performItemClick(presets.getChildAt(1), 1, 1);
		click(pub, R.id.fl_right);
		waitFinish(pub);
		// After publishing, the server's piece moves to status 1 and its enabled post has
		// transmode 1.
		assertEquals("1", p.getString("status"));
		assertEquals("1", post(p).getString("transmode"));
		assertEquals(PublishActivity.values_qiupin[1], post(p).getString("remark"));
		// The finished screen's result is handed back by hand, matched by its intent, so the
		// pocket's result handling refreshes the row tag.
		shadowOf(a).receiveResult(pub.getIntent(), shadowOf(pub).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("求拼中", text(list(a, "suipian", R.id.lv_show).getChildAt(0), R.id.tv_tag));
	}

	@Test
	public void offeringNeedsAPriceAndSendsItWithTwoDecimals() throws Exception {
		String me = loginNew("13900000120").getMemberid();
		JSONObject p = piece(me, "304", "0");
		MyDouDouActivity a = pocket(me, 1);
		final PublishActivity pub = next(a, row(list(a, "suipian", R.id.lv_show), 1, 0).findViewById(R.id.ll_churang));
		// With no price entered, sending is refused with a toast and nothing is posted.
		click(pub, R.id.fl_right);
		assertEquals("输入的价格格式错误，请重输", ShadowToast.getTextOfLatestToast());
		assertNull(post(p));
		((EditText) pub.findViewById(R.id.et_price)).setText("12.5");
		// 12.5 is accepted and sent with two decimals as 12.50, and the piece moves to status 2.
		click(pub, R.id.fl_right);
		waitFinish(pub);
		assertEquals("2", p.getString("status"));
		assertEquals("12.50", post(p).getString("remisemoney"));
	}

	// Job 21
	@Test
	public void withdrawAPublishedPiece() throws Exception {
		String me = loginNew("13900000021").getMemberid();
		// Seeds a piece at status 2 with a matching enabled post of transmode 2, the state an
		// offer leaves, without going through the publish screen.
		JSONObject p = piece(me, "304", "2");
		JSONObject t = new JSONObject();
		t.put("mainid", "T" + ++seq);
		t.put("transmode", "2");
		t.put("pieceid", p.getString("pieceid"));
		t.put("objectid", "304");
		t.put("memberid", me);
		t.put("isenable", 1);
		server.posts.add(t);
		MyDouDouActivity a = pocket(me, 1);
		View r = row(list(a, "suipian", R.id.lv_show), 1, 0);
		assertEquals("出让中", text(r, R.id.tv_tag));
		// Withdrawing must reset the piece to status 0 and disable the post.
		tap(r.findViewById(R.id.ll_cexiao));
		waitToast("撤销成功");
		assertEquals("0", p.getString("status"));
		assertEquals(0, t.getIntValue("isenable"));
		// The row is read again, since the list may have rebound its views after the change.
		r = list(a, "suipian", R.id.lv_show).getChildAt(0);
		// The tag hides and the offer action shows again.
		assertEquals(View.GONE, r.findViewById(R.id.tv_tag).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_churang).getVisibility());
	}

	// Job 22
	@Test
	public void viewAPieceAndACouponWithItsQrCode() throws Exception {
		String me = loginNew("13900000022").getMemberid();
		piece(me, "303", "0");
		JSONObject c = coupon(me, "301", 0);
		MyDouDouActivity a = pocket(me, 1);
		// ll_info opens the detail screen of the piece, and a piece gets no QR image.
		MyDouDouInfoActivity info = next(a, row(list(a, "suipian", R.id.lv_show), 1, 0).findViewById(R.id.ll_info));
		assertEquals("电影票两张", text(info.findViewById(R.id.sp_show), R.id.tv_name));
		assertNull(((ImageView) info.findViewById(R.id.iv_code)).getDrawable());
		tap(a.findViewById(R.id.tv_right));
		AbsListView lv = list(a, "zhenfeng", R.id.lv_show);
		// A coupon row click opens the same detail screen, which then draws the check code as a QR
		// image.
		lv.performItemClick(row(lv, 1, 0), 0, 0);
		info = openNext(a);
		assertEquals(c.getString("checkcode"), text(info.findViewById(R.id.sp_show), R.id.tv_xiaofeima2));
		// The drawn bitmap is read back pixel by pixel and decoded with ZXing, and the decoded
		// text must equal the coupon's check code.
		Bitmap qr = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] px = new int[w * h];
		qr.getPixels(px, 0, w, 0, 0, w, h);
		assertEquals(c.getString("checkcode"), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, px)))).getText());
		// The shop block loads asynchronously, so the test waits for its name before checking that
		// the shop is cached under member id followed by 201.
		final View shop = info.findViewById(R.id.sv_shop);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "老街茶馆".equals(text(shop, R.id.tv_name));
			}
		});
		assertNotNull(DataHelper.getHelper(info).getMainShopListDao().queryForId(me + "201"));
	}

	// Job 23
	@Test
	public void seeWhoElseHasOrOffersTheSameItem() throws Exception {
		String me = loginNew("13900000023").getMemberid();
		piece(me, "303", "0");
		MyDouDouActivity a = pocket(me, 1);
		// ll_about opens the screen listing other holders of and offers for the same object.
		MyDouDouAboutActivity about = next(a, row(list(a, "suipian", R.id.lv_show), 1, 0).findViewById(R.id.ll_about));
		AbsListView grid = list(about, "yongyou", R.id.gv_show);
		// The expected cell count is computed from the server's pieces, not fixed.
		int n = holders("303");
		row(grid, n, 0);
		// Each cell opens the own-profile screen when the holder is the logged-in member, else the
		// friend screen; getNextStartedActivity consumes each started intent, so the loop checks
		// them one by one.
		for (int i = 0; i < n; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			boolean mine = me.equals(((FansList) grid.getItemAtPosition(i)).getMemberid());
			assertEquals((mine ? MyInfoActivity.class : FriendActivity.class).getName(),
					shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		}
		// rl_jieshu switches to the offers tab, which must list the one offer, mainid 602.
		tap(about.findViewById(R.id.rl_jieshu));
		AbsListView offers = list(about, "churang", R.id.lv_show);
		row(offers, 1, 0);
		assertEquals("602", ((JiShiList) offers.getItemAtPosition(0)).getMainid());
	}

	// Job 24
	@Test
	public void consumptionHistoryListsUsedCoupons() throws Exception {
		String me = loginNew("13900000024").getMemberid();
		coupon(me, "301", 0);
		JSONObject used = coupon(me, "304", 1);
		MyDouDouActivity a = pocket(me, 1);
		// fl_right stays hidden on the pieces tab and appears once the coupon tab has loaded.
		assertEquals(View.GONE, a.findViewById(R.id.fl_right).getVisibility());
		tap(a.findViewById(R.id.tv_right));
		row(list(a, "zhenfeng", R.id.lv_show), 1, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_right).getVisibility());
		// The history lists only the used coupon: one row out of the two seeded.
		ConsumptionHistoryActivity history = next(a, a.findViewById(R.id.fl_right));
		View r = row((AbsListView) history.findViewById(R.id.lv_show), 1, 0);
		assertEquals(used.getString("checkcode"), text(r, R.id.tv_xiaofeima));
		// The cached entry keeps the checked flag as 1.
		DouDouList cached = DataHelper.getHelper(history).getDouDouListDao().queryForId(me + "304MEMBER_GETMYCOUPONLIST");
		assertEquals(1, cached.getIschecked());
	}

	// Job 25
	@Test
	public void redeemAGiftCode() throws Exception {
		String me = loginNew("13900000025").getMemberid();
		final CheckCodeActivity cc = open(CheckCodeActivity.class);
		// The code is split across the three boxes.
		fill(cc, "RRP", "123", "456");
		click(cc, R.id.bt_check);
		waitFinish(cc);
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		// On success the first server gift code is marked used by this member and grants exactly
		// one piece of object 301.
		assertEquals(me, server.giftcodes.get(0).getString("usedby"));
		assertEquals(1, held(me, "301"));
	}

	@Test
	public void giftCodeNeedsAllThreeBoxesAndAKnownCode() throws Exception {
		loginNew("13900000125");
		CheckCodeActivity cc = open(CheckCodeActivity.class);
		// An empty middle box is refused at once by a toast.
		fill(cc, "RRP", "", "321");
		click(cc, R.id.bt_check);
		assertEquals("请输入正确的邀请码", ShadowToast.getTextOfLatestToast());
		// A complete but unknown code is refused only after the server replies, so the test waits
		// for the toast, and the screen stays open.
		fill(cc, "RRP", "999", "999");
		click(cc, R.id.bt_check);
		waitToast("邀请码无效");
		assertFalse(cc.isFinishing());
	}

	/**
	 * parts must have at least three entries, one per box in order; fewer throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void fill(Activity a, String... parts) {
		int[] ids = { R.id.et_value1, R.id.et_value2, R.id.et_value3 };
		for (int i = 0; i < 3; i++) {
			((EditText) a.findViewById(ids[i])).setText(parts[i]);
		}
	}
}
