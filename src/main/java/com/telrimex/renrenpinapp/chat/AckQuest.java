/*
 * Processes each message the server pushes to this client. It first acknowledges the message over
 * UDP, sending back its mode plus one, then branches on the mode. Each branch writes to local
 * ORMLite tables and reports the change with a local broadcast. Mode 200 logs the user out; 1000
 * and 3000 store an activity item; 2100, 2110 and 2200 handle friend requests, answers and
 * removal; 2000 and 2300–2700 store chat messages; 2310–2610 change the answer on an earlier
 * message. Most branches then call SaveChatLastMessageData, which keeps a summary row per
 * conversation with an unread count, and then play a sound or vibration, sum the unread total and
 * raise a notification through Define. A sender's profile that is missing locally is fetched
 * through AppHttpClient.SyncGet, and the local table is then read again.
 */
package com.telrimex.renrenpinapp.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrimex.renrenpinapp.activity.ChatActivity;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.lister.onChatMessageChangedListner;
import com.telrimex.renrenpinapp.model.ChatLastModel;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.model.FriendRequestList;
import com.telrimex.renrenpinapp.model.HuoDongList;
import com.telrimex.renrenpinapp.model.MsgBody;
import com.telrimex.renrenpinapp.model.ReceiveModel;
import com.telrimex.renrenpinapp.model.SendModel;
import com.telrimex.renrenpinapp.net.AppHttpClient;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.TextHttpResponseHandler;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class AckQuest {

	private Handler handler;
	private Context context;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object. Logout is
	 * posted to that Handler, and it is also handed to Define's unread counting.
	 */
	public AckQuest(Context context) {
		this.context = context;
		this.handler = new Handler();
	}

	/**
	 * The acknowledgment goes out before any branch runs. So the server gets it even for modes no
	 * branch handles, and even when storing the message later fails. For example, a mode 2000
	 * message is acknowledged with mode 2001.
	 */
	public void doWork(ReceiveModel receiveModel) {
		String msgid = receiveModel.getMsgid();
		int msgmode = receiveModel.getMsgmode();
		MsgBody msgBody = receiveModel.getMsgbody();

		// acknowledge receipt with the next message mode
		replyServer(msgid, msgmode + 1);

		// LoginOut is only queued on the handler's thread, but the broadcast is sent at once.
		// Receivers can therefore see the logout action before LoginOut has run.
		if (msgmode == 200) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Define.LoginOut(context, null);
				}
			});
			Intent intent = new Intent();
			intent.setAction("action.renrenapp.login_off");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} else if (msgmode == 1000
				|| msgmode == 3000) {
			// Activity items are deduplicated by msgid. If the existence check throws, isExits
			// stays false, and createIfNotExists still keeps a second row with the same id out.
			if (msgBody != null) {
				int msgtype = msgBody.getMsgtype();
				boolean isExits = false;
				Dao<HuoDongList, String> dao = null;
				try {
					dao = DataHelper.getHelper(context).getChatHuoDongListDao();
					isExits = dao.idExists(msgid);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (!isExits) {
					String friendMemberid = receiveModel.getFrmid();
					// These stay null in this branch, so the summary row and the notification
					// carry no sender name or avatar.
					String nickname = null;
					String displayname = null;
					String biglogo = null;

					long timestamp = receiveModel.getTimestamp();
					HuoDongList item = new HuoDongList();
					item.setMsgid(msgid);
					item.setMyMemberid(Define.getCurMemberId(context));
					item.setMessage(msgBody.getMessage());
					item.setStreamfile(msgBody.getStreamfile());
					item.setTimestamp(timestamp);
					// The stored fType is 3 for mode 1000 and 1 for mode 3000.
					if (msgmode == 1000) {
						item.setfType(3);
					} else if (msgmode == 3000) {
						item.setfType(1);
					}
					item.setShopid(msgBody.getShopid());
					item.setMsgtype(msgBody.getMsgtype());
					try {
						dao.createIfNotExists(item);
					} catch (SQLException e) {
						e.printStackTrace();
					}

					// Type 5 (mode 1000) and type 2 (mode 3000) are not 1. So
					// SaveChatLastMessageData keys these rows only by member id plus type, and
					// each kind keeps one shared summary row that the newest message overwrites.
					if (msgmode == 1000) {
						SaveChatLastMessageData(msgmode, msgtype,
								friendMemberid, timestamp, nickname,
								displayname, biglogo, "系统发了一个通知", 5);
					} else if (msgmode == 3000) {
						SaveChatLastMessageData(msgmode, msgtype,
								friendMemberid, timestamp, nickname,
								displayname, biglogo, "商户送了您一个碎片红包", 2);
					}

					Define.DoPlayMusicOrVibrator(context, msgmode, "");

					Define.DoSumUnReadMessageCount(context, msgmode,
							friendMemberid, handler);

					String body = Define.ChatLastGetShowBody(msgmode, msgtype,
							null);
					Define.DoNotifyTip(context, msgmode, friendMemberid,
							nickname, displayname, body, 1);

					Intent intent = new Intent();
					intent.setAction("action.renrenapp.chat_message_shop_huodong");
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							intent);

				}
			}

		} else if (msgmode == 2100) {
			SaveFriendRequestData(receiveModel, 1);
		} else if (msgmode == 2110) {
			// The friend id comes from the message body and is upper-cased. The profile key is
			// current member id plus friend id plus the digit 1, the same uid that SaveFriendData
			// writes. For example, member "M1" and friend "abc" give "M1ABC1". The answer is
			// stored only when no profile row exists or its isfriend is not 1, so a repeated
			// acceptance does not add the friend twice.
			if (msgBody != null) {
				String friendMemberidBody = msgBody.getFriendid();
				if (!TextUtils.isEmpty(friendMemberidBody)) {
					friendMemberidBody = friendMemberidBody
							.toUpperCase(Locale.getDefault());
					boolean isFriend = false;
					try {
						Dao<FansList, String> dao = DataHelper.getHelper(
								context).getFansListDao();
						FansList userInfo = dao
								.queryForId(Define.getCurMemberId(context)
										+ friendMemberidBody + 1);
						// A failed query leaves isFriend false, which lets the answer be saved.
						if (userInfo == null || userInfo.getIsfriend() != 1) {
							isFriend = false;
						} else {
							isFriend = true;
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					if (!isFriend)
						SaveFriendData(receiveModel);
				}
			}
		} else if (msgmode == 2200) {
			// Removal uses the sender id (frmid), not a body field, but a non-null body is still
			// required. Nothing is deleted unless the profile row says isfriend is 1.
			if (msgBody != null) {
				String friendMemberidBody = receiveModel.getFrmid();
				if (!TextUtils.isEmpty(friendMemberidBody)) {
					friendMemberidBody = friendMemberidBody
							.toUpperCase(Locale.getDefault());
					boolean isFriend = false;
					try {
						Dao<FansList, String> dao = DataHelper.getHelper(
								context).getFansListDao();
						FansList userInfo = dao
								.queryForId(Define.getCurMemberId(context)
										+ friendMemberidBody + 1);
						if (userInfo == null || userInfo.getIsfriend() != 1) {
							isFriend = false;
						} else {
							isFriend = true;
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Chat history, friend row, request row and unread count are cleared for this
					// friend, and the broadcast carries the upper-cased friend id.
					if (isFriend) {
						String myMemberid = Define.getCurMemberId(context);
						DataHelper.getHelper(context).DeleteChatHistoryDB(
								friendMemberidBody);
						DataHelper.getHelper(context).DeleteFriendDB(
								friendMemberidBody);
						DataHelper.getHelper(context).DeleteRequestDB(
								friendMemberidBody);
						Define.ClearUnReadMessageNum(context, myMemberid
								+ friendMemberidBody + 1);

						Intent intent = new Intent();
						intent.setAction("action.renrenapp.chat_delete_me");
						intent.putExtra("chat_message", friendMemberidBody);
						LocalBroadcastManager.getInstance(context)
								.sendBroadcast(intent);
					}
				}
			}

		} else if (msgmode == 2000 || msgmode == 2300 || msgmode == 2400
				|| msgmode == 2500 || msgmode == 2600 || msgmode == 2700) {
			// Chat messages are deduplicated by msgid. If the query throws, itemList stays null
			// and the message is stored anyway.
			List<ChatModel> itemList = null;
			try {
				Dao<ChatModel, String> dao = DataHelper
						.getHelper(context).getChatListDao();
				itemList = dao.queryForEq("msgid", msgid);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (itemList == null || itemList.size() <= 0) {
				ChatModel item = SaveChatMessageData(receiveModel);

				Intent intent = new Intent();
				intent.setAction("action.renrenapp.chat_message_in");
				intent.putExtra("chat_message", item);
				LocalBroadcastManager.getInstance(context).sendBroadcast(
						intent);
			}
		} else if (msgmode == 2310
				|| msgmode == 2410
				|| msgmode == 2510
				|| msgmode == 2610) {
			// A broadcast goes out only when UpdateChatMessagPhiz returns an item. That happens
			// when the original message exists locally and its answer actually changed.
			if (msgBody != null) {
				ChatModel item = UpdateChatMessagPhiz(msgmode, receiveModel,
						msgBody);
				if (item != null) {
					Intent intent = new Intent();
					intent.setAction("action.renrenapp.chat_message_do_my_biaoqing");
					intent.putExtra("chat_message", item);
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							intent);
				}
			}
		}
	}

	/**
	 * The original message is looked up by the body's originalmsgid. When its stored answer
	 * differs, the new answer is written and the summary row, sound, unread total and notification
	 * are updated with summary type 1. The change is then offered to the chat listeners, and the
	 * updated item is returned whether or not a listener claimed it. The method returns null when
	 * the original is not found or the answer is unchanged.
	 */
	private ChatModel UpdateChatMessagPhiz(int msgmode,
			ReceiveModel receiveModel, MsgBody msgBody) {
		ChatModel item = null;
		String originalmsgid = msgBody.getOriginalmsgid();
		Dao<ChatModel, String> dao = null;
		try {
			dao = DataHelper.getHelper(context).getChatListDao();
			List<ChatModel> itemList = dao.queryForEq("msgid", originalmsgid);
			if (itemList != null && itemList.size() > 0) {
				item = itemList.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (item != null) {
			int curAnswer = item.getAnswer();
			// Comparing answers first means a repeated answer causes no notification or unread
			// increment.
			if (curAnswer != msgBody.getAnswer()) {
				item.setAnswer(msgBody.getAnswer());

				try {
					dao.update(item);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				String friendMemberid = receiveModel.getFrmid();
				if (!TextUtils.isEmpty(friendMemberid)) {
					friendMemberid = friendMemberid.toUpperCase(Locale
							.getDefault());
				}
				String nickname = null;
				String displayname = null;
				String biglogo = null;
				long timestamp = receiveModel.getTimestamp();
				FansList userInfo = GetUserInfoData(friendMemberid);
				int msgtype = msgBody.getMsgtype();
				String message = msgBody.getMessage();
				if (userInfo != null) {
					nickname = userInfo.getNickname();
					displayname = userInfo.getDisplayname();
					biglogo = userInfo.getBiglogo();
				}

				SaveChatLastMessageData(msgmode, msgtype, friendMemberid,
						timestamp, nickname, displayname, biglogo, message, 1);

				Define.DoPlayMusicOrVibrator(context, msgmode, null);

				Define.DoSumUnReadMessageCount(context, msgmode, friendMemberid,
						handler);

				Define.DoNotifyTip(context, msgmode, friendMemberid, nickname,
						displayname, "对方进行了操作", 0);
				boolean isBreak = false;
				// The listener list is static on ChatActivity and its size is read once. Null
				// entries are skipped, and the loop stops at the first listener whose
				// doMessageChanged returns 1.
				int size = ChatActivity.chatMessageListner.size();
				for (int j = 0; j < size; j++) {
					onChatMessageChangedListner listner = ChatActivity.chatMessageListner
							.get(j);
					if (listner != null) {
						int isReset = listner
								.doMessageChanged(originalmsgid, msgmode, 1,
										msgBody.getAnswer());
						if (isReset == 1) {
							isBreak = true;
							break;
						}
					}
				}
				if (isBreak) {
					return item;
				}
			} else {
				// unchanged answer: nothing to report
				item = null;
			}
		}
		return item;
	}

	/**
	 * An answer of 1 stores the sender as a friend and records request state 2. An answer of -1
	 * records state 3. Any other value stores nothing, but the broadcast with the whole
	 * ReceiveModel is still sent.
	 */
	private void SaveFriendData(ReceiveModel receiveModel) {
		MsgBody msgBody = receiveModel.getMsgbody();
		String friendMemberidBody = msgBody.getFriendid();

		int answer = msgBody.getAnswer();
		if (answer == 1) {
			friendMemberidBody = friendMemberidBody.toUpperCase(Locale.getDefault());
			String myMemberid = Define.getCurMemberId(context);
			FansList item = new FansList();
			String fromType = "1";
			// The uid is member id plus friend id plus fromType "1". GetUserInfoData and the
			// checks in doWork read rows by this same key.
			item.setUid(myMemberid + friendMemberidBody + fromType);
			item.setMemberid(myMemberid);
			item.setFriendid(friendMemberidBody);
			item.setDisplayname("");
			item.setIsdoudoubrowse(1);
			item.setNickname(msgBody.getNickname());
			item.setSex(msgBody.getSex());
			item.setBiglogo(msgBody.getBiglogo());
			item.setCityname(msgBody.getCityname());
			item.setRemark(msgBody.getRemark());
			item.setBirthday(msgBody.getBirthday());
			item.setFirstletter(msgBody.getFirstletter());
			item.setIsfriend(1);
			item.setFromType(fromType);
			// Creation time is whole Unix seconds stored as text; for example, 12345678 ms becomes
			// "12345".
			item.setCreatetime((System.currentTimeMillis() / 1000) + "");

			try {
				Dao<FansList, String> dao = DataHelper.getHelper(context)
						.getFansListDao();
				dao.createOrUpdate(item);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			SaveFriendRequestData(receiveModel, 2);
		} else if (answer == -1) {
			SaveFriendRequestData(receiveModel, 3);
		}

		Intent intent = new Intent();
		intent.setAction("action.renrenapp.chat_add_do_my_request");
		intent.putExtra("chat_message", receiveModel);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * The request is stored only when the message has a body, and the sender id is upper-cased.
	 * The request row's uid is member id plus friend id, with no suffix. Because createOrUpdate is
	 * used, a later accept or reject replaces the earlier request row for that pair.
	 */
	private void SaveFriendRequestData(ReceiveModel receiveModel, int state) {
		FriendRequestList item;
		int msgmode = receiveModel.getMsgmode();
		MsgBody msgBody = receiveModel.getMsgbody();
		long timestamp = receiveModel.getTimestamp();
		item = new FriendRequestList();
		if (msgBody != null) {
			int msgtype = msgBody.getMsgtype();
			String friendMemberid = receiveModel.getFrmid().toUpperCase(Locale.getDefault());
			String nickname = msgBody.getNickname();
			String displayname = null;
			String biglogo = msgBody.getBiglogo();
			String myMemberid = Define.getCurMemberId(context);

			item.setUid(myMemberid + friendMemberid);
			item.setFriendMemberId(friendMemberid);
			item.setMyMemberId(myMemberid);
			item.setHead(biglogo);
			item.setName(nickname);
			item.setDatetime(timestamp);
			String requestTxt = "";
			String chatLastTxt = "";
			// State 1 keeps the sender's own request text. States 2 and 3 use fixed text, and any
			// other state leaves both strings empty.
			if (state == 1) {
				requestTxt = msgBody.getMessage();
				chatLastTxt = "请求加我为好友";
			} else if (state == 2) {
				requestTxt = "同意加我为好友";
				chatLastTxt = "同意加我为好友";
			} else if (state == 3) {
				requestTxt = "拒绝加我好友";
				chatLastTxt = "拒绝加我好友";
			}
			item.setMessage(requestTxt);
			item.setState(state);

			try {
				Dao<FriendRequestList, String> dao = DataHelper
						.getHelper(context).getFriendRequestListDao();
				dao.createOrUpdate(item);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Summary type 4 keys the row as member id plus "4", so every friend-request event
			// shares one summary row. The row shows the nickname followed by the fixed text.
			SaveChatLastMessageData(msgmode, msgtype, friendMemberid, timestamp,
					nickname, displayname, biglogo, nickname + chatLastTxt, 4);

			Define.DoPlayMusicOrVibrator(context, msgmode, null);

			Define.DoSumUnReadMessageCount(context, msgmode, friendMemberid,
					handler);

			Define.DoNotifyTip(context, msgmode, friendMemberid, nickname,
					displayname, chatLastTxt, 1);

			Intent intent = new Intent();
			intent.setAction("action.renrenapp.chat_add_request");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	/**
	 * The caller passes a mode that is already incremented. The send time is in whole seconds. A
	 * failed UDP send is only printed and is not retried, so the server receives no acknowledgment
	 * for that message.
	 */
	private void replyServer(String misgid, int msgmode) {
		SendModel sendModel = Define.getSendModel(context,
				Define.getCurMemberId(context), "", -1, misgid, msgmode, null,
				System.currentTimeMillis() / 1000);
		try {
			UDPClientBase.getInstance(context).sendMessage(sendModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds and inserts the chat row from the message body and the sender's cached or fetched
	 * profile. It then updates the friend's type-1 summary row and the unread total, and notifies
	 * with text from ChatLastGetShowBody. create is used rather than createOrUpdate because doWork
	 * has already checked the msgid. The item is returned even if the insert failed.
	 */
	private ChatModel SaveChatMessageData(ReceiveModel receiveModel) {
		String msgid = receiveModel.getMsgid();
		int msgmode = receiveModel.getMsgmode();
		String friendMemberid = receiveModel.getFrmid();
		if (!TextUtils.isEmpty(friendMemberid)) {
			friendMemberid = friendMemberid.toUpperCase(Locale.getDefault());
		}
		String nickname = null;
		String displayname = null;
		String biglogo = null;
		MsgBody msgBody = receiveModel.getMsgbody();
		long timestamp = receiveModel.getTimestamp();
		// This can wait on a network request when the profile is not cached.
		FansList userInfo = GetUserInfoData(friendMemberid);
		int msgtype = msgBody.getMsgtype();
		String message = msgBody.getMessage();

		if (userInfo != null) {
			nickname = userInfo.getNickname();
			displayname = userInfo.getDisplayname();
			biglogo = userInfo.getBiglogo();
		}

		ChatModel item = new ChatModel();
		item.setMsgid(msgid);
		item.setMsgmode(msgmode);
		item.setFriendMemberId(friendMemberid);
		item.setMyMemberId(Define.getCurMemberId(context));
		item.setMessage(message);
		item.setMsgtype(msgtype);
		item.setStreamfile(msgBody.getStreamfile());
		// Fromtype 2 is set on every row stored by this method.
		item.setFromtype(2);
		item.setTimestamp(timestamp);
		item.setNickname(nickname);
		item.setDisplayname(displayname);
		item.setWidth(msgBody.getWidth());
		item.setHeight(msgBody.getHeight());
		item.setAnswer(msgBody.getAnswer());
		item.setLocation(msgBody.getLocation());
		item.setLat(msgBody.getLat());
		item.setLng(msgBody.getLng());
		item.setShopname(msgBody.getShopname());
		item.setObjectname(msgBody.getObjectname());
		item.setPieceid(msgBody.getPieceid());

		try {
			Dao<ChatModel, String> dao = DataHelper.getHelper(context)
					.getChatListDao();
			dao.create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		SaveChatLastMessageData(msgmode, msgtype, friendMemberid, timestamp,
				nickname, displayname, biglogo, message, 1);

		Define.DoPlayMusicOrVibrator(context, msgmode, friendMemberid);

		Define.DoSumUnReadMessageCount(context, msgmode, friendMemberid, handler);

		String body = Define.ChatLastGetShowBody(msgmode, msgtype, message);
		Define.DoNotifyTip(context, msgmode, friendMemberid, nickname,
				displayname, body, 0);
		return item;
	}

	/**
	 * Reads the profile keyed by member id plus friend id plus the digit 1. On a miss it fetches
	 * the profile and reads again. It still returns null when the fetch fails or the reply is not
	 * a success.
	 */
	private FansList GetUserInfoData(String friendMemberid) {
		String myMemberid = Define.getCurMemberId(context);
		FansList userInfo = null;
		Dao<FansList, String> daoOther;
		try {
			daoOther = DataHelper.getHelper(context).getFansListDao();
			userInfo = daoOther.queryForId(myMemberid + friendMemberid + 1);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (userInfo == null) {
			// not cached locally: fetch synchronously, then read again
			GetUserInfoDataFromNet(friendMemberid);
			try {
				daoOther = DataHelper.getHelper(context).getFansListDao();
				userInfo = daoOther.queryForId(myMemberid + friendMemberid + 1);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	/**
	 * The uid is per friend only for type 1. For example, member "M1" and friend "F2" give
	 * "M1F21", while type 4 gives "M14" for any friend. A new row is built on each call and
	 * written with createOrUpdate, so the previous body, names and timestamp are replaced.
	 */
	private void SaveChatLastMessageData(int msgmode, int msgtype,
			String friendMemberid, long timestamp, String nickname,
			String displayname, String biglogo, String message, int type) {
		Dao<ChatLastModel, String> dao = null;
		try {
			dao = DataHelper.getHelper(context).getChatLastListDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String myMemberid = Define.getCurMemberId(context);
		String uid = null;
		if (type == 1) {
			uid = myMemberid + friendMemberid + type;
		} else {
			uid = myMemberid + type;
		}

		ChatLastModel itemlast = new ChatLastModel();
		itemlast.setUid(uid);
		itemlast.setFriendMemberid(friendMemberid);
		itemlast.setMyMemberid(myMemberid);

		String body = Define.ChatLastGetShowBody(msgmode, msgtype, message);
		itemlast.setBody(body);
		itemlast.setTimestamp(timestamp);
		itemlast.setType(type);
		itemlast.setNickname(nickname);
		itemlast.setDisplayname(displayname);
		itemlast.setHead(biglogo);
		// no unread increment while the matching screen is in front
		boolean isNeedDo = true;
		// Mode 0 or a null friend id always counts as unread. Chat and answer modes do not count
		// while the chat with this same friend is on top. Mode 2100 does not count while the
		// friend-request screen is on top, and mode 3000 does not count while the activity screen
		// is on top. Every other mode always counts.
		if (msgmode == 0) {
			isNeedDo = true;
		} else {
			if (friendMemberid == null) {
				isNeedDo = true;
			} else {
				if (msgmode == 2000
						|| msgmode == 2300
						|| msgmode == 2310
						|| msgmode == 2400
						|| msgmode == 2410
						|| msgmode == 2500
						|| msgmode == 2510
						|| msgmode == 2600
						|| msgmode == 2610
						|| msgmode == 2700) {
					if (Define.curDoTopTag.equals("cur_chat")
							&& Define.curChatFriendMemberId
									.equals(friendMemberid)) {
						isNeedDo = false;
					} else {
						isNeedDo = true;
					}
				} else if (msgmode == 2100) {
					if (Define.curDoTopTag.equals("cur_friend_request")) {
						isNeedDo = false;
					} else {
						isNeedDo = true;
					}
				} else if (msgmode == 3000) {
					if (Define.curDoTopTag.equals("cur_huodong")) {
						isNeedDo = false;
					} else {
						isNeedDo = true;
					}
				} else {
					isNeedDo = true;
				}
			}
		}

		// When isNeedDo is false, no unread count is set on the new row before it is written.
		if (isNeedDo) {
			ChatLastModel curitemlast = null;
			int unreadNum = 0;
			try {
				curitemlast = dao.queryForId(uid);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (curitemlast != null) {
				unreadNum = curitemlast.getUnReadNum();
			}
			// The stored count is incremented: a stored 3 becomes 4, and a missing row gives 1.
			unreadNum++;
			itemlast.setUnReadNum(unreadNum);
		}
		try {
			dao.createOrUpdate(itemlast);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The friend id is passed as the "friendid" parameter to SyncGet. A reply is used only if its
	 * JSON has both "success" and "msg" keys and success equals 1. In that case the whole body is
	 * parsed as a FansList.
	 */
	private void GetUserInfoDataFromNet(final String friendid) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("friendid", friendid);

		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				if (Define.debug)
					Log.d("ReturnResult", String.valueOf(response));

				String succeeKey = "success";
				String msgKey = "msg";
				JSONObject jsObject = JSON.parseObject(response);
				if (jsObject == null || !jsObject.containsKey(succeeKey)
						|| !jsObject.containsKey(msgKey)) {
					return;
				}
				int success = jsObject.getIntValue(succeeKey);
				jsObject.getString(msgKey);

				if (success == 1) {
					FansList data = null;
					try {
						data = JSON.parseObject(response, FansList.class);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					if (data != null) {
						String myMemberid = Define.getCurMemberId(context);
						String fromType = "1";
						// Owner, friend id, fromType "1" and uid are overwritten locally, so the
						// row lands on the same key GetUserInfoData reads next.
						data.setFriendid(friendid);
						data.setMemberid(myMemberid);
						data.setFromType(fromType);
						data.setUid(myMemberid + friendid + fromType);
						try {
							Dao<FansList, String> dao = DataHelper.getHelper(
									context).getFansListDao();
							dao.createOrUpdate(data);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Failures are ignored; the caller's second lookup simply finds no row.
			@Override
			public void onFailure(int statusCode, Header[] headers, String response,
					Throwable error) {
			}
		};

		AppHttpClient.getInstance(context).SyncGet(
				NetMethodName.MEMBER_GETONEMEMBERPUBINFO, urlParams,
				responseHandler);
	}
}
