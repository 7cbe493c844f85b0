/*
 * Android service that keeps the UDP chat client running. On creation, and on each start command
 * whose CMD extra is RESET, it copies saved user and session settings from SharedPreferences into
 * Define's static fields, then stops and restarts the UDPClientBase singleton; onDestroy stops it.
 * The static isRUN flag is true from onCreate until onDestroy.
 */
package com.telrimex.renrenpinapp.chat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.utils.NetUtil;
import com.telrimex.renrenpinapp.utils.Utils;

/**
 * 可以后台运行的自定义服务
 * 
 */

public class OnlineService extends Service {
	public static boolean isRUN = false;
	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		isRUN = true;
		resetClient();
	}

	public static final String CMD = "CMD";
	public static final String RESET = "RESET";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String cmd = intent.getStringExtra(CMD);
			// A missing extra becomes empty so equals cannot throw; any value other than RESET
			// does nothing.
			cmd = (cmd == null) ? "" : cmd;
			if (cmd.equals(RESET)) {
				resetClient();
			}
		}
		// START_STICKY has the system recreate the service after it is killed, possibly with a
		// null intent, which is why the intent is checked above.
		return START_STICKY;
	}

	/**
	 * Settings are read first so Define holds the saved values before the client starts; a failed
	 * stop is only logged and start is still tried, while a failed start is shown as a long toast.
	 */
	protected void resetClient() {
		ReadLocalData();
		try {
			UDPClientBase.getInstance(context).stop();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			UDPClientBase.getInstance(context).start();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "错误：" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRUN = false;
		try {
			UDPClientBase.getInstance(context).stop();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void ReadLocalData() {

		SharedPreferences share = getSharedPreferences("TelrimexRenrenpin", Context.MODE_PRIVATE);
		Define.userId = share.getString("UserId_Flag", "");
		Define.channelId = share.getString("ChannelId_Flag", "");
		Define.VER = Utils.getVersionName(this);
		Define.peerinfo = "Android" + Build.VERSION.RELEASE;
		Define.memberid = share.getString("memberid", "");
		Define.isLogined = share.getBoolean("LOGINED_Flag", false);
		Define.unReadMessageCount = share.getInt("Un_Read_Message_Flag",
				0);

		Define.latitude = share.getFloat("latitude", 0);
		Define.longitude = share.getFloat("longitude", 0);

		Define.cityCode = share.getString("last_city_code", "0519");
		Define.cityName = share.getString("last_city_name", "常州");

		// Interval in seconds: network type 2 gives 55 and type 1 gives 25; any other type keeps
		// the value already in Define.
		if (NetUtil.getNetworkType(this) == 2) {
			Define.heart_bearinterval = 55;
		} else if (NetUtil.getNetworkType(this) == 1) {
			Define.heart_bearinterval = 25;
		}
		if (Define.isLogined) {
			Define.getCurMember(this);
		}
	}

}
