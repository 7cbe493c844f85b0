/*
 * Sending side of the chat client: callers append ChatModel items with addMsgToSendList, and the
 * run loop turns each into a SendModel through sendMsg and hands it to UDPClientBase. Retry state
 * lives on each ChatModel as sendCount and lastSend, and failure is reported through
 * Define.DoSendState. Between passes the thread waits on its own monitor, which ini and
 * addMsgToSendList notify.
 */
package com.telrimex.renrenpinapp.chat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.telrimex.renrenpinapp.define.Base64;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.MsgBody;
import com.telrimex.renrenpinapp.model.SendModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Resends pending messages every 500 ms, and at once when a message is queued. This loop removes
 * messages only when it marks them failed (state 2).
 */
public class SocketOutputThread extends Thread {
	private boolean isStart = false;
	private Context context;
	/**
	 * Static, and each constructor replaces it with a new empty list, so items in an earlier list
	 * are no longer reached through it; copy-on-write allows reads by index while other threads
	 * add.
	 */
	public static List<ChatModel> sendMsgList;
	private Handler handler = new Handler();

	public SocketOutputThread(Context context) {
		this.context = context;
		sendMsgList = new CopyOnWriteArrayList<ChatModel>();
		setName("telrimex-udp-OutputThread");
	}

	public void ini() {
		isStart = true;
		synchronized (this) {
			this.notify();
		}
	}

	public void stopT() {
		isStart = false;
		try {
			this.interrupt();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false only for a null item; exceptions from encoding or sending propagate so run can
	 * mark the message failed.
	 */
	private boolean sendMsg(final ChatModel item) throws Exception {
		if (item == null)
			return false;
		String message = item.getMessage();
		String misgid = item.getMsgid();
		int msgmode = item.getMsgmode();
		SendModel smodel;
		String frmid = item.getMyMemberId();
		String tomid = item.getFriendMemberId();
		MsgBody msgBody = new MsgBody();
		msgBody.setMsgtype(item.getMsgtype());
		msgBody.setMessage(message);
		if (!TextUtils.isEmpty(message)) {
			// Only non-empty text is Base64-encoded from its UTF-8 bytes; null or empty stays as
			// set above.
			message = Base64.encode(message.getBytes("UTF-8"));
			msgBody.setMessage(message);
		}

		msgBody.setStreamfile(item.getStreamfile());
		msgBody.setBiglogo(item.getHead());
		msgBody.setNickname(item.getNickname());
		msgBody.setWidth(item.getWidth());
		msgBody.setHeight(item.getHeight());
		msgBody.setAnswer(item.getAnswer());
		// 带上我自己id表示是我发出去的消息
		msgBody.setFriendid(frmid);

		msgBody.setSex(item.getSex());
		msgBody.setRemark(item.getRemark());
		msgBody.setCityname(item.getCityname());
		msgBody.setBirthday(item.getBirthday());
		msgBody.setFirstletter(item.getFirstletter());
		msgBody.setOriginalmsgid(item.getOriginalmsgid());
		msgBody.setLocation(item.getLocation());
		msgBody.setLat(item.getLat());
		msgBody.setLng(item.getLng());
		msgBody.setShopname(item.getShopname());
		msgBody.setObjectname(item.getObjectname());
		msgBody.setPieceid(item.getPieceid());

		smodel = Define.getSendModel(context, frmid, tomid, item.getMsgtype(),
				misgid, msgmode, msgBody, item.getTimestamp());

		UDPClientBase.getInstance(context).sendMessage(smodel);
		return true;
	}

	public void addMsgToSendList(final ChatModel msg) {
		synchronized (this) {
			sendMsgList.add(msg);
			this.notify();
		}
	}

	/**
	 * 循环发送待发消息，无网络、发送失败或超出重试次数时标记为发送失败
	 */
	@Override
	public void run() {
		while (isStart) {
			synchronized (sendMsgList) {
				for (int i = 0; i < sendMsgList.size(); i++) {
					ChatModel msg = sendMsgList.get(i);
					if (!Define.isNetOk) {
						Define.DoSendState(context, msg, 2);
						sendMsgList.remove(msg);
						// Step back after a removal so the element shifted into index i is not
						// skipped: removing at 2 moves the next item to 2, and i returns to 2
						// after the increment.
						i--;
						continue;
					}

					int sendCount = msg.getSendCount();
					long lastSend = msg.getLastSend();
					long curTime = System.currentTimeMillis() / 1000;
					// lastSend is set only on the first send, so it starts an 8 s window capped at
					// 20 sends: first sent at 100 s, resends continue while the time is 108 s or
					// less, and at 109 s the message fails.
					if (sendCount < 20 && (lastSend == 0 || (curTime - lastSend) <= 8)) {
						try {
							sendMsg(msg);
							sendCount++;
							msg.setSendCount(sendCount);
							if (lastSend == 0) {
								msg.setLastSend(curTime);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Define.DoSendState(context, msg, 2);
							sendMsgList.remove(msg);
							i--;
							continue;
						}
					} else {
						Define.DoSendState(context, msg, 2);
						sendMsgList.remove(msg);
						i--;
						continue;
					}
				}
			}
			
			synchronized (this) {
				if (sendMsgList.isEmpty()) {
					try {
						// Waits with no timeout until addMsgToSendList, ini or stopT's interrupt
						// wakes it; an interrupt is only printed and the loop rechecks isStart.
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					try {
						// wait, unlike sleep, lets addMsgToSendList take the lock meanwhile.
						this.wait(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
