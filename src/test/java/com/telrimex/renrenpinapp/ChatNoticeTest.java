/*
 * Drives chat and notice features end to end against StubServer over both HTTP and UDP. Before
 * each test, member 13800000001 is given a known password, a UDP socket for friend 10002 announces
 * itself to the server, the member logs in, and the OnlineService started at login is run until
 * UDPClientBase reports it is online. Tests play the friend through plain DatagramSockets: send
 * builds packets, say and answer wrap text and replies, and await reads packets until the wanted
 * mode arrives, acknowledging the ones that need it. Results are checked in views, in the local
 * database through DataHelper, in notifications and in Define's unread count.
 */
package com.telrimex.renrenpinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrimex.renrenpinapp.activity.ChatActivity;
import com.telrimex.renrenpinapp.activity.ChatHuodongActivity;
import com.telrimex.renrenpinapp.activity.CheckCodeActivity;
import com.telrimex.renrenpinapp.activity.MyChatDouDouActivity;
import com.telrimex.renrenpinapp.activity.VideoSurfaceActivity;
import com.telrimex.renrenpinapp.activity.WebActivity;
import com.telrimex.renrenpinapp.chat.OnlineService;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.model.ChatLastModel;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.model.HuoDongList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Jobs 46-51: kisses and hugs, pieces and treats in chat, single messages, receiving, notices. */
public class ChatNoticeTest extends AppTestBase {
	/**
	 * Every socket made by peer, so closePeers can close them all after each test.
	 */
	private final List<DatagramSocket> peers = new ArrayList<DatagramSocket>();
	/**
	 * Socket acting as member 10002, the friend most tests chat with.
	 */
	private DatagramSocket friend;
	/**
	 * Member id of the logged-in user; packets to the app use it as toid, and unread keys start
	 * with it.
	 */
	private String me;

	@Before
	public void chatAsXiaoHua() throws Exception {
		// Cleared here as well, because resetApp only clears statics declared as ArrayList.
		ChatActivity.chatMessageListner.clear();
		// Entries queued for an earlier test are dropped so they do not carry over into this one.
		server.relay.pending.clear();
		// The server record gets the enciphered "pass1234" so that the login below matches it.
		memberByPhone("13800000001").put("password", cipher("pass1234"));
		// The friend's socket announces itself before the member logs in.
		friend = peer("10002");
		me = login("13800000001", "pass1234").getMemberid();
		// Login queued a start of OnlineService; Robolectric does not run it, so the test builds
		// the service from that queued intent.
		Intent cmd = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Callable<Boolean> online = new Callable<Boolean>() {
			public Boolean call() {
				return UDPClientBase.isLogined;
			}
		};
		// Online is awaited after create and again after startCommand, so the test only proceeds
		// once the service's start has left the client logged in.
		ServiceController<OnlineService> service = Robolectric.buildService(OnlineService.class, cmd).create();
		waitFor(online);
		service.startCommand(0, 1);
		waitFor(online);
	}

	@After
	public void closePeers() {
		for (DatagramSocket s : peers) {
			s.close();
		}
	}

	private DatagramSocket peer(String id) throws Exception {
		// Binds an ephemeral local port; connect fixes the remote end, so the socket only
		// exchanges packets with the server's UDP port.
		DatagramSocket s = new DatagramSocket();
		s.connect(new InetSocketAddress("udp-host.example", StubServer.UDP_PORT));
		// A 20 ms timeout makes receive in await give up quickly, so waitFor keeps pumping the
		// looper.
		s.setSoTimeout(20);
		peers.add(s);
		// Mode 100 with an empty toid and no body announces this id to the server.
		send(s, id, "", 100, null);
		return s;
	}

	private static String send(DatagramSocket s, String from, String to, int mode, JSONObject body) throws Exception {
		// A random msgid is returned so tests can compare it with originalmsgid in replies.
		String id = UUID.randomUUID().toString();
		byte[] b = new JSONObject().fluentPut("msgid", id).fluentPut("msgmode", mode).fluentPut("frmid", from)
				.fluentPut("toid", to).fluentPut("timestamp", System.currentTimeMillis() / 1000).fluentPut("msgbody", body)
				.toJSONString().getBytes(StandardCharsets.UTF_8);
		s.send(new DatagramPacket(b, b.length));
		return id;
	}

	private String say(DatagramSocket s, String from, String text) throws Exception {
		// Mode 2000, msgtype 0, with the text as Base64 of UTF-8, the same encoding that
		// text(JSONObject) decodes.
		return send(s, from, me, 2000, new JSONObject().fluentPut("msgtype", 0).fluentPut("friendid", from)
				.fluentPut("message", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))));
	}

	private void answer(JSONObject ask, int answer) throws Exception {
		// The reply's mode is the ask's mode plus 10, so an ask of 2300 is answered with 2310,
		// carrying the answer value and the ask's msgid as originalmsgid.
		send(friend, "10002", me, ask.getIntValue("msgmode") + 10, new JSONObject().fluentPut("msgtype", -1)
				.fluentPut("friendid", "10002").fluentPut("answer", answer).fluentPut("originalmsgid", ask.getString("msgid")));
	}

	private static JSONObject await(final DatagramSocket s, final int mode) throws Exception {
		// A one-element array lets the anonymous Callable hand its result out.
		final JSONObject[] got = new JSONObject[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// 65536 bytes hold any UDP payload, so no datagram is cut short.
				DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
				try {
					s.receive(p);
				} catch (SocketTimeoutException e) {
					return false;
				}
				JSONObject o = JSON.parseObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
				int m = o.getIntValue("msgmode");
				// Every mode divisible by 10 is acknowledged with mode m + 1, the same msgid and
				// frmid set to the packet's toid, so 2000 gets 2001. Packets that are themselves
				// acks get no reply.
				if (m % 10 == 0) {
					byte[] ack = new JSONObject().fluentPut("msgid", o.getString("msgid")).fluentPut("msgmode", m + 1)
							.fluentPut("frmid", o.getString("toid")).toJSONString().getBytes(StandardCharsets.UTF_8);
					s.send(new DatagramPacket(ack, ack.length));
				}
				// Any other mode is dropped once acknowledged, and each call reads at most one
				// packet.
				if (m == mode) {
					got[0] = o;
				}
				return got[0] != null;
			}
		});
		return got[0];
	}

	private static ChatActivity openChat(FansList f) {
		Context app = RuntimeEnvironment.getApplication();
		// Friend info travels in the intent under TAG_FRIEND_INFO.
		return open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra(ChatActivity.TAG_FRIEND_INFO, f));
	}

	private static ChatActivity openChatWithDaMing() {
		FansList f = new FansList();
		f.setFriendid("10002");
		f.setNickname("大明");
		// The friend is marked with isfriend 1.
		f.setIsfriend(1);
		return openChat(f);
	}

	private static void menu(ChatActivity chat, int position) {
		GridView gv = (GridView) chat.findViewById(R.id.gv_menu);
		// performItemClick returns true only when an item-click listener ran; the position is also
		// passed as the row id.
		assertTrue(gv.performItemClick(null, position, position));
	}

	private static TextView shown(View v, String text) {
		// Depth-first search for the first shown TextView whose text matches exactly; isShown is
		// false if the view or any ancestor is not visible.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		// The loop guard ends at once for views that are not ViewGroups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = shown(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static TextView waitShown(final Activity a, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(a.getWindow().getDecorView(), text) != null;
			}
		});
		// Searched again after the wait so the matching view itself can be returned.
		return shown(a.getWindow().getDecorView(), text);
	}

	private static void pickFirst(ChatActivity chat, String name) throws Exception {
		final ShadowActivity s = shadowOf(chat);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Holds once the chat screen has called startActivityForResult.
				return s.peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult asked = s.getNextStartedActivityForResult();
		MyChatDouDouActivity picker = open(MyChatDouDouActivity.class, asked.intent);
		waitShown(picker, name);
		// the load-more footer row is no choice
		ListView rows = (ListView) picker.findViewById(R.id.lv_show);
		rows.performItemClick(null, rows.getCount() - 1, 0);
		// fl_right confirms the choice, and the picker must finish straight away.
		click(picker, R.id.fl_right);
		assertTrue(picker.isFinishing());
		// The picker's result code and intent go back to the chat screen as the reply to the
		// intent it sent.
		s.receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void press(int button) {
		// Only the latest dialog is used; idle runs any work the click posted to the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<ChatModel> chats() throws Exception {
		// Every stored chat row, in the order the DAO returns them.
		return DataHelper.getHelper(RuntimeEnvironment.getApplication()).getChatListDao().queryForAll();
	}

	private static int unread(String uid) throws Exception {
		ChatLastModel m = DataHelper.getHelper(RuntimeEnvironment.getApplication()).getChatLastListDao().queryForId(uid);
		// Gives -1 when no row exists, so a missing row is told apart from one with zero unread.
		return m == null ? -1 : m.getUnReadNum();
	}

	private static List<Notification> notifications() {
		Context app = RuntimeEnvironment.getApplication();
		// Only notifications currently posted; cancelled ones no longer appear.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Callable<Boolean> notified(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (Notification n : notifications()) {
					// String.valueOf turns a missing text into "null" instead of throwing.
					if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
						return true;
					}
				}
				return false;
			}
		};
	}

	private static void play(Intent clip, int raw) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(VideoSurfaceActivity.class.getName(), clip.getComponent().getClassName());
		// Clears media info and player state from an earlier play call.
		ShadowMediaPlayer.resetStaticState();
		// Registers the raw clip as lasting 300 ms with no preparation delay, so playback ends
		// soon enough for waitFinish.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName()
				+ "/" + raw)), new ShadowMediaPlayer.MediaInfo(300, 0));
		final VideoSurfaceActivity video = open(VideoSurfaceActivity.class, clip);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(video.findViewById(R.id.surface)))
				.getFakeSurfaceHolder();
		// The fake holder never fires its callbacks, so surface creation is fired by hand.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// leaving and coming back destroys and recreates the surface
		Field player = VideoSurfaceActivity.class.getDeclaredField("player");
		player.setAccessible(true);
		MediaPlayer first = (MediaPlayer) player.get(video);
		video.surfaceDestroyed(holder);
		video.surfaceCreated(holder);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// Recreating the surface must not close the screen.
		assertFalse(video.isFinishing());
		waitFinish(video);
	}

	private void push(int mode, int msgtype, String message) {
		// The relay sends the member a packet of this mode whose body holds msgtype and message.
		server.relay.push(me, mode, new JSONObject().fluentPut("msgtype", msgtype).fluentPut("message", message));
	}

	private static ChatHuodongActivity notices(int index) {
		// TAG_INDEX chooses which notice list is shown; the tests use 1 and 3.
		return open(ChatHuodongActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatHuodongActivity.class)
				.putExtra(ChatHuodongActivity.TAG_INDEX, index));
	}

	private static Intent nextStarted(Activity a) throws Exception {
		// Waits for the start, then takes the intent off the queue.
		waitStarted(a);
		return shadowOf(a).getNextStartedActivity();
	}

	// Job 46
	@Test
	public void askAKissAnswerAHugAndSeeTheClips() throws Exception {
		// Menu item 5 must send a mode 2300 ask; answering 1 stores answer 1 in the first chat row
		// and starts the clip with PLAY_INDEX 1.
		ChatActivity chat = openChatWithDaMing();
		menu(chat, 5);
		answer(await(friend, 2300), 1);
		waitShown(chat, "对方接受了您的申请");
		assertEquals(1, chats().get(0).getAnswer());
		Intent kissClip = nextStarted(chat);
		assertEquals(1, kissClip.getIntExtra(VideoSurfaceActivity.PLAY_INDEX, -1));

		// The friend now sends a mode 2400 ask; accepting it must send a mode 2410 reply that
		// references this msgid.
		String hug = send(friend, "10002", me, 2400, new JSONObject().fluentPut("msgtype", -1).fluentPut("friendid", "10002"));
		waitShown(chat, "接受").performClick();
		JSONObject reply = await(friend, 2410).getJSONObject("msgbody");
		assertEquals(1, reply.getIntValue("answer"));
		assertEquals(hug, reply.getString("originalmsgid"));
		waitShown(chat, "您接受了对方的申请");
		Intent hugClip = nextStarted(chat);
		assertEquals(0, hugClip.getIntExtra(VideoSurfaceActivity.PLAY_INDEX, -1));
		// Both clips are played only at the end; each play resets the media player state first.
		play(kissClip, R.raw.music_xt);
		play(hugClip, R.raw.music_gc);
	}

	// Job 47
	@Test
	public void offerAPieceAfterARefusedHug() throws Exception {
		ChatActivity chat = openChatWithDaMing();
		menu(chat, 6);
		// A refusal (-1) must start no clip.
		answer(await(friend, 2400), -1);
		waitShown(chat, "对方拒绝了您的申请");
		assertNull(shadowOf(chat).peekNextStartedActivity());
		waitShown(chat, "赠送碎片").performClick();
		// The piece is sent as mode 2500 and stored as the second chat row, after the refusal row.
		pickFirst(chat, "电影票两张");
		JSONObject gift = await(friend, 2500).getJSONObject("msgbody");
		assertEquals("501", gift.getString("pieceid"));
		assertEquals("湖塘影城", gift.getString("shopname"));
		waitShown(chat, "电影票两张");
		assertEquals("501", chats().get(1).getPieceid());
	}

	// Job 48
	@Test
	public void myTreatInvitation() throws Exception {
		ChatActivity chat = openChatWithDaMing();
		menu(chat, 7);
		pickFirst(chat, "太湖鲜面馆·招牌面");
		waitShown(chat, "我请客,太湖鲜面馆");
		assertEquals("太湖鲜面馆", await(friend, 2700).getJSONObject("msgbody").getString("shopname"));
		// The server also records the message, so its last chat entry has mode 2700.
		assertEquals(2700, server.chats.get(server.chats.size() - 1).getIntValue("msgmode"));
	}

	// Job 49
	@Test
	public void deleteCopyAndResendSingleMessages() throws Exception {
		final ChatActivity chat = openChatWithDaMing();
		((TextView) chat.findViewById(R.id.et_input)).setText("复制我");
		// Sending must reach the friend as a mode 2000 packet whose decoded text matches.
		click(chat, R.id.tv_send);
		assertEquals("复制我", text(await(friend, 2000)));
		assertTrue(waitShown(chat, "复制我").performLongClick());
		// Neutral copies the message to the clipboard; positive on a second long click deletes it
		// from both the view and the database.
		press(AlertDialog.BUTTON_NEUTRAL);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制我", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(shown(chat.getWindow().getDecorView(), "复制我").performLongClick());
		press(AlertDialog.BUTTON_POSITIVE);
		assertNull(shown(chat.getWindow().getDecorView(), "复制我"));
		assertTrue(chats().isEmpty());

		// With the UDP client stopped the send fails, which the wait below sees as sendState 2.
		UDPClientBase.getInstance(chat).stop();
		((TextView) chat.findViewById(R.id.et_input)).setText("重发我");
		click(chat, R.id.tv_send);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return chats().get(0).getSendState() == 2;
			}
		});
		final String failed = chats().get(0).getMsgid();
		waitShown(chat, "重发我").performClick();
		// Confirming the resend delivers the text, and the failed row is replaced by one row with
		// sendState 1 and a new msgid.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("重发我", text(await(friend, 2000)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<ChatModel> l = chats();
				return l.size() == 1 && l.get(0).getSendState() == 1 && !failed.equals(l.get(0).getMsgid());
			}
		});
	}

	// Job 50
	@Test
	public void receivedMessagesAreStoredNotifiedAndCountedAsUnread() throws Exception {
		// Two messages arrive while no chat is open; waiting for the second one's notification
		// means both were handled.
		say(friend, "10002", "你好");
		say(friend, "10002", "在吗");
		waitFor(notified("在吗"));
		assertEquals(2, unread(me + "100021"));
		assertEquals(2, Define.unReadMessageCount);
		List<ChatModel> got = chats();
		assertEquals(2, got.size());
		assertEquals("10002", got.get(0).getFriendMemberId());
		// Received messages are stored with fromtype 2.
		assertEquals(2, got.get(0).getFromtype());
		assertEquals("大明", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		// The sender is saved in the fans list under the same key as the unread row, with its
		// nickname.
		FansList sender = DataHelper.getHelper(RuntimeEnvironment.getApplication()).getFansListDao()
				.queryForId(me + "100021");
		assertEquals("大明", sender.getNickname());

		ChatActivity chat = openChat(sender);
		waitShown(chat, "你好");
		waitShown(chat, "在吗");
		// Opening the chat clears this unread count, the global count and the notifications.
		assertEquals(0, unread(me + "100021"));
		assertEquals(0, Define.unReadMessageCount);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void aMessageInTheOpenChatIsNotCountedOneFromElsewhereIs() throws Exception {
		DatagramSocket amy = peer("10003");
		ChatActivity chat = openChatWithDaMing();
		say(friend, "10002", "看得到");
		waitShown(chat, "看得到");
		say(amy, "10003", "我是Amy");
		waitFor(notified("我是Amy"));
		// The open chat's messages add nothing to the unread counts, while the other peer's
		// message adds one and posts the only notification.
		assertEquals(0, unread(me + "100021"));
		assertEquals(1, unread(me + "100031"));
		assertEquals(1, Define.unReadMessageCount);
		assertEquals(1, notifications().size());
		assertEquals("Amy", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	// Job 51
	@Test
	public void readShopNoticesAndSystemMessages() throws Exception {
		String url = "http://shop.example:50580/tea.html";
		// A mode 3000 push with msgtype 1 carries the URL, and a mode 1000 push with msgtype 10
		// carries text; they count under me + "2" and me + "5".
		push(3000, 1, url);
		push(1000, 10, "送你一个兑换码");
		waitFor(notified("系统发了一个通知"));
		assertEquals(1, unread(me + "2"));
		assertEquals(1, unread(me + "5"));
		assertEquals(2, Define.unReadMessageCount);

		// List 1 shows the URL notice; opening it clears only that count, leaving 1.
		ChatHuodongActivity shop = notices(1);
		waitShown(shop, url);
		assertEquals(0, unread(me + "2"));
		assertEquals(1, Define.unReadMessageCount);
		ListView rows = (ListView) shop.findViewById(R.id.lv_show);
		// Tapping a row opens WebActivity with the URL under URL_VAUE.
		rows.performItemClick(null, 0, 0);
		Intent web = shadowOf(shop).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra(WebActivity.URL_VAUE));
		// the load-more footer row
		assertEquals(1, rows.getFooterViewsCount());
		rows.performItemClick(null, rows.getCount() - 1, 0);
		assertNull(shadowOf(shop).getNextStartedActivity());

		// List 3 shows the system message but not the URL; opening it brings the global count to
		// 0, and tapping the row opens CheckCodeActivity.
		ChatHuodongActivity system = notices(3);
		waitShown(system, "送你一个兑换码");
		assertNull(shown(system.getWindow().getDecorView(), url));
		assertEquals(0, Define.unReadMessageCount);
		((ListView) system.findViewById(R.id.lv_show)).performItemClick(null, 0, 0);
		assertEquals(CheckCodeActivity.class.getName(), shadowOf(system).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noticesShowTheNewestTenFirstAndOlderOnesOnLoad() throws Exception {
		push(1000, 0, "最早的通知");
		waitFor(notified("系统发了一个通知"));
		// The sleep makes the first notice more than a second older than the ten that follow.
		Thread.sleep(1100);
		for (int i = 1; i <= 10; i++) {
			push(1000, 0, "通知" + i);
		}
		// All eleven must be stored before the list is opened.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return DataHelper.getHelper(RuntimeEnvironment.getApplication()).getChatHuoDongListDao().countOf() == 11;
			}
		});
		ChatHuodongActivity system = notices(3);
		ListView lv = (ListView) system.findViewById(R.id.lv_show);
		// The first page holds ten rows, not counting the footer, and the oldest notice is not
		// among them.
		assertEquals(10, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		for (int i = 0; i < 10; i++) {
			assertNotEquals("最早的通知", ((HuoDongList) lv.getItemAtPosition(i)).getMessage());
		}
		// onLoad is called directly to append the older notices, which puts the oldest at position
		// 10.
		system.onLoad();
		assertEquals("最早的通知", ((HuoDongList) lv.getItemAtPosition(10)).getMessage());
	}
}
