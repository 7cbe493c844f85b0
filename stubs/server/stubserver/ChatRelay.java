package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UDP 聊天转发替身（端口 50510）：应答心跳（100→101、0→1），给发送者回执（模式+1、同一 msgid），
 * 把消息转发到接收者最后出现的地址，未收到接收者回执就每 2 秒重发，离线时暂存到它下次心跳。
 * 2110（同意加好友）与 2200（删除好友）同时改服务端的好友关系。
 */
public class ChatRelay {
	/** 会员 -> 最后一个包的来源地址 */
	public final Map<String, SocketAddress> online = new ConcurrentHashMap<String, SocketAddress>();
	/** 等待接收者回执的转发：to, msgid, packet, sent */
	public final List<JSONObject> pending = new CopyOnWriteArrayList<JSONObject>();
	private final Map<String, Long> heard = new ConcurrentHashMap<String, Long>();
	private final Set<String> seen = new HashSet<String>();
	private final StubServer s;
	private final DatagramSocket ds;
	private volatile boolean run = true;

	ChatRelay(StubServer s) throws IOException {
		this.s = s;
		ds = new DatagramSocket(null);
		ds.setReuseAddress(true);
		ds.bind(new InetSocketAddress(StubServer.UDP_PORT));
		thread("stub-udp-in", new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[65536];
				while (run) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						ds.receive(p);
						handle(JSON.parseObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)),
								p.getSocketAddress());
					} catch (Exception e) {
						if (run)
							e.printStackTrace();
					}
				}
			}
		});
		thread("stub-udp-resend", new Runnable() {
			@Override
			public void run() {
				while (run) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					for (JSONObject p : pending)
						if (System.currentTimeMillis() - p.getLongValue("sent") >= 2000)
							deliver(p);
				}
			}
		});
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	void close() {
		run = false;
		ds.close();
	}

	/** 会员登出：不再往旧地址发 */
	void offline(String mid) {
		online.remove(mid.toUpperCase());
	}

	private void handle(JSONObject pk, SocketAddress from) {
		String frm = StubServer.s(pk, "frmid").toUpperCase(), id = StubServer.s(pk, "msgid");
		int mode = pk.getIntValue("msgmode");
		if (frm.isEmpty())
			return;
		synchronized (s) {
			online.put(frm, from);
			heard.put(frm, System.currentTimeMillis());
			if (mode == 100 || mode == 0) {
				send(from, packet(id, mode + 1, frm, StubServer.res(1, "成功")));
				for (JSONObject p : StubServer.all(pending, "to", frm))
					deliver(p);
				return;
			}
			if (mode % 10 == 1) {
				pending.removeAll(StubServer.all(pending, "to", frm, "msgid", id));
				return;
			}
			if (mode % 10 != 0)
				return;
			String to = StubServer.s(pk, "toid").toUpperCase();
			JSONObject body = pk.getJSONObject("msgbody"), ack = StubServer.res(1, "成功");
			if (mode == 2110 && body != null && body.getIntValue("answer") == 1) {
				befriend(frm, to);
				befriend(to, frm);
				JSONObject u = s.member(to);
				for (String k : "nickname sex biglogo cityname remark birthday firstletter".split(" "))
					ack.put(k, u == null ? null : u.get(k));
				ack.put("friendid", to);
			} else if (mode == 2200) {
				s.friends.remove(s.friend(frm, to));
				s.friends.remove(s.friend(to, frm));
				ack.put("friendid", to);
			}
			send(from, packet(id, mode + 1, frm, ack));
			if (!seen.add(frm + "/" + id) || to.isEmpty())
				return;
			s.chats.add(pk);
			JSONObject fw = packet(id, mode, to, body);
			fw.put("frmid", frm);
			fw.put("timestamp", pk.getLongValue("timestamp"));
			queue(to, fw);
		}
	}

	private void befriend(String a, String b) {
		if (s.friend(a, b) == null && s.member(a) != null)
			s.friends.add(StubServer.obj("memberid", s.member(a).getString("memberid"), "friendid", b, "displayname",
					"", "isopenbrowse", 1, "createtime", StubServer.ts()));
	}

	/** 服务端主动推送（如 1000 系统通知、3000 门店通知）；body.message 为明文，这里转成 Base64 */
	public void push(String to, int msgmode, JSONObject body) {
		JSONObject b = StubServer.copy(body);
		if (b.getString("message") != null)
			b.put("message", Base64.getEncoder().encodeToString(b.getString("message").getBytes(
					StandardCharsets.UTF_8)));
		synchronized (s) {
			queue(to.toUpperCase(), packet(UUID.randomUUID().toString(), msgmode, to.toUpperCase(), b));
		}
	}

	private void queue(String to, JSONObject fw) {
		JSONObject p = StubServer.obj("to", to, "msgid", fw.getString("msgid"), "packet", fw.toJSONString(), "sent", 0);
		pending.add(p);
		deliver(p);
	}

	/** 接收者 90 秒内来过包才发，否则等它下次心跳 */
	private void deliver(JSONObject p) {
		SocketAddress a = online.get(p.getString("to"));
		Long t = heard.get(p.getString("to"));
		if (a != null && t != null && System.currentTimeMillis() - t < 90000) {
			p.put("sent", System.currentTimeMillis());
			send(a, JSON.parseObject(p.getString("packet")));
		}
	}

	private static JSONObject packet(String id, int mode, String to, JSONObject body) {
		return StubServer.obj("msgid", id, "msgmode", mode, "frmid", "", "toid", to, "timestamp", StubServer.now(),
				"msgbody", body);
	}

	private void send(SocketAddress a, JSONObject o) {
		byte[] b = o.toJSONString().getBytes(StandardCharsets.UTF_8);
		try {
			ds.send(new DatagramPacket(b, b.length, a));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
