/*
 * Acts as the splash screen. It reads the first-use flag, starts the chat service, then asks the
 * server whether the local city table is current. The city version flag stored in
 * SharedPreferences goes with the request. When the server answers "1", the city table and the
 * stored flag are replaced with the returned data. On success and on failure alike, the screen
 * then opens MainActivity and finishes.
 */
package com.telrimex.renrenpinapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.chat.OnlineService;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.model.CityList;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class WelcomeActivity extends BaseActivity {
	private LinearLayout ll_background;
	@Override
	protected Object getContentViewId() {
		// From API 19 the navigation bar is made translucent so the splash layout draws behind it.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		return R.layout.activity_welcome;
	}

	@Override
	public void LoginChanged(int type) {

	}

	@Override
	protected void IniView() {
		ll_background = (LinearLayout) this.findViewById(R.id.ll_background);
	}

	@Override
	protected void IniLister() {
		
	}

	@Override
	protected void IniData() {
		SharedPreferences sp = getSharedPreferences("TelrimexRenrenpin", MODE_PRIVATE);
		// Defaults to true when the key has never been written, so a fresh install counts as first
		// use.
		Define.isFirstUsed = sp.getBoolean("FirstUsed_Flag", true);
		// 聊天服务创建时读回保存的登录，要在主界面建Tab之前
		startService(new Intent(this, OnlineService.class));
		// The remaining flow runs asynchronously in the response handler, which is what leaves
		// this screen.
		getCityList();
	}

	@SuppressLint("NewApi")
	private void gotoMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// The transition is overridden after both startActivity and finish, so neither the open
		// nor the close animates.
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void thisFinish() {

	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		// setBackground exists from API 16 (JELLY_BEAN); older versions use the deprecated setter.
		// Setting null drops the view's reference to the splash drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ll_background.setBackground(null);
		}else{
			ll_background.setBackgroundDrawable(null);
		}
		super.onDestroy();
	}

	/** 获取城市列表 */
	private void getCityList() {
		SharedPreferences sp = getSharedPreferences("TelrimexRenrenpin", MODE_PRIVATE);
		String CheckDataCity_Flag = sp.getString("CheckDataCity_Flag", "");

		List<CityList> datalist = null;
		try {
			Dao<CityList, String> daoOpe = DataHelper.getHelper(this).getCityLisDao();
			datalist = daoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// An empty table or a failed query sends an empty flag instead of the stored one, so the
		// stored flag is sent only while city rows exist.
		if (datalist == null || datalist.size() <= 0) {
			CheckDataCity_Flag = "";
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CheckDataCity", CheckDataCity_Flag);
		HttpGet(null, false, DataState.class, NetMethodName.BASS_CITYLIST, params, new MyTextHttpResponseHandler<DataState>(this) {
			@Override
			protected void toOnSuccess(int statusCode, Header[] headers, String responseString, DataState model) {
				// Only "1" triggers a rewrite; any other value keeps the local rows and the stored
				// flag as they are.
				if ("1".equals(model.getNeedupdate())) {
					List<CityList> datalist = null;
					try {
						// A parse failure is swallowed and leaves datalist null, so the table is
						// neither cleared nor refilled and the old flag stays.
						datalist = JSON.parseArray(model.getDataset(), CityList.class);
					} catch (Exception e) {
					}
					if (datalist != null) {
						// The whole table is cleared before inserting, so the server's dataset
						// replaces the old one rather than being merged into it.
						DataHelper.getHelper(WelcomeActivity.this).ClearCity();

						int size = datalist.size();
						try {
							Dao<CityList, String> daoOpe = DataHelper.getHelper(WelcomeActivity.this).getCityLisDao();
							// A SQLException ends the loop at the failing row; the rows already
							// written stay, and the flag below is still saved.
							for (int i = 0; i < size; i++) {
								daoOpe.createOrUpdate(datalist.get(i));
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// 存储标识
						SharedPreferences sp = getSharedPreferences("TelrimexRenrenpin", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// The new flag is stored only after the rows are written; commit writes it
						// synchronously before leaving the screen.
						editor.putString("CheckDataCity_Flag", model.getCheckdata());
						editor.commit();
					}
				}
				gotoMain();
			}

			@Override
			protected void toOnFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				gotoMain();
			}
		});
	}
}
