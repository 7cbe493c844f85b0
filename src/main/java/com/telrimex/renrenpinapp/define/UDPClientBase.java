/*
 * Keeps one shared UDP client: a connected DatagramSocket plus three worker threads (heartbeat and
 * input, work, output) that start together and stop together. Chat messages to send go onto the
 * output thread's queue, and received ReceiveModel items go onto the work thread's queue.
 * sendMessage turns a SendModel into JSON that holds only the fields listed in
 * Define.DEFAULT_SEND_MODE, then writes it as one datagram. ds stays null, and sendMessage does
 * nothing, until reset runs while needReset is true; stop sets needReset again so the next reset
 * opens a fresh socket.
 */
package com.telrimex.renrenpinapp.define;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.chat.SocketDoWokThread;
import com.telrimex.renrenpinapp.chat.SocketHeartAndInThread;
import com.telrimex.renrenpinapp.chat.SocketOutputThread;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.ReceiveModel;
import com.telrimex.renrenpinapp.model.SendModel;
import com.telrimex.renrenpinapp.utils.ComplexPropertyPreFilter;
import com.telrimex.renrenpinapp.utils.NetUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class UDPClientBase {
	/**
	 * Shared login flag; stop clears it, and nothing in this class sets it to true.
	 */
	public static boolean isLogined = false;

	protected SocketDoWokThread mDoWorkThread = null;
	protected SocketOutputThread mOutThread = null;
	protected SocketHeartAndInThread mHeartAndInThread = null;

	private long sentPackets; // 已发送的数据包个数
	private long receivedPackets; // 接受到的数据包 个数
	protected long lastSent = 0; // 最后一次发送数据的时间
	protected long lastReceived = 0;
	/**
	 * Read only when the constructor sizes bufferArray, so changing it later does not resize the
	 * array.
	 */
	protected int bufferSize = 1024;
	/**
	 * Starts true so that the first reset call opens the socket.
	 */
	protected boolean needReset = true;
	protected boolean started = false;

	private Context context;
	protected DatagramSocket ds;

	protected byte[] bufferArray;

	public UDPClientBase(Context context) {
		this.context = context;
		this.bufferArray = new byte[bufferSize];
	}

	/**
	 * Singleton slot: getInstance keeps the context from its first call and ignores the contexts
	 * of later calls.
	 */
	private static UDPClientBase intance = null;

	public synchronized static UDPClientBase getInstance(Context context) {
		if (intance == null) {
			intance = new UDPClientBase(context);
		}
		return intance;
	}

	public DatagramSocket getDatagramSocket() {
		return ds;
	}

	public boolean isThreadStart() {
		return started;
	}

	/**
	 * Builds fresh thread objects each time; start calls it, so a stop followed by a start never
	 * reuses a stopped thread.
	 */
	private synchronized void init() {
		mHeartAndInThread = new SocketHeartAndInThread(context);
		mDoWorkThread = new SocketDoWokThread(context);
		mOutThread = new SocketOutputThread(context);
	}

	public boolean isNeedReset() {
		return needReset;
	}

	public void setNeedReset(boolean needReset) {
		this.needReset = needReset;
	}

	/**
	 * Does nothing unless needReset is set. With a network it closes any old socket and opens a
	 * connected one, then clears the flag. Without one it waits one second and leaves the flag
	 * set, so a caller looping on reset retries about once a second.
	 */
	public synchronized void reset() throws Exception {
		if (needReset) {
			if (ds != null) {
				try {
					ds.close();
				} catch (Exception e) {
				}
			}
			if (NetUtil.hasNetwork(context)) {
				ds = new DatagramSocket();
				// Connecting fixes the remote address and port 50510, so sendMessage can build
				// packets that carry no address.
				ds.connect(new InetSocketAddress("udp-host.example",
						50510));
				ds.setBroadcast(true);
				needReset = false;
			} else {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Has effect only while not started: each thread gets ini before any of them is started.
	 */
	public synchronized void start() throws Exception {
		if (!started) {
			init();
			mHeartAndInThread.ini();
			mDoWorkThread.ini();
			mOutThread.ini();
			mHeartAndInThread.start();
			mDoWorkThread.start();
			mOutThread.start();
			started = true;
		}
	}

	/**
	 * Thread references are cleared, so addMsgToSendList sees a null output thread and starts new
	 * threads.
	 */
	public synchronized void stop() {
		isLogined = false;
		needReset = true;
		started = false;
		if (mHeartAndInThread != null) {
			mHeartAndInThread.stopT();
		}
		if (mDoWorkThread != null) {
			mDoWorkThread.stopT();
		}
		if (mOutThread != null) {
			mOutThread.stopT();
		}
		mHeartAndInThread = null;
		mDoWorkThread = null;
		mOutThread = null;
		if (ds != null) {
			try {
				ds.close();
			} catch (Exception e) {
			}
			ds = null;
		}
	}

	/**
	 * With no output thread, the message gets send state 2 through Define.DoSendState and the
	 * threads are started, but the message is not queued; the thrown exception tells the caller
	 * so.
	 */
	public void addMsgToSendList(ChatModel msg) throws Exception {
		if (mOutThread != null) {
			mOutThread.addMsgToSendList(msg);
		} else {
			Define.DoSendState(context, msg, 2);
			try {
				start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			throw new Exception();
		}
	}

	public boolean enqueue(ReceiveModel message) {
		return mDoWorkThread.enqueue(message);
	}

	public void wakeup() {
		mDoWorkThread.wakeup();
	}

	public void sendMessage(SendModel item) throws Exception {
		// Returns quietly, sending nothing and counting nothing, when the item is null or reset
		// has not yet opened a socket.
		if (item != null && ds != null) {
			ComplexPropertyPreFilter filter = new ComplexPropertyPreFilter();
			Map<Class<?>, String[]> includes = new HashMap<Class<?>, String[]>();
			includes.put(SendModel.class, Define.DEFAULT_SEND_MODE);
			filter.setIncludes(includes);
			String message = JSON.toJSONString(item, filter);
			if (Define.debug) {
				Log.d("ReturnResult", item.getMsgmode() + " 发送消息："
						+ message);
			}
			// getBytes with no argument uses the platform default charset, which is UTF-8 on
			// Android.
			byte[] messageByte = message.getBytes();
			DatagramPacket dp = new DatagramPacket(messageByte,
					messageByte.length);
			ds.send(dp);
			lastSent = System.currentTimeMillis();
			sentPackets++;
		}
	}

	public long getSentPackets() {
		return sentPackets;
	}

	public long getReceivedPackets() {
		return receivedPackets;
	}

	public void setReceivedPackets(long receivedPackets) {
		this.receivedPackets = receivedPackets;
	}

	public long getLastSent() {
		return lastSent;
	}

	public void setLastSent(long lastSent) {
		this.lastSent = lastSent;
	}

	/**
	 * Returns 0 when the heartbeat thread is absent, as it is after stop.
	 */
	public long getLastSentHeart() {
		return mHeartAndInThread == null ? 0 : mHeartAndInThread.getLastSent();
	}

	public long getLastReceived() {
		return lastReceived;
	}

	public void setLastReceived(long lastReceived) {
		this.lastReceived = lastReceived;
	}

	/**
	 * Replaces only the heartbeat thread; the other two threads and the started flag stay as they
	 * are.
	 */
	public void ReStartHeart() throws Exception {
		if (mHeartAndInThread != null) {
			mHeartAndInThread.stopT();
		}
		mHeartAndInThread = new SocketHeartAndInThread(context);
		mHeartAndInThread.ini();
		mHeartAndInThread.start();
	}

}
