/*
 * Handles acknowledgements from the chat socket. Each ACK first removes the pending outgoing
 * message with the same msgid from SocketOutputThread.sendMsgList while holding that list's lock,
 * then acts on msgmode. A failed ACK sets send state 2 on that message, logs the user out through
 * the handler and broadcasts a login-off action. Successful ACKs mark login done, set send state 1
 * for the listed send modes, and for friend deletion or addition update the local database and
 * broadcast the change.
 */
package com.telrimex.renrenpinapp.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.model.MsgBody;
import com.telrimex.renrenpinapp.model.ReceiveModel;

import java.sql.SQLException;
import java.util.Locale;

public class AckAnsert {
	private Context context;
	/**
	 * Created in the constructor, so it posts to the Looper of the thread that builds this object,
	 * which must have one.
	 */
	private Handler handler;

	public AckAnsert(Context context) {
		this.context = context;
		handler = new Handler();
	}

	public void doWork(ReceiveModel receiveModel) {
		int msgmode=receiveModel.getMsgmode();
		String msgid=receiveModel.getMsgid();
		MsgBody msgBody = receiveModel.getMsgbody();
		ChatModel cur = null;
		// Breaking right after remove stops iteration, avoiding a ConcurrentModificationException
		// from the modified list.
		synchronized (SocketOutputThread.sendMsgList) {
			for (ChatModel msg : SocketOutputThread.sendMsgList) {
				if (msg.getMsgid().equals(msgid)) {
					cur = msg;
					SocketOutputThread.sendMsgList.remove(msg);
					break;
				}
			}
		}
		// The pending entry is removed even when the ACK has no body.
		if (msgBody == null) {
			return;
		}
		// 只处理模式1、11、101或者有对应待发送消息的ACK
		if (msgmode != 1
				&& msgmode != 11
				&& msgmode != 101
				&&cur==null) {
			return;
		}
		int success = msgBody.getSuccess();
		if (success != 1) {// 失败
			String msg = msgBody.getMsg();
			if (Define.debug) {
				Log.d("ReturnResult", String.valueOf(msg));
			}
			Define.DoSendState(context, cur, 2);
			// Posted so logout runs on the handler's thread rather than the socket thread calling
			// doWork.
			handler.post(new Runnable() {

				@Override
				public void run() {
					Define.LoginOut(context, null);
				}
			});
			Intent intent = new Intent();
			intent.setAction("action.renrenapp.login_off");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			return;
		}
		if(success==0){
			return;
		}
		if (msgmode == 1) {
			// 聊天消息
			return;
		}
		// Mode 11 passes the earlier filter, but no case below handles it, so a successful 11 does
		// nothing here.
		switch (msgmode) {
		case 101:
			// Static flag, visible to every user of UDPClientBase.
			UDPClientBase.isLogined = true;
			break;
		case 2001:
		case 2301:
		case 2401:
		case 2501:
		case 2601:
		case 2701:
			Define.DoSendState(context, cur,1);
			break;
		// These modes also broadcast the pending message so receivers can update it.
		case 2311:
		case 2411:
		case 2511:
		case 2611:
			Define.DoSendState(context, cur,1);
			Intent intent = new Intent();
			intent.setAction("action.renrenapp.chat_message_do_biaoqing");
			intent.putExtra("chat_message", cur);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			break;	
		// Friend id is upper-cased before use; for member "12" and friend "ab3" the unread key
		// becomes "12AB31", memberId plus friendId plus 1.
		case 2201:
			String friendMemberId=msgBody.getFriendid();
			if (!TextUtils.isEmpty(friendMemberId)) {
				friendMemberId = friendMemberId.toUpperCase(Locale
						.getDefault());
				DataHelper.getHelper(context)
						.DeleteChatHistoryDB(friendMemberId);
				DataHelper.getHelper(context).DeleteFriendDB(friendMemberId);
				DataHelper.getHelper(context).DeleteRequestDB(friendMemberId);

				String uid = String.valueOf(Define
						.getCurMemberId(context))
						+ friendMemberId + 1;
				Define.ClearUnReadMessageNum(
						context, uid);
				intent = new Intent();
				intent.setAction("action.renrenapp.chat_delete_friend");
				intent.putExtra("chat_message", friendMemberId);
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						intent);
			}
			break;
		// Send state 1 is set even when the friend id is empty.
		case 2111:
			Define.DoSendState(context, cur, 1);
			 friendMemberId=msgBody.getFriendid();
			if (!TextUtils.isEmpty(friendMemberId)) {
				friendMemberId = friendMemberId.toUpperCase(Locale
						.getDefault());
				String memberid = Define.getCurMemberId(context);
				FansList item = new FansList();
				String fromType="1";
				// Same key format as the 2201 case, because fromType is "1".
				String uid = String.valueOf(memberid) + friendMemberId + fromType;
				item.setUid(uid);
				item.setMemberid(memberid);
				item.setFriendid(friendMemberId);
				item.setDisplayname("");
				item.setIsdoudoubrowse(1);
				item.setNickname(msgBody.getNickname());
				item.setIsfriend(1);
				item.setSex(msgBody.getSex());
				item.setBiglogo(msgBody.getBiglogo());
				item.setCityname(msgBody.getCityname());
				item.setRemark(msgBody.getRemark());
				item.setBirthday(msgBody.getBirthday());
				item.setFirstletter(msgBody.getFirstletter());
				item.setFromType(fromType);
				// Creation time in whole seconds since the epoch.
				item.setCreatetime(String.valueOf(System
						.currentTimeMillis() / 1000));
				// SQL errors are only printed; the broadcast below still goes out.
				try {
					DataHelper.getHelper(context)
							.getFansListDao()
							.createOrUpdate(item);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				intent = new Intent();
				intent.setAction("action.renrenapp.chat_add_do");
				// Sends the whole received model, unlike 2201, which sends only the friend id.
				intent.putExtra("chat_message", receiveModel);
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						intent);
			}
			break;

		default:
			break;
		}
	}
}
