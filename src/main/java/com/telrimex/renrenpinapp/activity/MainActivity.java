/*
 * Hosts the app's main screen: four bottom text tabs switch among four fragments kept in one
 * container, and the screen relays location fixes and unread-count changes to its views. IniLister
 * publishes this activity through the static onDoComPleteListnerGps and
 * Define.unReadMessageChangedListner and registers a local login-off receiver; onDestroy clears
 * and unregisters all three. IniData shows tab 0 and starts the application's location client,
 * whose results reach DoGpsComple and are forwarded to MainRenRenPinFragment. Each onResume
 * refreshes the unread badge and asks for a version check once more than an hour has passed since
 * the last one.
 */
package com.telrimex.renrenpinapp.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.baidu.location.BDLocation;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.RenrenpinApplication;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.fragment.MainDaTingFragment;
import com.telrimex.renrenpinapp.fragment.MainMyFragment;
import com.telrimex.renrenpinapp.fragment.MainPinYouFragment;
import com.telrimex.renrenpinapp.fragment.MainRenRenPinFragment;
import com.telrimex.renrenpinapp.lister.onDoGpsCompleteListner;
import com.telrimex.renrenpinapp.lister.onUnReadMessageChangedListner;

/**
 * 主界面：底部四个Tab（人人拼、大厅、拼友、我的），启动定位和版本检查
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, onDoGpsCompleteListner, onUnReadMessageChangedListner {

	public static onDoGpsCompleteListner onDoComPleteListnerGps;
	/**
	 * Tab classes in the same order as tv_tabs; each class name is also the fragment's tag, so
	 * index i always maps to the same fragment and the same text view.
	 */
	private static final Class<?>[] tabs = { MainRenRenPinFragment.class, MainDaTingFragment.class,
			MainPinYouFragment.class, MainMyFragment.class };
	/**
	 * In milliseconds: 3600000 ms is 60 minutes.
	 */
	private static final long UPDATE_TIME = 3600000;// 自动检查更新的间隔
	private AppCompatTextView[] tv_tabs = new AppCompatTextView[4];
	private AppCompatTextView tv_unread;

	/**
	 * Listens for the local "action.renrenapp.login_off" broadcast and logs the user out from this
	 * screen.
	 */
	private BroadcastReceiver loginOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Define.LoginOut(MainActivity.this, null);
		}
	};

	@Override
	protected Object getContentViewId() {
		return R.layout.activity_main;
	}

	@Override
	protected void IniView() {
		int[] ids = { R.id.tv_main1, R.id.tv_main2, R.id.tv_main3, R.id.tv_main4 };
		for (int i = 0; i < ids.length; i++) {
			tv_tabs[i] = (AppCompatTextView) findViewById(ids[i]);
		}
		tv_unread = (AppCompatTextView) findViewById(R.id.tv_unread);
	}

	@Override
	protected void IniLister() {
		// tv_tabs is filled by IniView; a slot still null here would throw on setOnClickListener.
		for (AppCompatTextView tv : tv_tabs) {
			tv.setOnClickListener(this);
		}
		onDoComPleteListnerGps = this;
		Define.unReadMessageChangedListner = this;
		LocalBroadcastManager.getInstance(this).registerReceiver(loginOffReceiver,
				new IntentFilter("action.renrenapp.login_off"));
	}

	@Override
	protected void IniData() {
		FragmentChange(0);
		((RenrenpinApplication) getApplication()).mLocationClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		doUnReadMessageChanged();
		// Example: if lastCheckUpdateTime is still 0, the difference is far above one hour and the
		// check runs with false.
		if (System.currentTimeMillis() - Define.lastCheckUpdateTime > UPDATE_TIME) {
			getNewVersion(false);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tv_tabs.length; i++) {
			if (v == tv_tabs[i]) {
				FragmentChange(i);
			}
		}
	}

	/**
	 * 第一次调用时四个Tab一起加入，之后只做显示隐藏
	 */
	private void FragmentChange(int index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Visits all four tabs on every call so that exactly one is shown and the other three are
		// hidden, and the selected text color follows the same index.
		for (int i = 0; i < tabs.length; i++) {
			Fragment mFragment = getFragmentManager().findFragmentByTag(tabs[i].getName());
			if (mFragment == null) {
				mFragment = Fragment.instantiate(this, tabs[i].getName());
				ft.add(R.id.fl_main, mFragment, tabs[i].getName());
			}
			if (i == index) {
				ft.show(mFragment);
			} else {
				ft.hide(mFragment);
			}
			tv_tabs[i].setTextColor(getResources().getColor(
					i == index ? R.color.main_botton_text_selected : R.color.text_color));
		}
		// Allowing state loss lets a tab switch commit even after the activity's state has been
		// saved, at the cost of that switch not being kept in the saved state.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void DoGpsComple(BDLocation location) {
		if (MainRenRenPinFragment.onDoComPleteListnerGps != null) {
			MainRenRenPinFragment.onDoComPleteListnerGps.DoGpsComple(location);
		}
	}

	@Override
	public void doUnReadMessageChanged() {
		// Example: 0 hides the badge, 7 shows "7", 150 shows "99+".
		int count = Define.unReadMessageCount;
		tv_unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		tv_unread.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	@Override
	public void LoginChanged(int loginType) {
		// 登出时不关闭主界面，只刷新未读数
		doUnReadMessageChanged();
	}

	@Override
	protected void thisFinish() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Clearing the static references stops later callbacks from reaching a destroyed activity.
		onDoComPleteListnerGps = null;
		Define.unReadMessageChangedListner = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loginOffReceiver);
		super.onDestroy();
	}
}
