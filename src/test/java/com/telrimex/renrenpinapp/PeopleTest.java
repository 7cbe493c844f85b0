/*
 * Drives the people, friend and shop screens end to end under Robolectric against a stub server
 * whose in-memory lists (friends, photos, visits, chats, follows) each test seeds beforehand and
 * inspects afterwards, while the local database is read back through DataHelper. The helpers open
 * activities with a single string extra, wait for text that loads asynchronously, click adapter
 * rows, confirm the newest dialog, bring the chat service online, and inject or look up chat
 * packets on the stub server's UDP side. Tests that need the chat channel must call chatOnline
 * before the step that sends or receives packets. Most tests start with loginNew so the screens
 * act for a signed-in member.
 */
package com.telrimex.renrenpinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.telrimex.renrenpinapp.activity.AddFriendActivity;
import com.telrimex.renrenpinapp.activity.BigRoomHongBaoActivity;
import com.telrimex.renrenpinapp.activity.ChatActivity;
import com.telrimex.renrenpinapp.activity.ChatMoreActivity;
import com.telrimex.renrenpinapp.activity.FriendActivity;
import com.telrimex.renrenpinapp.activity.FriendsRequestActivity;
import com.telrimex.renrenpinapp.activity.GuanZhuShopActivity;
import com.telrimex.renrenpinapp.activity.LoginActivity;
import com.telrimex.renrenpinapp.activity.MainActivity;
import com.telrimex.renrenpinapp.activity.MyInfoActivity;
import com.telrimex.renrenpinapp.activity.SearchFriendActivity;
import com.telrimex.renrenpinapp.activity.ShopActivity;
import com.telrimex.renrenpinapp.activity.ShopFansActivity;
import com.telrimex.renrenpinapp.activity.ShopMapActivity;
import com.telrimex.renrenpinapp.adapter.FriendListAdapter;
import com.telrimex.renrenpinapp.chat.OnlineService;
import com.telrimex.renrenpinapp.chat.SocketOutputThread;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.model.FriendRequestList;
import com.telrimex.renrenpinapp.model.MainShopList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Jobs 31-38: people, friends and shops. */
public class PeopleTest extends AppTestBase {

	/**
	 * Returns the helper for the Robolectric application, so assertions read the same database the
	 * activities write.
	 */
	private static DataHelper db() {
		return DataHelper.getHelper(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds an explicit intent for class c carrying one string extra; callers hand it to open.
	 */
	private static Intent intent(Class<?> c, String key, String value) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value);
	}

	/**
	 * Opens a member's profile and blocks until tv_name shows the expected name, which signals
	 * that the profile fetch finished; later reads of that screen assume this has happened.
	 */
	private static FriendActivity profile(String id, final String name) throws Exception {
		final FriendActivity f = open(FriendActivity.class, intent(FriendActivity.class, "Friend_Memberid", id));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(text(f, R.id.tv_name));
			}
		});
		return f;
	}

	private static View row(ListView lv, int position) {
		// A null convertView makes the adapter inflate a fresh, detached row, so assertions read
		// the adapter's output rather than what is on screen, and clicks on its children run the
		// row's own listeners.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void clickRow(ListView lv, int position) {
		// Passes the position as both position and id, so listeners that read the id see the same
		// number.
		lv.performItemClick(row(lv, position), position, position);
	}

	/**
	 * Presses the positive button of the most recently shown dialog; it throws ClassCastException
	 * if that dialog is not a support AlertDialog, and NullPointerException if no dialog was
	 * shown.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Adds only one direction of a friendship, and only on the stub server; a mutual friendship
	 * needs a second call with the arguments swapped, as Job 36 does. The local database is not
	 * touched.
	 */
	private static void befriend(String a, String b) {
		server.friends.add(new JSONObject().fluentPut("memberid", a).fluentPut("friendid", b).fluentPut("displayname", "")
				.fluentPut("isopenbrowse", 0));
	}

	private static void chatOnline() throws Exception {
		// startCommand(0, 1) passes no flags and start id 1; the wait then polls the static
		// UDPClientBase.isLogined flag until the client reports a login.
		Robolectric.buildService(OnlineService.class).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UDPClientBase.isLogined;
			}
		});
	}

	/**
	 * Forges an incoming chat packet as if sent by frm. The envelope gets a random msgid and a
	 * timestamp in whole seconds, and body gains friendid equal to frm before everything is
	 * serialized as UTF-8 JSON and sent to the stub server's UDP port.
	 */
	private static void udpFrom(String frm, String to, int mode, JSONObject body) throws Exception {
		// Only the message field is Base64 encoded, and it is encoded in place, so the caller's
		// JSONObject changes; passing the same body twice would encode it twice.
		if (body.containsKey("message")) {
			body.put("message", Base64.getEncoder().encodeToString(body.getString("message").getBytes(StandardCharsets.UTF_8)));
		}
		byte[] b = new JSONObject().fluentPut("msgid", UUID.randomUUID().toString()).fluentPut("msgmode", mode)
				.fluentPut("frmid", frm).fluentPut("toid", to).fluentPut("timestamp", System.currentTimeMillis() / 1000)
				.fluentPut("msgbody", body.fluentPut("friendid", frm)).toJSONString().getBytes(StandardCharsets.UTF_8);
		// A fresh unbound socket is used per packet and closed right after the send.
		DatagramSocket s = new DatagramSocket();
		s.send(new DatagramPacket(b, b.length, InetAddress.getByName("udp-host.example"), StubServer.UDP_PORT));
		s.close();
	}

	/**
	 * Returns the first packet in server.chats, in list order, whose sender and msgmode both
	 * match, or null when none has arrived yet; waitFor callers rely on that null.
	 */
	private static JSONObject sent(String frm, int mode) {
		for (JSONObject pk : server.chats) {
			if (frm.equals(pk.getString("frmid")) && pk.getIntValue("msgmode") == mode) {
				return pk;
			}
		}
		return null;
	}

	/**
	 * Returns the first follow record linking member me to the shop, or null; Job 38 polls it and
	 * reads its acceptpush field.
	 */
	private static JSONObject follow(String me, String shop) {
		for (JSONObject f : server.follows) {
			if (me.equals(f.getString("memberid")) && shop.equals(f.getString("shopid"))) {
				return f;
			}
		}
		return null;
	}

	// Job 31
	@Test
	public void profileShowsMemberAndAlbumAndRecordsMyVisit() throws Exception {
		final String me = loginNew("13931000031").getMemberid();
		// The photo is attached to member 10001, so the gallery on that profile should end up with
		// exactly one child.
		server.photos.add(new JSONObject().fluentPut("listid", "p31").fluentPut("maintableid", "10001")
				.fluentPut("filename", "m10001B.jpg").fluentPut("thumbnail", "m10001B.jpg").fluentPut("groupid", 1000));
		final FriendActivity f = profile("10001", "小花");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are awaited together because the album and the visit record
				// arrive through separate requests; the visit is matched by searching the
				// serialized visits list for the visitorid key and value.
				return ((android.view.ViewGroup) f.findViewById(R.id.ll_gallery)).getChildCount() == 1
						&& server.visits.toString().contains("\"visitorid\":\"" + me + "\"");
			}
		});
		assertEquals("爱喝茶", text(f, R.id.tv_say));
		assertEquals("加为好友", text(f, R.id.tv_bottom));
		// FansList ids concatenate the member id, the friend id and "1"; for a member 20001
		// viewing 10001 the key would be "20001100011". The profile fetch caches the shown remark
		// under that key.
		assertEquals("爱喝茶", db().getFansListDao().queryForId(me + "10001" + "1").getRemark());
		assertEquals(1, db().getPhotoListDao().queryForEq("maintableid", "10001").size());
		// a member who never shared a location
		JSONObject shy = register("13931000131", "pass1234").fluentPut("latitude", "").fluentPut("longitude", "");
		// Empty latitude and longitude must leave the distance field empty; with no name set, the
		// member's phone number appears masked as the profile name.
		assertEquals("", text(profile(shy.getString("memberid"), "139****0131"), R.id.tv_distance));
	}

	// Job 32
	@Test
	public void searchMembersAndOpenOne() throws Exception {
		loginNew("13931000032");
		final SearchFriendActivity s = open(SearchFriendActivity.class);
		final ListView lv = (ListView) s.findViewById(R.id.lv_show);
		((EditText) s.findViewById(R.id.et_input)).setText("大明");
		click(s, R.id.tv_search);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The instanceof check matters because the list's first item is not a FansList
				// before a search returns, as the keyword test near the end checks.
				return lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(0) instanceof FansList;
			}
		});
		assertEquals("大明", text(row(lv, 0), R.id.tv_name));
		clickRow(lv, 0);
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(FriendActivity.class.getName(), next.getComponent().getClassName());
		// Search row 0 is member 10002, and the intent carries that id under the Friend_Memberid
		// key.
		assertEquals("10002", next.getStringExtra("Friend_Memberid"));

		// a new keyword after loading more, by the button and by the keyboard
		for (final String name : new String[] { "小花", "Amy" }) {
			// Paging to the end first checks that a new keyword resets the paged state instead of
			// appending to the old results.
			s.onLoad();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "已经没有更多数据了".equals(text(s, R.id.tv_load_more));
				}
			});
			((EditText) s.findViewById(R.id.et_input)).setText(name);
			if (name.equals("小花")) {
				click(s, R.id.tv_search);
			} else {
				s.onEditorAction((EditText) s.findViewById(R.id.et_input), EditorInfo.IME_ACTION_SEARCH, null);
			}
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return name.equals(text(row(lv, 0), R.id.tv_name));
				}
			});
			// The adapter counts footer views, so they are subtracted to get the number of data
			// rows.
			assertEquals(1, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		}
		// the load-more footer row
		lv.performItemClick(null, lv.getCount() - 1, 0);
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	// Job 33
	@Test
	public void sendFriendRequestOverTheChatChannel() throws Exception {
		final String me = loginNew("13931000033").getMemberid();
		// The request travels over the chat channel, so the service must be logged in before the
		// send.
		chatOnline();
		FriendActivity f = profile("10003", "Amy");
		click(f, R.id.ll_bottom);
		AddFriendActivity add = openNext(f);
		// Row 1 of the preset list is chosen; its text is AddFriendActivity.values[1], which the
		// packet's message must carry.
		clickRow((ListView) add.findViewById(R.id.lv_show), 1);
		click(add, R.id.fl_right);
		assertEquals("已发送请求", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Also waits for SocketOutputThread.sendMsgList to be empty, so nothing is still
				// queued for sending when the packet is read.
				return sent(me, 2100) != null && SocketOutputThread.sendMsgList.isEmpty();
			}
		});
		JSONObject pk = sent(me, 2100), body = pk.getJSONObject("msgbody");
		assertEquals("10003", pk.getString("toid"));
		assertEquals(AddFriendActivity.values[1], text(pk));
		// The sender's nickname is its masked phone number because the new member set no name.
		assertEquals("139****0033", body.getString("nickname"));
	}

	// Job 34
	@Test
	public void reviewAndAcceptAFriendRequest() throws Exception {
		final String me = loginNew("13931000034").getMemberid();
		chatOnline();
		// An incoming mode 2100 packet is stored as a FriendRequestList row keyed by my id
		// followed by the sender's id.
		udpFrom("10003", me, 2100, new JSONObject().fluentPut("nickname", "Amy").fluentPut("message", "加个好友"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return db().getFriendRequestListDao().idExists(me + "10003");
			}
		});
		FriendsRequestActivity r = open(FriendsRequestActivity.class);
		View row = row((ListView) r.findViewById(R.id.lv_show), 0);
		assertEquals("加个好友", text(row, R.id.tv_info));
		assertEquals("添加", text(row, R.id.tv_dome));
		// Accepting writes the friend to the local fans table with isfriend 1, marks the request
		// with state 2, answers with a mode 2110 packet whose answer is 1, and creates both
		// directions on the server.
		row.findViewById(R.id.tv_dome).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return db().getFansListDao().idExists(me + "10003" + "1");
			}
		});
		waitToast("添加好友成功");
		assertEquals(1, db().getFansListDao().queryForId(me + "10003" + "1").getIsfriend());
		assertEquals(2, db().getFriendRequestListDao().queryForId(me + "10003").getState());
		assertEquals(1, sent(me, 2110).getJSONObject("msgbody").getIntValue("answer"));
		assertNotNull(server.friend(me, "10003"));
		assertNotNull(server.friend("10003", me));

		// a newer request arrives while the delete dialog of the answered one is open
		final ListView lv = (ListView) r.findViewById(R.id.lv_show);
		// Opens the delete dialog for the answered request while it still sits at position 0.
		r.onItemLongClick(lv, row, 0, 0);
		// Timestamps are whole seconds, so sleeping over a second gives the next packet a later
		// timestamp than the first.
		Thread.sleep(1100);
		udpFrom("10002", me, 2100, new JSONObject().fluentPut("nickname", "大明").fluentPut("message", "我是大明"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() == 2;
			}
		});
		// By now the newer request has grown the list to two rows; the dialog must still delete
		// the request it was opened for, leaving only the newer one at row 0.
		confirm();
		settle(20);
		assertFalse(db().getFriendRequestListDao().idExists(me + "10003"));
		assertEquals("我是大明", text(row(lv, 0), R.id.tv_info));
		assertEquals(1, lv.getCount());
	}

	// Job 35
	@Test
	public void myFriendsListFromTheFriendsTab() throws Exception {
		final String me = loginNew("13931000035").getMemberid();
		// Both friendships exist only as one-directional server rows; the second gets a display
		// name that the list should show instead of the member's own name.
		befriend(me, "10001");
		befriend(me, "10002");
		server.friend(me, "10002").put("displayname", "阿明");
		MainActivity main = open(MainActivity.class);
		click(main, R.id.tv_main3);
		// Settling lets the tab switch and fragment transaction finish before the fragment is
		// looked up by tag.
		settle(100);
		main.getFragmentManager().findFragmentByTag(com.telrimex.renrenpinapp.fragment.MainPinYouFragment.class.getName())
				.getView().findViewById(R.id.tv_shop).performClick();
		settle(100);
		final ListView lv = (ListView) main.getFragmentManager().findFragmentByTag("main_pinyou_friend").getView()
				.findViewById(R.id.lv_show);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// There are three adapter items for two friends, so one item is not a friend row;
				// rows 0 and 1 hold the friends, with the display name sorted first.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 3;
			}
		});
		assertEquals("阿明", text(row(lv, 0), R.id.tv_name));
		assertEquals("小花", text(row(lv, 1), R.id.tv_name));
		// Loading the tab also caches both friendships locally with isfriend 1.
		assertEquals(2, db().getFansListDao().queryBuilder().where().eq("memberid", me).and().eq("isfriend", 1).countOf());
		clickRow(lv, 1);
		assertEquals("10001", shadowOf(main).getNextStartedActivity().getStringExtra("Friend_Memberid"));
		// a friend with no first letter after one with a letter
		FansList a = new FansList();
		a.setFirstletter("A");
		assertEquals(2, new FriendListAdapter(main, new ArrayList<FansList>(Arrays.asList(a, new FansList()))).getSections().length);
	}

	// Job 36
	@Test
	public void friendSettingsRemarkBrowseClearAndDelete() throws Exception {
		final String me = loginNew("13931000036").getMemberid();
		befriend(me, "10001");
		befriend("10001", me);
		chatOnline();
		final FriendActivity f = profile("10001", "小花");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The bottom button switches to the chat label only once the profile sees the
				// mutual friendship, so clicking earlier would not open ChatActivity.
				return "发送信息".equals(text(f, R.id.tv_bottom));
			}
		});
		click(f, R.id.ll_bottom);
		ChatActivity chat = openNext(f);
		click(chat, R.id.fl_right);
		final ChatMoreActivity more = openNext(chat);
		ListView lv = (ListView) more.findViewById(R.id.lv_show);

		// In ChatMoreActivity, row 1 edits the remark, row 2 toggles browsing and row 0 clears the
		// chat history.
		clickRow(lv, 1);
		// Settling gives the dialog time to show and focus its EditText, which is then reached as
		// the dialog's current focus.
		settle(300);
		((EditText) ShadowDialog.getLatestDialog().getCurrentFocus()).setText("花花");
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "花花".equals(db().getFansListDao().queryForId(me + "10001" + "1").getDisplayname());
			}
		});
		// The new name is saved both locally and in the server's copy of my side of the
		// friendship.
		assertEquals("花花", server.friend(me, "10001").getString("displayname"));

		row(lv, 2).findViewById(R.id.cb_state).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return db().getFansListDao().queryForId(me + "10001" + "1").getIsopenbrowse() == 1;
			}
		});
		assertEquals(1, server.friend(me, "10001").getIntValue("isopenbrowse"));

		// A stored chat message with this friend lets the clear step be checked by its msgid.
		ChatModel old = new ChatModel();
		old.setMsgid("h36");
		old.setMyMemberId(me);
		old.setFriendMemberId("10001");
		db().getChatListDao().create(old);
		clickRow(lv, 0);
		confirm();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return db().getChatListDao().queryForEq("msgid", "h36").isEmpty();
			}
		});

		// Deleting removes both server directions and the local fans row, and closes the settings
		// screen.
		click(more, R.id.bt_delete);
		confirm();
		waitFinish(more);
		assertNull(server.friend(me, "10001"));
		assertNull(server.friend("10001", me));
		assertNull(db().getFansListDao().queryForId(me + "10001" + "1"));
	}

	// Job 37
	@Test
	public void followedShopsOfAMemberAndMine() throws Exception {
		String me = loginNew("13931000037").getMemberid();
		FriendActivity f = profile("10002", "大明");
		// Row 1 of the profile's lv1 list opens that member's followed shops.
		clickRow((ListView) f.findViewById(R.id.lv1), 1);
		GuanZhuShopActivity g = openNext(f);
		final ListView lv = (ListView) g.findViewById(R.id.lv_show);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list shows three adapter items, but only two followed shops are cached, so
				// one item is not a shop; clicking row 1 opens shop 201.
				return lv.getAdapter().getCount() == 3;
			}
		});
		assertEquals("湖塘影城", ((MainShopList) lv.getAdapter().getItem(0)).getShopname());
		assertEquals(2, db().getMainShopListDao().queryBuilder().where().eq("memberid", "10002").and().eq("isfollowed", 1).countOf());
		clickRow(lv, 1);
		assertEquals("201", shadowOf(g).getNextStartedActivity().getStringExtra("shopid"));

		// Seeds one follow for me, so my own list holds that shop plus the extra item.
		server.follows.add(new JSONObject().fluentPut("memberid", me).fluentPut("shopid", "203").fluentPut("acceptpush", "1"));
		GuanZhuShopActivity mine = open(GuanZhuShopActivity.class, intent(GuanZhuShopActivity.class, "memberid", me));
		final ListView lv2 = (ListView) mine.findViewById(R.id.lv_show);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv2.getAdapter().getCount() == 2;
			}
		});
		assertEquals("太湖鲜面馆", ((MainShopList) lv2.getAdapter().getItem(0)).getShopname());
	}

	// Job 38
	@Test
	public void shopFollowPushCallMapFansAndPromotions() throws Exception {
		final String me = loginNew("13931000038").getMemberid();
		final ShopActivity s = open(ShopActivity.class, intent(ShopActivity.class, "shopid", "202"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "湖塘影城".equals(text(s, R.id.tv_name));
			}
		});
		// Following creates a server follow record, and the push checkbox is enabled once the
		// follow exists.
		click(s, R.id.iv_guanzhu);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return follow(me, "202") != null && s.findViewById(R.id.cb_guanzhu).isEnabled();
			}
		});
		// Unticking the checkbox turns push off, which the server stores as the string "0".
		click(s, R.id.cb_guanzhu);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(follow(me, "202").getString("acceptpush"));
			}
		});
		click(s, R.id.iv_call);
		Intent call = shadowOf(s).getNextStartedActivity();
		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:051988880002", call.getDataString());

		click(s, R.id.ms_map);
		ShopMapActivity map = openNext(s);
		// The map view's first child describes the shop's position with six decimal places.
		assertEquals("31.710000, 119.958000",
				((android.view.ViewGroup) map.findViewById(R.id.fl_map)).getChildAt(0).getContentDescription());

		click(s, R.id.rl_pingyou);
		ShopFansActivity fans = openNext(s);
		final android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) fans.findViewById(R.id.vp_boy);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the first pager page to be built and its grid to hold two fans;
				// tapping the first fan opens MyInfoActivity.
				return vp.getChildCount() > 0 && ((GridView) vp.getChildAt(0).findViewById(R.id.gv_show)).getCount() == 2;
			}
		});
		GridView gv = (GridView) vp.getChildAt(0).findViewById(R.id.gv_show);
		gv.performItemClick(gv.getAdapter().getView(0, null, gv), 0, 0);
		assertEquals(MyInfoActivity.class.getName(), shadowOf(fans).getNextStartedActivity().getComponent().getClassName());

		clickRow((ListView) s.findViewById(R.id.fslv_hopngbao), 0);
		// peek leaves the intent queued, so openNext can still start the promotion screen from it.
		Intent promo = shadowOf(s).peekNextStartedActivity();
		assertEquals(BigRoomHongBaoActivity.class.getName(), promo.getComponent().getClassName());
		assertEquals("202", promo.getStringExtra("shopid"));
		// The index extra is the position of the clicked row.
		assertEquals(0, promo.getIntExtra("index", -1));
		openNext(s);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return db().getHuodongListDao().idExists("402");
			}
		});
		// Only promotion 402 is cached locally; 401 must not be.
		assertFalse(db().getHuodongListDao().idExists("401"));
	}

	/**
	 * Runs without logging in. An empty keyword shows a toast, and after settling the list's first
	 * item is still not a FansList.
	 */
	@Test
	public void searchWithoutAKeywordSendsNothing() throws Exception {
		SearchFriendActivity s = open(SearchFriendActivity.class);
		click(s, R.id.tv_search);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		settle(200);
		assertFalse(((ListView) s.findViewById(R.id.lv_show)).getAdapter().getItem(0) instanceof FansList);
	}

	/**
	 * There is no loginNew here. Searching still works, but opening a result, pressing the
	 * profile's bottom button and following a shop each redirect to LoginActivity.
	 */
	@Test
	public void loggedOutMembersAreSentToLogIn() throws Exception {
		final SearchFriendActivity search = open(SearchFriendActivity.class);
		final ListView lv = (ListView) search.findViewById(R.id.lv_show);
		((EditText) search.findViewById(R.id.et_input)).setText("Amy");
		click(search, R.id.tv_search);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(0) instanceof FansList;
			}
		});
		clickRow(lv, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		int visits = server.visits.size(), follows = server.follows.size();
		FriendActivity f = profile("10002", "大明");
		click(f, R.id.ll_bottom);
		assertEquals(LoginActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());

		final ShopActivity s = open(ShopActivity.class, intent(ShopActivity.class, "shopid", "201"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "老街茶馆".equals(text(s, R.id.tv_name));
			}
		});
		assertFalse(s.findViewById(R.id.cb_guanzhu).isEnabled());
		click(s, R.id.iv_guanzhu);
		assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		settle(200);
		// Opening a profile while logged out records no visit, and the follow click adds no
		// follow.
		assertEquals(visits, server.visits.size());
		assertEquals(follows, server.follows.size());
	}

	/**
	 * The member is logged in, but chatOnline is never called, so sending the request fails: the
	 * screen stays open with a failure toast, and no 2100 packet reaches the server.
	 */
	@Test
	public void friendRequestWithoutTheChatClientStaysOpen() throws Exception {
		final String me = loginNew("13931000040").getMemberid();
		FriendActivity f = profile("10003", "Amy");
		click(f, R.id.ll_bottom);
		AddFriendActivity add = openNext(f);
		click(add, R.id.fl_right);
		assertEquals("添加失败，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		settle(200);
		assertNull(sent(me, 2100));
	}

	@Test
	public void answersAndRemovalsFromTheOtherSideKeepTheFriendshipInStep() throws Exception {
		final String me = loginNew("13931000041").getMemberid();
		chatOnline();
		final FriendActivity f = profile("10001", "小花");
		assertEquals("加为好友", text(f, R.id.tv_bottom));
		// An answer of 1 makes us friends even though no request was sent from this screen: the
		// bottom label switches, the fans row has isfriend 1 and the request row has state 2.
		udpFrom("10001", me, 2110, new JSONObject().fluentPut("answer", 1).fluentPut("nickname", "小花"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "发送信息".equals(text(f, R.id.tv_bottom));
			}
		});
		assertEquals(1, db().getFansListDao().queryForId(me + "10001" + "1").getIsfriend());
		assertEquals(2, db().getFriendRequestListDao().queryForId(me + "10001").getState());

		// A mode 2200 packet with an empty body removes both the fans row and the request row, and
		// the profile returns to the label it showed at the start.
		udpFrom("10001", me, 2200, new JSONObject());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "加为好友".equals(text(f, R.id.tv_bottom));
			}
		});
		assertNull(db().getFansListDao().queryForId(me + "10001" + "1"));
		assertNull(db().getFriendRequestListDao().queryForId(me + "10001"));

		// An answer of -1 records the request with state 3 and creates no fans row.
		udpFrom("10003", me, 2110, new JSONObject().fluentPut("answer", -1).fluentPut("nickname", "Amy"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				FriendRequestList r = db().getFriendRequestListDao().queryForId(me + "10003");
				return r != null && r.getState() == 3;
			}
		});
		assertNull(db().getFansListDao().queryForId(me + "10003" + "1"));
	}
}
