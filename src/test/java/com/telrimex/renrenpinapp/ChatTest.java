/*
 * Robolectric tests that drive the app's chat client against a stub server. Each test logs a
 * member in, starts the online service until the UDP client reports itself logged in, and uses a
 * Peer (a raw UDP socket registered as a second member) to send JSON packets to the app and read
 * what the app sends back. Results are checked in three places: chat rows read through
 * DataHelper's DAOs, the stub server's recorded lists, and the text visible in activity views. The
 * wait helpers hand conditions to waitFor so background threads can finish, and static client
 * state such as Define.unReadMessageCount and SocketOutputThread.sendMsgList is read and reset
 * directly.
 */
package com.telrimex.renrenpinapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrimex.renrenpinapp.activity.ChatActivity;
import com.telrimex.renrenpinapp.activity.MainActivity;
import com.telrimex.renrenpinapp.activity.MyChatDouDouActivity;
import com.telrimex.renrenpinapp.activity.ShopMapActivity;
import com.telrimex.renrenpinapp.chat.AckAnsert;
import com.telrimex.renrenpinapp.chat.AckQuest;
import com.telrimex.renrenpinapp.chat.OnlineService;
import com.telrimex.renrenpinapp.chat.SocketOutputThread;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.model.ReceiveModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Jobs 39-45: chat, and the chat client's send, ack and duplicate rules. */
public class ChatTest extends AppTestBase {

	/**
	 * A second member acting as the chat friend over a plain datagram socket connected to the stub
	 * server's UDP port; packets are JSON text encoded as UTF-8.
	 */
	private static class Peer {
		final String id;
		final DatagramSocket ds = new DatagramSocket();

		/**
		 * The constructor does not return until a mode 101 packet answers the mode 100 packet sent
		 * with an empty target, so a Peer built in a test has finished that exchange before the
		 * test goes on.
		 */
		Peer(String phone) throws Exception {
			id = register(phone, "pass1234").getString("memberid");
			ds.connect(new InetSocketAddress("udp-host.example", StubServer.UDP_PORT));
			// With a 10 ms timeout, a receive with nothing waiting throws SocketTimeoutException,
			// next() reports false and waitFor can try again instead of blocking.
			ds.setSoTimeout(10);
			send(100, "", null);
			next(101);
		}

		/**
		 * Each packet gets a fresh random msgid, this peer as sender and the time in whole
		 * seconds; the returned packet is what tests read the msgid from. The message text is
		 * replaced by the Base64 of its UTF-8 bytes inside the caller's own body object, so a body
		 * must not be reused expecting plain text.
		 */
		JSONObject send(int mode, String to, JSONObject body) throws Exception {
			// A body without a message field, such as an answer carrying only answer and
			// originalmsgid, is sent unchanged.
			if (body != null && body.getString("message") != null)
				body.put("message", Base64.getEncoder().encodeToString(body.getString("message").getBytes(StandardCharsets.UTF_8)));
			return raw(JSONObject.parseObject("{}").fluentPut("msgid", UUID.randomUUID().toString()).fluentPut("msgmode", mode)
					.fluentPut("frmid", id).fluentPut("toid", to).fluentPut("timestamp", System.currentTimeMillis() / 1000)
					.fluentPut("msgbody", body));
		}

		/**
		 * Sends the JSON exactly as given in one datagram; acks use it because they carry only
		 * msgid, msgmode and frmid.
		 */
		JSONObject raw(JSONObject p) throws Exception {
			byte[] b = p.toJSONString().getBytes(StandardCharsets.UTF_8);
			ds.send(new DatagramPacket(b, b.length));
			return p;
		}

		/**
		 * Reads datagrams until one of the wanted mode arrives and returns it. Packets of other
		 * modes are acked where needed but then dropped, so a later next() cannot see them.
		 */
		JSONObject next(final int mode) throws Exception {
			final JSONObject[] got = new JSONObject[1];
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// 65536 bytes covers the largest UDP payload, so a packet is never cut short
					// before parsing.
					DatagramPacket dp = new DatagramPacket(new byte[65536], 65536);
					try {
						ds.receive(dp);
					} catch (SocketTimeoutException e) {
						return false;
					}
					JSONObject p = JSON.parseObject(new String(dp.getData(), 0, dp.getLength(), StandardCharsets.UTF_8));
					// Every packet whose mode is a multiple of ten is answered with the same msgid
					// and mode plus one, e.g. 2000 gets 2001, including the packet that is
					// returned; this is the answer that lets the app move its sent row to state 1,
					// as the send tests wait for.
					if (p.getIntValue("msgmode") % 10 == 0)
						raw(JSONObject.parseObject("{}").fluentPut("msgid", p.get("msgid")).fluentPut("msgmode",
								p.getIntValue("msgmode") + 1).fluentPut("frmid", id));
					if (p.getIntValue("msgmode") == mode)
						got[0] = p;
					// False sends waitFor back for another receive; the first matching packet ends
					// the wait.
					return got[0] != null;
				}
			});
			return got[0];
		}
	}

	/**
	 * Builds a JSON object from alternating key and value arguments, e.g. body("msgtype", 0,
	 * "answer", 1) gives {"msgtype":0,"answer":1}; an odd count throws on the last key.
	 */
	private static JSONObject body(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/**
	 * Returns the first row whose field, read as a string, equals value, or null when none does;
	 * value must not be null.
	 */
	private static JSONObject find(List<JSONObject> rows, String key, String value) {
		for (JSONObject o : rows)
			if (value.equals(o.getString(key)))
				return o;
		return null;
	}

	/**
	 * Login must have queued a start of OnlineService with the RESET command; Robolectric only
	 * records started services, so the test builds and starts that service itself, then waits for
	 * UDPClientBase.isLogined before the member counts as connected.
	 */
	private static String connect(String phone) throws Exception {
		String id = loginNew(phone).getMemberid();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(OnlineService.RESET, start.getStringExtra(OnlineService.CMD));
		Robolectric.buildService(OnlineService.class, start).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UDPClientBase.isLogined;
			}
		});
		return id;
	}

	/**
	 * The friend passed in carries only an id and a nickname, which is all the chat screen gets
	 * from this helper.
	 */
	private static ChatActivity openChat(String friendId) {
		FansList f = new FansList();
		f.setFriendid(friendId);
		f.setNickname("小伙伴");
		return open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra(ChatActivity.TAG_FRIEND_INFO, f));
	}

	/**
	 * Local chat rows whose column equals value, read fresh from the database on each call.
	 */
	private static List<ChatModel> stored(String column, Object value) throws Exception {
		return DataHelper.getHelper(RuntimeEnvironment.getApplication()).getChatListDao().queryForEq(column, value);
	}

	/**
	 * Waits until the first row with that msgid has the given send state; the tests expect 1 after
	 * the peer's ack and 2 after a failed or missing one.
	 */
	private static void waitState(final String msgid, final int state) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return stored("msgid", msgid).get(0).getSendState() == state;
			}
		});
	}

	/**
	 * Depth-first walk appending the text of every visible TextView followed by "|"; a view that
	 * is not visible stops the walk into its children, so hidden rows and labels add nothing.
	 * Matching on text + "|" keeps a shorter text from matching the start of a longer one.
	 */
	private static String shown(View v) {
		String s = "";
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView)
			s = ((TextView) v).getText() + "|";
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += shown(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/**
	 * Waits for the app-wide unread count to equal n exactly, so a count that runs past n keeps
	 * waiting.
	 */
	private static void waitUnread(final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Define.unReadMessageCount == n;
			}
		});
	}

	private static void waitStored(final String msgid) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return stored("msgid", msgid).size() == 1;
			}
		});
	}

	/**
	 * Waits until the message list's visible text contains text, which callers end with "|".
	 */
	private static void waitShown(final ChatActivity chat, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(chat.findViewById(R.id.lv_message)).contains(text);
			}
		});
	}

	/**
	 * Searches only rows the ListView has laid out as children, and fails with everything visible
	 * in the message.
	 */
	private static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (shown(lv.getChildAt(i)).contains(text + "|"))
				return lv.getChildAt(i);
		throw new AssertionError(text + " not in " + shown(lv));
	}

	/**
	 * Switches MainActivity to its third tab and waits briefly so the message fragment has a view
	 * before its lv_show list is read.
	 */
	private static ListView messageList(MainActivity main) throws Exception {
		click(main, R.id.tv_main3);
		settle(100);
		return (ListView) main.getFragmentManager().findFragmentByTag("main_pinyou_message").getView().findViewById(R.id.lv_show);
	}

	/**
	 * Opens the chat's menu grid, checks it became visible and clicks the given position; the
	 * tests use 0 for the gallery, 2 for the map and 3 for the piece picker.
	 */
	private static void menu(ChatActivity chat, int item) throws Exception {
		click(chat, R.id.iv_menu);
		settle(250);
		GridView grid = (GridView) chat.findViewById(R.id.gv_menu);
		assertEquals(View.VISIBLE, grid.getVisibility());
		grid.performItemClick(null, item, item);
	}

	/**
	 * The opened activity must already be finishing; its result code and data are then handed to
	 * the chat as the result for the intent that started it, since Robolectric does not deliver it
	 * by itself.
	 */
	private static void returnTo(ChatActivity chat, Intent opened, android.app.Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(chat).receiveResult(opened, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	// Job 39
	@Test
	public void loginConnectsToTheChatServerAndGetsWhatWaited() throws Exception {
		// The app member is registered but not yet logged in when the friend sends, so the message
		// must be held and delivered after connect.
		String me = register("13910000039", "pass1234").getString("memberid");
		Peer friend = new Peer("13910001039");
		JSONObject sent = friend.send(2000, me, body("msgtype", 0, "message", "上线了吗"));
		assertEquals(me, connect("13910000039"));
		assertTrue(server.relay.online.containsKey(me));
		waitStored(sent.getString("msgid"));
		assertEquals("上线了吗", stored("msgid", sent.getString("msgid")).get(0).getMessage());
	}

	// Job 40
	@Test
	public void conversationsAndNoticesShowWithUnreadCounts() throws Exception {
		String me = connect("13910000040");
		Peer friend = new Peer("13910001040");
		friend.send(2000, me, body("msgtype", 0, "message", "你好"));
		waitUnread(1);
		friend.send(2000, me, body("msgtype", 0, "message", "在吗"));
		// A server push with mode 1000 lands under the notices row, so the three unread split as 2
		// on the friend's row and 1 on the notices row.
		server.relay.push(me, 1000, body("msgtype", 1, "message", "http://api.example:50580/news"));
		waitUnread(3);
		MainActivity main = open(MainActivity.class);
		ListView lv = messageList(main);
		View chatRow = row(lv, "在吗");
		// The friend's row is labelled first with its masked phone number and shows the latest
		// message.
		assertTrue(shown(chatRow).startsWith("139****1040|"));
		assertEquals("2", text(chatRow, R.id.tv_unread));
		assertEquals("1", text(row(lv, "系统消息"), R.id.tv_unread));
		// The badge beside the third tab holds the total of chat and notice unread counts.
		assertEquals("3", text((View) main.findViewById(R.id.tv_main3).getParent(), R.id.tv_unread));
	}

	// Job 41
	@Test
	public void openAChatFromTheListAndPullOlderMessages() throws Exception {
		String me = connect("13910000041");
		Peer friend = new Peer("13910001041");
		// Waiting for each count in turn keeps arrival order, so the messages are stored as 1 to
		// 4.
		for (int i = 1; i <= 4; i++) {
			friend.send(2000, me, body("msgtype", 0, "message", "第" + i + "条"));
			waitUnread(i);
		}
		MainActivity main = open(MainActivity.class);
		ListView lv = messageList(main);
		View chatRow = row(lv, "第4条");
		lv.performItemClick(chatRow, lv.getPositionForView(chatRow), 0);
		ChatActivity chat = openNext(main);
		settle(100);
		View messages = chat.findViewById(R.id.lv_message);
		// Opening the chat shows only the latest three messages, oldest first.
		assertTrue(shown(messages).matches(".*第2条\\|.*第3条\\|.*第4条\\|.*") && !shown(messages).contains("第1条"));
		assertEquals(0, Define.unReadMessageCount);
		// The conversation summary key is the two member ids followed by "1", the int 1 joining
		// the string as text.
		assertEquals(0, DataHelper.getHelper(chat).getChatLastListDao().queryForId(me + friend.id + 1).getUnReadNum());
		// a finger's pull, the list drawn between moves, then back down to the latest message
		messages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
		// Moves from y 60 to y 480 in 20-pixel steps, waiting 20 ms after each so the list can
		// redraw between moves.
		for (int y = 60; y < 500; y += 20) {
			messages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
			settle(20);
		}
		messages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500, 0));
		settle(200);
		// After the release the older first message is loaded above the second.
		assertTrue(shown(messages).matches(".*第1条\\|.*第2条\\|.*"));
		((ListView) messages).setSelection(4);
		settle(100);
		assertTrue(shown(messages).contains("第4条|"));
	}

	// Job 42
	@Test
	public void sendTextReachesTheFriendAndIsMarkedSent() throws Exception {
		String me = connect("13910000042");
		Peer friend = new Peer("13910001042");
		ChatActivity chat = openChat(friend.id);
		// An empty input is refused with a toast and nothing is sent.
		click(chat, R.id.tv_send);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.et_input)).setText("晚上一起吃饭");
		click(chat, R.id.tv_send);
		// next() acks the message as it returns it, which the state 1 wait below relies on.
		JSONObject got = friend.next(2000);
		assertEquals("晚上一起吃饭", text(got));
		assertEquals(me, got.getString("frmid"));
		waitState(got.getString("msgid"), 1);
		assertEquals(1, stored("friendMemberId", friend.id).size());
		// The server also recorded the relayed message under its msgid with this member as sender.
		assertEquals(me, find(server.chats, "msgid", got.getString("msgid")).getString("frmid"));
		assertTrue(shown(chat.findViewById(R.id.lv_message)).contains("晚上一起吃饭|"));
	}

	// Job 43
	@Test
	public void sendAPhotoFromTheGalleryUploadsItAndTellsTheFriend() throws Exception {
		String me = connect("13910000043");
		Peer friend = new Peer("13910001043");
		ChatActivity chat = openChat(friend.id);
		menu(chat, 0);
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals("image/*", gallery.getType());
		// The picked file does not exist yet, so the first result is refused with a toast and
		// stores no row.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		shadowOf(chat).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals("图片不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored("friendMemberId", friend.id).size());
		// A real 40x30 JPEG now sits at the same path, so the same result is accepted.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		shadowOf(chat).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		JSONObject got = friend.next(2000);
		JSONObject photo = got.getJSONObject("msgbody");
		assertEquals(2, photo.getIntValue("msgtype"));
		ChatModel mine = stored("msgid", got.getString("msgid")).get(0);
		// The file the stored row points to must equal the bytes the server saved under the
		// streamfile name the friend received.
		assertArrayEquals(Files.readAllBytes(new File(mine.getFilepath()).toPath()), server.files.get(photo.getString("streamfile")));
		waitState(got.getString("msgid"), 1);
		// The conversation summary shows a placeholder text for a photo, not a file name.
		assertEquals("[图片]", DataHelper.getHelper(chat).getChatLastListDao().queryForId(me + friend.id + 1).getBody());
	}

	// Job 44
	@Test
	public void sendMyLocationFromTheMap() throws Exception {
		connect("13910000044");
		Peer friend = new Peer("13910001044");
		ChatActivity chat = openChat(friend.id);
		menu(chat, 2);
		Intent toMap = shadowOf(chat).getNextStartedActivityForResult().intent;
		Application app = RuntimeEnvironment.getApplication();
		// Permission, last GPS fix and the geocoder's answer are all set before the map opens, so
		// it can resolve the address without waiting for a new fix.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.78);
		fix.setLongitude(119.95);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "常州市钟楼区延陵西路");
		address.setLocality("常州市");
		shadowOf(((RenrenpinApplication) app).mLocationClient.geocoder).setFromLocation(Arrays.asList(address));
		final ShopMapActivity map = open(ShopMapActivity.class, toMap);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "常州市钟楼区延陵西路".equals(text(map, R.id.tv_address));
			}
		});
		// Confirming on the map finishes it with the location as its result.
		click(map, R.id.fl_right);
		returnTo(chat, toMap, map);
		JSONObject got = friend.next(2000).getJSONObject("msgbody");
		assertEquals(5, got.getIntValue("msgtype"));
		assertEquals("常州市钟楼区延陵西路", got.getString("location"));
		assertEquals(31.78, got.getDoubleValue("lat"), 1e-6);
		assertEquals(119.95, got.getDoubleValue("lng"), 1e-6);
		// The chat row shows its two labels followed by the resolved address.
		assertTrue(shown(chat.findViewById(R.id.lv_message)).contains("我在这里|我的位置|常州市钟楼区延陵西路|"));
	}

	// Job 45
	@Test
	public void giveAPieceChosenInThePickerAndSeeItAccepted() throws Exception {
		String me = connect("13910000045");
		Peer friend = new Peer("13910001045");
		// A piece owned by me with status "0" on the server, which the picker then lists as its
		// only row.
		server.pieces.add(body("pieceid", "9451", "objectid", "301", "memberid", me, "status", "0", "createtime", "1"));
		ChatActivity chat = openChat(friend.id);
		menu(chat, 3);
		Intent toPicker = shadowOf(chat).getNextStartedActivityForResult().intent;
		final MyChatDouDouActivity picker = open(MyChatDouDouActivity.class, toPicker);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The ListView wraps its adapter in a HeaderViewListAdapter, so the wrapped
				// adapter's count excludes header and footer rows.
				return ((HeaderViewListAdapter) ((ListView) picker.findViewById(R.id.lv_show)).getAdapter()).getWrappedAdapter()
						.getCount() == 1;
			}
		});
		click(picker, R.id.fl_right);
		returnTo(chat, toPicker, picker);
		JSONObject got = friend.next(2500);
		assertEquals("9451", got.getJSONObject("msgbody").getString("pieceid"));
		// The object name comes from the server's own record for objectid 301; the test never sets
		// it.
		assertEquals("双人下午茶", got.getJSONObject("msgbody").getString("objectname"));
		final String id = got.getString("msgid");
		waitState(id, 1);
		// The friend's reply points back at the ask through originalmsgid and carries answer 1;
		// the chat shows it and stores the answer on the original row.
		friend.send(2510, me, body("msgtype", -1, "answer", 1, "originalmsgid", id));
		waitShown(chat, "对方接受了您的申请|");
		assertEquals(1, stored("msgid", id).get(0).getAnswer());
	}

	@Test
	public void acceptingAFriendsAskMovesMyPieceToThem() throws Exception {
		String me = connect("13910000145");
		Peer friend = new Peer("13910001145");
		server.pieces.add(body("pieceid", "9452", "objectid", "302", "memberid", me, "status", "0", "createtime", "1"));
		// The ask for my piece arrives before the chat opens, so the accept control is shown from
		// the stored row.
		JSONObject ask = friend.send(2600, me, body("msgtype", -1, "pieceid", "9452", "objectname", "龙井一壶", "shopname", "老街茶馆"));
		waitStored(ask.getString("msgid"));
		ChatActivity chat = openChat(friend.id);
		settle(100);
		click(chat, R.id.tv_kiss_jieshou);
		JSONObject answer = friend.next(2610).getJSONObject("msgbody");
		assertEquals(1, answer.getIntValue("answer"));
		assertEquals(ask.getString("msgid"), answer.getString("originalmsgid"));
		// Accepting moves the piece's owner on the server to the friend who asked.
		assertEquals(friend.id, find(server.pieces, "pieceid", "9452").getString("memberid"));
		waitShown(chat, "您接受了对方的申请|");
		assertEquals(1, stored("msgid", ask.getString("msgid")).get(0).getAnswer());
	}

	@Test
	public void anUnackedMessageIsResentThenFailsEightSecondsAfterItsFirstCopy() throws Exception {
		connect("13910000090");
		ChatModel m = new ChatModel();
		m.setMsgid(UUID.randomUUID().toString());
		m.setMsgmode(2000);
		m.setMyMemberId("");
		m.setFriendMemberId("10001");
		m.setMessage("没有回执");
		m.setFromtype(1);
		DataHelper.getHelper(RuntimeEnvironment.getApplication()).getChatListDao().create(m);
		// Backdating lastSend by six seconds leaves about two seconds before the eight-second
		// limit in the test name, and no peer ever answers for member 10001.
		m.setLastSend(System.currentTimeMillis() / 1000 - 6);
		UDPClientBase.getInstance(RuntimeEnvironment.getApplication()).addMsgToSendList(m);
		waitState(m.getMsgid(), 2);
		// By the time it fails the message has gone out at least three times, and a failed message
		// is no longer queued.
		assertTrue(m.getSendCount() >= 3);
		assertFalse(SocketOutputThread.sendMsgList.contains(m));
	}

	@Test
	public void aRepeatedIncomingMessageIsStoredAndCountedOnce() throws Exception {
		// Only logged in, not connected: doWork is called directly, so no service or socket is
		// needed.
		String me = loginNew("13910000091").getMemberid();
		ReceiveModel in = JSON.parseObject(body("msgid", UUID.randomUUID().toString(), "msgmode", 2000, "frmid", "10002",
				"toid", me, "timestamp", 1, "msgbody", body("msgtype", 0, "message", "重复的")).toJSONString(), ReceiveModel.class);
		AckQuest quest = new AckQuest(RuntimeEnvironment.getApplication());
		// The same packet handled twice must not add a second row or a second unread.
		quest.doWork(in);
		quest.doWork(in);
		assertEquals(1, stored("msgid", in.getMsgid()).size());
		assertEquals(1, Define.unReadMessageCount);
		assertEquals(1, DataHelper.getHelper(RuntimeEnvironment.getApplication()).getChatLastListDao()
				.queryForId(me + "10002" + 1).getUnReadNum());
	}

	@Test
	public void aFailedAckFailsItsMessageAndLogsOut() throws Exception {
		loginNew("13910000092");
		// A fresh list holds only this test's message, so emptiness afterwards shows the failed
		// ack cleared it.
		SocketOutputThread.sendMsgList = new CopyOnWriteArrayList<ChatModel>();
		ChatModel pending = new ChatModel();
		pending.setMsgid(UUID.randomUUID().toString());
		pending.setMsgmode(2000);
		DataHelper.getHelper(RuntimeEnvironment.getApplication()).getChatListDao().create(pending);
		SocketOutputThread.sendMsgList.add(pending);
		// An ack of mode 2001 with success 0 fails the matching row (state 2) and ends the login.
		new AckAnsert(RuntimeEnvironment.getApplication()).doWork(JSON.parseObject(body("msgid", pending.getMsgid(),
				"msgmode", 2001, "msgbody", body("success", 0)).toJSONString(), ReceiveModel.class));
		settle(50);
		assertEquals(2, stored("msgid", pending.getMsgid()).get(0).getSendState());
		assertFalse(Define.isLogined);
		assertTrue(SocketOutputThread.sendMsgList.isEmpty());
	}
}
