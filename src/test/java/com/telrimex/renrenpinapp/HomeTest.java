/*
 * Robolectric tests of the home tab: choosing a city, the nearby-member list with its sex and age
 * filters, reporting the device position, and the running, upcoming and ended promotions including
 * grabbing a piece. Each test drives real activities and fragments against the base class's stub
 * server. It polls with waitFor until a list's contents match, then checks the screen, the local
 * database or the server records. Lists are found by fragment tag after idling the main looper,
 * and each row is reduced to one string key so assertions compare plain string lists.
 */
package com.telrimex.renrenpinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrimex.renrenpinapp.activity.BigRoomHongBaoInfoActivity;
import com.telrimex.renrenpinapp.activity.FangKeActivity;
import com.telrimex.renrenpinapp.activity.LoginActivity;
import com.telrimex.renrenpinapp.activity.MainActivity;
import com.telrimex.renrenpinapp.activity.MyInfoActivity;
import com.telrimex.renrenpinapp.activity.QiangActivity;
import com.telrimex.renrenpinapp.activity.SelectCtiyActivity;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.fragment.BigRoomHongBaoListFragment;
import com.telrimex.renrenpinapp.fragment.MainMyFragment;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.model.BigRoomHuoDongList;
import com.telrimex.renrenpinapp.model.CityList;
import com.telrimex.renrenpinapp.model.FansList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 8-13: the home tab's city, nearby members, position report and promotions. */
public class HomeTest extends AppTestBase {

	/**
	 * Pushes a GPS fix at the given coordinates through the shadow LocationManager to whatever
	 * listeners the app registered, stamped with the current clock.
	 */
	private static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
	}

	private static AdapterView<?> list(Activity a, String tag, int id) {
		// Pending fragment transactions and posted work only run when the main looper idles;
		// without this, findFragmentByTag can return null and getView() would throw.
		shadowOf(Looper.getMainLooper()).idle();
		return (AdapterView<?>) a.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	private static AdapterView<?> list(Activity a, String tag) {
		// Most home lists use the lv_show id, so this overload supplies it.
		return list(a, tag, R.id.lv_show);
	}

	private static List<String> keys(AdapterView<?> v) {
		// Builds one key per adapter position: nickname for members, mainid for promotions,
		// citycode for cities, null for any other item, so an index here is always the adapter
		// position. A view with no adapter gives an empty list.
		List<String> l = new ArrayList<String>();
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			Object o = v.getAdapter().getItem(i);
			l.add(o instanceof FansList ? ((FansList) o).getNickname() : o instanceof BigRoomHuoDongList
					? ((BigRoomHuoDongList) o).getMainid() : o instanceof CityList ? ((CityList) o).getCitycode() : null);
		}
		return l;
	}

	private static List<String> shown(AdapterView<?> v) {
		List<String> l = keys(v);
		// Removing the nulls drops rows of other item types, so indexes here no longer match
		// adapter positions; use keys for tapping.
		l.removeAll(Collections.singleton(null));
		return l;
	}

	private static void waitShown(final AdapterView<?> v, final String... keys) throws Exception {
		// Waits for an exact match in content, order and count; a superset or a different order
		// keeps polling.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(v).equals(Arrays.asList(keys));
			}
		});
	}

	private static void tap(AdapterView<?> v, String key) {
		// Finds the row through keys so the index is the true adapter position; an absent key
		// fails with the key as the message.
		int i = keys(v).indexOf(key);
		assertTrue(key, i >= 0);
		v.performItemClick(null, i, i);
	}

	private static void press(Activity a, int id) {
		// Idles first so work posted by the previous step has run before the click.
		shadowOf(Looper.getMainLooper()).idle();
		click(a, id);
	}

	private static BigRoomHongBaoInfoActivity openPromotion(MainActivity main, String mainid) throws Exception {
		// Shared path for the grab tests: open the shop tab, wait until both running promotions
		// are listed, tap the one given and take the activity it starts.
		press(main, R.id.tv_shop);
		final AdapterView<?> lv = list(main, "hongbao_qianging");
		waitShown(lv, "402", "401");
		tap(lv, mainid);
		return openNext(main);
	}

	// Job 8
	@Test
	public void pickACityAndThePromotionsFollowIt() throws Exception {
		// The controller is kept so the test can pause and resume the screen later.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		press(main, R.id.tv_shop);
		AdapterView<?> running = list(main, "hongbao_qianging");
		waitShown(running, "402", "401");
		press(main, R.id.tv_location);
		// peek leaves the intent queued for openNext; it is kept so the picker's result can be
		// delivered against it.
		Intent pick = shadowOf(main).peekNextStartedActivity();
		SelectCtiyActivity select = openNext(main);
		AdapterView<?> cities = (AdapterView<?>) select.findViewById(R.id.lv_show);
		// The city list is only tapped once all five cities are stored locally.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return DataHelper.getHelper(RuntimeEnvironment.getApplication()).getCityLisDao().countOf() == 5;
			}
		});
		// row 0 is the GPS row
		cities.performItemClick(null, 0, 0);
		// Row 0 must leave the picker open; only a real city row finishes it.
		assertFalse(select.isFinishing());
		tap(cities, "0510");
		assertTrue(select.isFinishing());
		// Reads the list fragment's private thread field to capture the ticker running before the
		// city changes.
		Field ticker = BigRoomHongBaoListFragment.class.getDeclaredField("thread");
		ticker.setAccessible(true);
		Thread old = (Thread) ticker.get(main.getFragmentManager().findFragmentByTag("hongbao_qianging"));
		// Pausing before delivering the result and resuming after follows the order a real
		// activity sees for onActivityResult.
		c.pause();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		c.resume();
		// After the switch, only promotion 405 may be listed as running.
		waitShown(running, "405");
		// the quick pause and resume ended the countdown ticker of before
		old.join(3000);
		assertFalse(old.isAlive());
		assertEquals("无锡", text(main, R.id.tv_location));
		// The choice persists in the TelrimexRenrenpin preferences as last_city_code.
		assertEquals("0510", main.getSharedPreferences("TelrimexRenrenpin", Context.MODE_PRIVATE)
				.getString("last_city_code", ""));
	}

	@Test
	public void withNoCitiesStoredAnOldCheckValueStillBringsTheList() throws Exception {
		// A city record with only a code and a name, no other field; finally removes it so later
		// tests see the usual five.
		JSONObject noLetter = JSON.parseObject("{\"citycode\":\"0511\",\"cityname\":\"镇江\"}");
		server.cities.add(noLetter);
		try {
			// Storing the server's current checkdata value as already seen means the list must
			// load even though none is stored locally; the letterless city is expected first.
			RuntimeEnvironment.getApplication().getSharedPreferences("TelrimexRenrenpin", Context.MODE_PRIVATE).edit()
					.putString("CheckDataCity_Flag", server.config.getString("checkdata")).commit();
			SelectCtiyActivity select = open(SelectCtiyActivity.class);
			waitShown((AdapterView<?>) select.findViewById(R.id.lv_show), "0511", "0519", "025", "021", "0512", "0510");
		} finally {
			server.cities.remove(noLetter);
		}
	}

	// Job 9
	@Test
	public void browseNearbyMembersFilteredBySexAndAge() throws Exception {
		register("13900000091", "pass1234");
		// Birthday in epoch seconds about twenty years ago: 31557600 s is 365.25 days × 86400 s.
		memberByPhone("13900000091").put("birthday", String.valueOf(System.currentTimeMillis() / 1000 - 20 * 31557600L));
		loginNew("13900000009");
		MainActivity main = open(MainActivity.class);
		fix(31.78, 119.95);
		AdapterView<?> members = list(main, "main_renrenpin_fujing");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// containsAll rather than an exact match, since other nearby members may also be
				// listed.
				return shown(members).containsAll(Arrays.asList("小花", "大明", "Amy", "139****0091"));
			}
		});
		// Opens the filter panel; sex row 1 then narrows the list to two members.
		press(main, R.id.ll_more);
		AdapterView<?> sex = list(main, "main_renrenpin_fujing", R.id.lv_sex);
		sex.performItemClick(null, 1, 1);
		waitShown(members, "小花", "Amy");
		// The filtered page is also written to the local table: exactly two rows with fromType
		// "0".
		assertEquals(2, DataHelper.getHelper(main).getFansListDao().queryForEq("fromType", "0").size());
		sex.performItemClick(null, 2, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(members).contains("大明") && !shown(members).contains("小花");
			}
		});
		// Expanding group 0 places its children right after it, so flat position 3 is the group's
		// third child.
		ExpandableListView age = (ExpandableListView) list(main, "main_renrenpin_fujing", R.id.exlv_high);
		age.expandGroup(0);
		age.performItemClick(null, 3, 3);
		waitShown(members, "139****0091");
		tap(members, "139****0091");
		// Tapping a member starts a screen carrying that member's id as Friend_Memberid.
		assertEquals(memberByPhone("13900000091").getString("memberid"),
				shadowOf(main).getNextStartedActivity().getStringExtra("Friend_Memberid"));
	}

	@Test
	public void scrollingToTheEndDuringARefreshAsksForTheNextPageOnce() {
		Context app = RuntimeEnvironment.getApplication();
		MySwipeRefreshLayout layout = new MySwipeRefreshLayout(app);
		ListView lv = new ListView(app);
		layout.setFooterView(app, lv);
		// A one-element array lets the anonymous listener count calls.
		final int[] loads = { 0 };
		layout.setOnLoadListener(new MySwipeRefreshLayout.OnLoadListener() {
			public void onLoad() {
				loads[0]++;
			}
		});
		layout.setRefreshing(true);
		layout.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		layout.onScroll(lv, 10, 5, 15);
		layout.onScroll(lv, 10, 5, 15);
		assertEquals(1, loads[0]);
	}

	// Job 10
	@Test
	public void aFixAfterAPullRefreshReportsMyPosition() throws Exception {
		final String id = loginNew("13900000010").getMemberid();
		// Define fields are static and outlive each test, so the time is reset before the screen
		// opens.
		Define.lastRushGpsTime = 0;
		MainActivity main = open(MainActivity.class);
		((SwipeRefreshLayout.OnRefreshListener) main.getFragmentManager().findFragmentByTag("main_renrenpin_fujing"))
				.onRefresh();
		// The refresh is invoked straight on the fragment, then the fix arrives; the server must
		// end with these coordinates as strings.
		fix(31.7, 119.9);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "31.7".equals(server.member(id).getString("latitude"));
			}
		});
		assertEquals("119.9", server.member(id).getString("longitude"));
		// The preference stores a float, hence the 1e-4 tolerance.
		assertEquals(31.7f, main.getSharedPreferences("TelrimexRenrenpin", Context.MODE_PRIVATE).getFloat("latitude", 0), 1e-4);
	}

	// Job 11
	@Test
	public void browseRunningUpcomingAndEndedPromotions() throws Exception {
		MainActivity main = open(MainActivity.class);
		press(main, R.id.tv_shop);
		waitShown(list(main, "hongbao_qianging"), "402", "401");
		press(main, R.id.rl_yugao);
		waitShown(list(main, "hongbao_yugao"), "403");
		press(main, R.id.rl_jieshu);
		waitShown(list(main, "hongbao_yijieshu"), "404");
		// Two running, one upcoming and one ended promotion give four stored rows in total.
		assertEquals(4, DataHelper.getHelper(main).getHuodongListDao().countOf());
	}

	// Job 12
	@Test
	public void openAPromotionGrabAPieceAndSeeWhoGrabbed() throws Exception {
		final String me = loginNew("13900000012").getMemberid();
		MainActivity main = open(MainActivity.class);
		final BigRoomHongBaoInfoActivity info = openPromotion(main, "401");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "老街茶馆".equals(text(info.findViewById(R.id.sv_shop), R.id.tv_name));
			}
		});
		// The shop row is stored under the member id followed by the shop id 201.
		assertEquals("老街茶馆", DataHelper.getHelper(info).getMainShopListDao().queryForId(me + "201").getShopname());
		press(info, R.id.ll_qiang);
		// The grab starts its result screen asynchronously, so it is waited for before being
		// opened.
		waitStarted(info);
		QiangActivity qiang = openNext(info);
		assertEquals("恭喜您抢到了！", text(qiang, R.id.tv_tip1));
		waitShown((AdapterView<?>) qiang.findViewById(R.id.gv_show), "139****0012");
		// The newest grab record is marked grabbed and the newest piece belongs to this member.
		assertEquals(1, server.grabs.get(server.grabs.size() - 1).getIntValue("hasgrab"));
		assertEquals(me, server.pieces.get(server.pieces.size() - 1).getString("memberid"));
		tap((AdapterView<?>) qiang.findViewById(R.id.gv_show), "139****0012");
		assertEquals(MyInfoActivity.class.getName(), shadowOf(qiang).getNextStartedActivity().getComponent().getClassName());
		final AdapterView<?> running = list(main, "hongbao_qianging");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Back on the main screen the list item for 401 must reflect the grab.
				return ((BigRoomHuoDongList) running.getAdapter().getItem(keys(running).indexOf("401"))).getHasgrab() == 1;
			}
		});
	}

	// Job 13
	@Test
	public void luckyMembersOfAnEndedPromotionAndMyVisitors() throws Exception {
		String me = loginNew("13900000013").getMemberid();
		// A visit to this member by member 10002, timed now in epoch seconds.
		server.visits.add(new JSONObject().fluentPut("memberid", me).fluentPut("visitorid", "10002")
				.fluentPut("createtime", String.valueOf(System.currentTimeMillis() / 1000)));
		MainActivity main = open(MainActivity.class);
		press(main, R.id.tv_shop);
		press(main, R.id.rl_jieshu);
		AdapterView<?> ended = list(main, "hongbao_yijieshu");
		waitShown(ended, "404");
		tap(ended, "404");
		FangKeActivity lucky = openNext(main);
		waitShown((AdapterView<?>) lucky.findViewById(R.id.gv_show), "小花", "大明");
		press(main, R.id.tv_main4);
		// Position 5 of the Me tab's grid opens the visitor list.
		list(main, MainMyFragment.class.getName(), R.id.gv_show).performItemClick(null, 5, 5);
		FangKeActivity visitors = openNext(main);
		waitShown((AdapterView<?>) visitors.findViewById(R.id.gv_show), "大明");
	}

	@Test
	public void loggedOutTapsOnHomeRowsOpenTheLogin() throws Exception {
		// No login here, so member and promotion taps must start LoginActivity.
		MainActivity main = open(MainActivity.class);
		fix(31.78, 119.95);
		final AdapterView<?> members = list(main, "main_renrenpin_fujing");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(members).contains("小花");
			}
		});
		tap(members, "小花");
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		press(main, R.id.tv_shop);
		AdapterView<?> running = list(main, "hongbao_qianging");
		waitShown(running, "402", "401");
		tap(running, "401");
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedFixReportsNoPositionButStillLoadsTheMembers() throws Exception {
		final String id = loginNew("13900000015").getMemberid();
		String before = server.member(id).getString("latitude");
		// A stored latitude is preset and the refresh time reset, so any report would have a
		// position to send.
		Define.latitude = 30.5;
		Define.lastRushGpsTime = 0;
		MainActivity main = open(MainActivity.class);
		((SwipeRefreshLayout.OnRefreshListener) main.getFragmentManager().findFragmentByTag("main_renrenpin_fujing"))
				.onRefresh();
		// Advances the main looper clock six seconds with no fix injected, long enough for the
		// location wait to end with the failure toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("定位失败"));
		final AdapterView<?> members = list(main, "main_renrenpin_fujing");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(members).contains("小花");
			}
		});
		// The member's stored latitude on the server is unchanged.
		assertEquals(before, server.member(id).getString("latitude"));
	}

	@Test
	public void aSoldOutGrabMissesAndASecondGrabIsRefused() throws Exception {
		loginNew("13900000014");
		// Marks promotion 402 sold out on the server before the screen loads it.
		for (JSONObject p : server.promotions) {
			if ("402".equals(p.getString("mainid"))) {
				p.put("surplusnum", "0");
			}
		}
		int pieces = server.pieces.size();
		MainActivity main = open(MainActivity.class);
		final BigRoomHongBaoInfoActivity info = openPromotion(main, "402");
		press(info, R.id.ll_qiang);
		waitStarted(info);
		QiangActivity qiang = openNext(info);
		assertEquals("手慢了，被抢光了！", text(qiang, R.id.tv_tip1));
		// A missed grab adds no piece record.
		assertEquals(pieces, server.pieces.size());
		// A second press is refused with a toast and starts no activity.
		press(info, R.id.ll_qiang);
		waitToast("您已经抢过了");
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
