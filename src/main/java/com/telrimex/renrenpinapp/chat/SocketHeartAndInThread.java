/*
 * Network thread of the UDP client: while the device has a network it calls the client's reset,
 * sends a heartbeat once the interval has passed, then blocks up to 10 s for one datagram. A
 * parsed packet has its message Base64-decoded, updates the client's packet count and
 * last-received time, and goes to the client's queue followed by a wakeup. Errors other than a
 * receive timeout flag the client for reset.
 */
package com.telrimex.renrenpinapp.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.define.Base64;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.model.MsgBody;
import com.telrimex.renrenpinapp.model.ReceiveModel;
import com.telrimex.renrenpinapp.model.SendModel;
import com.telrimex.renrenpinapp.utils.NetUtil;
import com.telrimex.renrenpinapp.utils.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

public class SocketHeartAndInThread extends Thread {
	private boolean isStart = false;
	private Context context;
	/**
	 * Time in ms of the last heartbeat; starting at 0 makes the first pass send one at once.
	 */
	protected long lastSent = 0;
	/**
	 * A datagram longer than this many bytes is cut to fit by the socket.
	 */
	protected int bufferSize = 4096;

	public SocketHeartAndInThread(Context context) {
		this.context = context;
		setName("telrimex-udp-HearAndInThread");
	}

	public long getLastSent() {
		return lastSent;
	}

	public void ini() {
		isStart = true;
	}

	public void stopT() {
		isStart = false;
		try {
			this.interrupt();
		} catch (Exception e) {
		}
	}

	@Override
	public void run() {
		while (isStart) {
			try {
					if(NetUtil.hasNetwork(context)){
						UDPClientBase.getInstance(context).reset();
						heartbeat();
						receiveData();
					}else{
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}
			} catch (SocketTimeoutException e) {}
			catch (Exception e) {
				e.printStackTrace();
				// Any other failure flags the client for reset (not once stopped: a new thread may
				// own the socket by then). The finally block then sleeps 1 s so the loop does not spin.
				if (isStart)
					UDPClientBase.getInstance(context).setNeedReset(true);
			} catch (Throwable t) {
				t.printStackTrace();
				if (isStart)
					UDPClientBase.getInstance(context).setNeedReset(true);
			} finally {
				if (UDPClientBase.getInstance(context).isNeedReset()) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public void heartbeat() throws Exception {
		// The interval is in seconds and the check runs only between receives, so with 25 s and no
		// packets arriving, passes at 0, 10, 20 and 30 s send at 0 and 30.
		if (System.currentTimeMillis() - lastSent >= Define.heart_bearinterval * 1000) {
			String misgid = Utils.getUUID();
			SendModel item;
			int msgmode;
			if (!UDPClientBase.isLogined) {
				msgmode = 100;
			} else {
				msgmode = 0;
			}
			item = Define.getSendModel(context, Define.getCurMemberId(context),
					"", -1, misgid, msgmode, null,
					System.currentTimeMillis() / 1000);
			UDPClientBase.getInstance(context).sendMessage(item);
			// Set only after sendMessage returns, so a throwing send is retried on the next pass.
			lastSent = System.currentTimeMillis();
		}
	}

	private void receiveData() throws Exception {
		DatagramSocket ds = UDPClientBase.getInstance(context)
				.getDatagramSocket();
		if (ds == null) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		} else {
			byte[] bufferArray = new byte[bufferSize];
			DatagramPacket dp = new DatagramPacket(bufferArray,
					bufferArray.length);
			ds.setSoTimeout(10000); // 10 秒后超时，再次运行循环。
			ds.receive(dp);
			if (dp.getLength() > 0 && dp.getData() != null
					&& dp.getData().length != 0) {
				// The whole buffer is decoded and trimmed, which strips the zero bytes past the
				// packet length.
				String strMsg = new String(dp.getData()).trim();
				ReceiveModel receiveModel = null;
				try {
					// A parse failure is logged only in debug mode, and the packet is dropped
					// because receiveModel stays null.
					receiveModel = JSON.parseObject(strMsg, ReceiveModel.class);
					if(Define.debug){
						if (receiveModel != null){
							Log.d("ReturnResult", receiveModel.getMsgmode()+" 收到的消息："+strMsg);
						}
					}
				} catch (Exception e) {
					if(Define.debug)
						Log.d("ReturnResult", " Json格式错误，收到的消息："+ strMsg);
				}

				if (receiveModel != null) {
					// base64解析
					MsgBody msgbody = receiveModel.getMsgbody();
					if (msgbody != null) {
						String message = msgbody.getMessage();
						if (!TextUtils.isEmpty(message)) {
							// Decoded as UTF-8 text, matching how SocketOutputThread encodes
							// outgoing messages.
							message = new String(Base64.decode(message), "UTF-8");
							msgbody.setMessage(message);
						}
					}
					long receivedPackets = UDPClientBase.getInstance(context)
							.getReceivedPackets();
					UDPClientBase.getInstance(context).setReceivedPackets(
							receivedPackets + 1);
					UDPClientBase.getInstance(context).setLastReceived(
							System.currentTimeMillis());
					UDPClientBase.getInstance(context)
							.enqueue(receiveModel);
					// Called after enqueue, so whatever it wakes finds the message already queued.
					UDPClientBase.getInstance(context).wakeup();
				}
			}
		}
	}
}
