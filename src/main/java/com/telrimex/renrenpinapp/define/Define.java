package com.telrimex.renrenpinapp.define;

import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.golshadi.majid.report.listener.DownloadManagerListener;
import com.loopj.android.http.TextHttpResponseHandler;
import com.telrimex.renrenpinapp.BuildConfig;
import com.telrimex.renrenpinapp.activity.ChatActivity;
import com.telrimex.renrenpinapp.activity.FullTipActivity;
import com.telrimex.renrenpinapp.activity.LockShowActivity;
import com.telrimex.renrenpinapp.activity.MainActivity;
import com.telrimex.renrenpinapp.chat.OnlineService;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.fragment.MessageFragment;
import com.telrimex.renrenpinapp.lister.ChatSendFileListener;
import com.telrimex.renrenpinapp.lister.onChatMessageChangedListner;
import com.telrimex.renrenpinapp.lister.onClearCacheCompleteListner;
import com.telrimex.renrenpinapp.lister.onDoCompleteListner;
import com.telrimex.renrenpinapp.lister.onLoginChangedListener;
import com.telrimex.renrenpinapp.lister.onUnReadMessageChangedListner;
import com.telrimex.renrenpinapp.lister.onUserMoreChangedListner;
import com.telrimex.renrenpinapp.model.ChatLastModel;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.CityList;
import com.telrimex.renrenpinapp.model.LocationErrorCode;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.model.MsgBody;
import com.telrimex.renrenpinapp.model.PhotoShowModel;
import com.telrimex.renrenpinapp.model.SendModel;
import com.telrimex.renrenpinapp.net.AppHttpClient;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.AppShortCutUtil;
import com.telrimex.renrenpinapp.utils.FilePathUtils;
import com.telrimex.renrenpinapp.utils.Utils;
import com.j256.ormlite.stmt.UpdateBuilder;

import org.apache.http.Header;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全局变量与公共方法：登录状态、定位、未读消息、通知、聊天发送等
 */
public class Define {
	private static final String PREF = "TelrimexRenrenpin";

	public static Member member;
	public static String memberid = "";
	public static boolean isLogined = false;
	public static boolean isLogining = false;
	public static String VER = "";
	public static String userId = "";
	public static String channelId = "";
	public static String peerinfo = "Android" + Build.VERSION.RELEASE;
	public static int unReadMessageCount = 0;
	public static double latitude = 0;
	public static double longitude = 0;
	public static String cityCode = "0519";
	public static String cityName = "常州";
	public static CityList cityGps = new CityList();// 定位到的城市
	public static int heart_bearinterval = 25;// 心跳间隔（秒）
	public static boolean isNetOk = true;
	public static boolean debug = BuildConfig.DEBUG;
	public static int widthPixels, heightPixels, densityDpi;
	public static float density;
	public static ArrayList<onLoginChangedListener> listLoginListner = new ArrayList<onLoginChangedListener>();
	public static ArrayList<onClearCacheCompleteListner> clearCacheListner = new ArrayList<onClearCacheCompleteListner>();
	public static ArrayList<onUserMoreChangedListner> userInfoChangedListners = new ArrayList<onUserMoreChangedListner>();
	public static ArrayList<onDoCompleteListner> mydoudouComLister = new ArrayList<onDoCompleteListner>();
	public static ArrayList<PhotoShowModel> photoShowLists = new ArrayList<PhotoShowModel>();
	/** 未读消息数变化（MainActivity 设置，显示角标） */
	public static onUnReadMessageChangedListner unReadMessageChangedListner;
	public static DownloadManagerListener downloadManagerListener;
	public static boolean isAppDowning = false;
	public static long lastCheckUpdateTime = 0;
	public static String curDoTopTag = "";// 当前在最上面的界面
	public static String curChatFriendMemberId = "";// 当前聊天的好友
	public static String myGpsAddress = "";
	public static String myShopName = "";
	public static long lastRushGpsTime = 0;
	public static boolean isGpsed = false;
	public static boolean isFirstUsed = true;

	public static final String MIME_JPG = "jpg";
	public static final String DEFAULT_HEAD_FILEPATH = new File(FilePathUtils.getImagePath(), "head.jpg").getPath();
	public static final String DEFAULT_CROP_FILEPATH = new File(FilePathUtils.getImagePath(), "crop.jpg").getPath();
	/** UDP 发送时序列化的 SendModel 属性 */
	public static final String[] DEFAULT_SEND_MODE = { "msgid", "msgmode", "msgtype", "frmid", "toid", "appver",
			"msgbody", "timestamp", "peerinfo" };

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	private static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	/**
	 * 登录成功：保存会员（账号、加密后的密码），重连聊天，通知登录监听
	 */
	public static void LoginSuccess(Context ctx, String username, String password, Member data) {
		if (member != null) {// 自动登录时沿用原来的账号密码
			if (TextUtils.isEmpty(username)) username = member.getMembercode();
			if (TextUtils.isEmpty(password)) password = member.getPassword();
		}
		if (!TextUtils.isEmpty(username)) data.setMembercode(username);
		if (!TextUtils.isEmpty(password)) data.setPassword(password);
		member = data;
		memberid = data.getMemberid();
		isLogined = true;
		sp(ctx).edit().putBoolean("LOGINED_Flag", true).putString("memberid", memberid).commit();
		try {
			DataHelper.getHelper(ctx).getMemberDao().createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		ctx.startService(new Intent(ctx, OnlineService.class).putExtra(OnlineService.CMD, OnlineService.RESET));
		for (onLoginChangedListener l : new ArrayList<onLoginChangedListener>(listLoginListner)) {
			l.LoginChanged(onLoginChangedListener.LOGIN_IN);
		}
	}

	/**
	 * 退出登录：清除登录状态、未读数和通知，通知登录监听（复制一份再遍历，监听者会移除自己）
	 */
	public static void LoginOut(Context ctx, Throwable e) {
		isLogined = false;
		memberid = "";
		member = new Member();
		UDPClientBase.isLogined = false;
		unReadMessageCount = 0;
		sp(ctx).edit().putBoolean("LOGINED_Flag", false).putString("memberid", "")
				.putInt("Un_Read_Message_Flag", 0).commit();
		AppShortCutUtil.resetBadgeCount(ctx);
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		for (onLoginChangedListener l : new ArrayList<onLoginChangedListener>(listLoginListner)) {
			l.LoginChanged(onLoginChangedListener.LOGIN_OUT);
		}
	}

	/**
	 * 从数据库读出当前会员到 member，不会为空
	 */
	public static Member getCurMember(Context ctx) {
		try {
			Member m = DataHelper.getHelper(ctx).getMemberDao().queryForId(getCurMemberId(ctx));
			if (m != null) member = m;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (member == null) member = new Member();
		return member;
	}

	public static String getCurMemberId(Context ctx) {
		if (TextUtils.isEmpty(memberid)) {
			memberid = sp(ctx).getString("memberid", "");
		}
		return memberid;
	}

	/**
	 * 更新消息的发送状态（0发送中 1成功 2失败）并通知聊天界面；回复类消息改的是原消息的 answer
	 */
	public static void DoSendState(Context ctx, ChatModel msg, int state) {
		if (msg == null) return;
		msg.setSendState(state);
		int mode = msg.getMsgmode();
		boolean reply = mode == 2310 || mode == 2410 || mode == 2510 || mode == 2610;
		String msgid = reply ? msg.getOriginalmsgid() : msg.getMsgid();
		int answer = reply && state != 1 ? 0 : msg.getAnswer();
		try {
			UpdateBuilder<ChatModel, String> ub = DataHelper.getHelper(ctx).getChatListDao().updateBuilder();
			ub.where().eq("msgid", msgid);
			if (reply) {
				ub.updateColumnValue("answer", answer);
			} else {
				ub.updateColumnValue("sendState", state);
			}
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for (onChatMessageChangedListner l : new ArrayList<onChatMessageChangedListner>(ChatActivity.chatMessageListner)) {
			if (l != null && l.doMessageChanged(msgid, mode, state, answer) == 1) break;
		}
	}

	// 对应界面在最上面时不提示
	private static boolean isOnTop(int msgmode, String friendMemberid) {
		String tag = msgmode == 2100 || msgmode == 2110 ? "cur_friend_request"
				: msgmode == 1000 || msgmode == 3000 ? "cur_huodong" : "cur_chat";
		return curDoTopTag.equals(tag) && (!tag.equals("cur_chat") || curChatFriendMemberId.equals(friendMemberid));
	}

	/**
	 * 通知栏提示；锁屏或黑屏时弹出锁屏提示界面。type 0 聊天，1 其他
	 */
	public static void DoNotifyTip(Context ctx, int msgmode, String friendMemberid, String nickname,
			String displayname, String body, int type) {
		if (isOnTop(msgmode, friendMemberid)) return;
		String title = !TextUtils.isEmpty(displayname) ? displayname : !TextUtils.isEmpty(nickname) ? nickname
				: msgmode == 1000 ? "系统通知" : msgmode == 3000 ? "商户活动" : msgmode == 2100 || msgmode == 2110 ? "好友请求" : "人人拼";
		KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		if (km.isKeyguardLocked() || !pm.isInteractive()) {
			ctx.startActivity(new Intent(ctx, LockShowActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(LockShowActivity.SHOW_VALUE, title + "：" + body));
		}
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("message", "消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		PendingIntent pi = PendingIntent.getActivity(ctx, type, new Intent(ctx, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		nm.notify(type, new NotificationCompat.Builder(ctx, "message").setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title).setContentText(body).setAutoCancel(true).setContentIntent(pi).build());
	}

	/**
	 * 新消息提示音（静音时不响，振动模式时振动）
	 */
	public static void DoPlayMusicOrVibrator(Context ctx, int msgmode, String friendMemberid) {
		if (isOnTop(msgmode, friendMemberid)) return;
		try {
			int mode = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
			if (mode == AudioManager.RINGER_MODE_NORMAL) {
				Ringtone r = RingtoneManager.getRingtone(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				if (r != null) r.play();
			} else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
				((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新统计未读消息数：保存、更新角标，并在 handler 的线程通知 MainActivity
	 */
	public static void DoSumUnReadMessageCount(Context ctx, int msgmode, String friendMemberid, Handler handler) {
		int num = 0;
		try {
			for (ChatLastModel item : DataHelper.getHelper(ctx).getChatLastListDao()
					.queryForEq("myMemberid", getCurMemberId(ctx))) {
				num += item.getUnReadNum();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		unReadMessageCount = num;
		sp(ctx).edit().putInt("Un_Read_Message_Flag", num).commit();
		AppShortCutUtil.setBadgeCount(ctx, num);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (unReadMessageChangedListner != null) unReadMessageChangedListner.doUnReadMessageChanged();
			}
		});
	}

	/**
	 * 清除一条会话的未读数，并在主线程通知消息列表
	 */
	public static void ClearUnReadMessageNum(Context ctx, final String uid) {
		try {
			UpdateBuilder<ChatLastModel, String> ub = DataHelper.getHelper(ctx).getChatLastListDao().updateBuilder();
			ub.where().eq("uid", uid);
			ub.updateColumnValue("unReadNum", 0);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		DoSumUnReadMessageCount(ctx, 0, null, mainHandler);
		if (unReadMessageCount == 0) {
			((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (MessageFragment.clearListner != null) MessageFragment.clearListner.doUnReadMessageClear(uid);
			}
		});
	}

	/**
	 * 会话列表和通知里显示的消息摘要
	 */
	public static String ChatLastGetShowBody(int msgmode, int msgtype, String message) {
		switch (msgmode % 100 == 10 && msgmode > 2200 ? msgmode - 10 : msgmode) {
		case 2000:
			if (msgtype == 2) return "[图片]";
			if (msgtype == 5) return "[位置]";
			break;
		case 2300:
			return "[求亲亲]";
		case 2400:
			return "[求抱抱]";
		case 2500:
			return "[送你碎片]";
		case 2600:
			return "[向你索要碎片]";
		case 2700:
			return "[我请客]";
		case 1000:
			if (TextUtils.isEmpty(message)) return "系统发了一个通知";
			break;
		case 3000:
			if (TextUtils.isEmpty(message)) return "商户送了您一个碎片红包";
			break;
		}
		return message == null ? "" : message;
	}

	/**
	 * 生成 UDP 发送的消息
	 */
	public static SendModel getSendModel(Context ctx, String frmid, String toid, int msgtype, String msgid,
			int msgmode, MsgBody body, long timestamp) {
		SendModel item = new SendModel();
		item.setMsgid(msgid);
		item.setMsgmode(msgmode);
		item.setMsgtype(msgtype);
		item.setFrmid(frmid);
		item.setToid(toid);
		item.setAppver(VER);
		item.setMsgbody(body);
		item.setTimestamp(timestamp);
		item.setPeerinfo(peerinfo);
		return item;
	}

	/**
	 * 百度定位返回码转成结果说明
	 */
	public static LocationErrorCode getErrorString(int locType) {
		LocationErrorCode item = new LocationErrorCode();
		item.setOk(locType == 61 || locType == 161 || locType == 65 || locType == 66);
		switch (locType) {
		case 62:
			item.setErrorDes("无法获取有效定位依据，请检查定位权限或网络");
			break;
		case 63:
			item.setErrorDes("网络异常");
			break;
		case 67:
			item.setErrorDes("离线定位失败");
			break;
		case 68:
			item.setErrorDes("网络连接失败");
			break;
		case 167:
			item.setErrorDes("服务端定位失败");
			break;
		default:
			item.setErrorDes(item.isOk() ? "" : "未知错误：" + locType);
		}
		return item;
	}

	/**
	 * 定位到城市后，还没有选过城市时使用定位的城市
	 */
	public static void setSelecteCity(Context ctx, BDLocation location) {
		String name = location.getCity();
		SharedPreferences share = sp(ctx);
		if (TextUtils.isEmpty(name) || share.contains("last_city_code")) return;
		try {
			for (CityList item : DataHelper.getHelper(ctx).getCityLisDao().queryForAll()) {
				if (!TextUtils.isEmpty(item.getCityname()) && name.startsWith(item.getCityname())) {
					cityCode = item.getCitycode();
					cityName = item.getCityname();
					share.edit().putString("last_city_code", cityCode).putString("last_city_name", cityName).commit();
					break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 兜兜已满提示
	 */
	public static void ShowFullDialog(Context ctx) {
		ctx.startActivity(new Intent(ctx, FullTipActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void ShareApp(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "我在用人人拼，一起来拼吧！");
		ctx.startActivity(Intent.createChooser(intent, "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * 上传聊天图片，按 fileName 保存在服务器上
	 */
	public static void ChatSendFile(Context ctx, File file, String fileName, final ChatSendFileListener listener) {
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("photodata", Utils.fileToBase64(file));
		dataParams.put("extname", MIME_JPG);
		dataParams.put("photomode", "3");
		dataParams.put("filename", fileName);
		AppHttpClient.getInstance(ctx).postAsync(NetMethodName.SYSTEM_UPLOADPHOTO, new HashMap<String, String>(),
				dataParams, new TextHttpResponseHandler() {
					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						listener.SendProgress((int) bytesWritten, (int) totalSize);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						boolean ok = false;
						try {
							ok = JSON.parseObject(response).getIntValue("success") == 1;
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (ok) {
							listener.SendSuccess();
						} else {
							listener.SendFail();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
						listener.SendFail();
					}
				});
	}

	public static String getSex(int sex) {
		return sex == 1 ? "男" : "女";
	}
}
