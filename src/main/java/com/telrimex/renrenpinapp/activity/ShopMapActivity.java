/*
 * Shows a Baidu map centred on one point with a marker, in three modes chosen by the "index"
 * intent extra. "shop" uses latitude and longitude strings from the intent, "my" uses the last
 * position stored in Define, and any other value starts a fresh location fix. In that third mode
 * the static listnerl points at this activity, the location client's result arrives in
 * DoGpsComple, and in "chat" mode the title's right button returns RESULT_OK once a fix has
 * succeeded. The map view is created in code and follows the activity's resume, pause and destroy
 * calls.
 */
package com.telrimex.renrenpinapp.activity;

import android.support.v7.widget.AppCompatTextView;
import android.widget.FrameLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.RenrenpinApplication;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.lister.onDoGpsCompleteListner;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;

/**
 * 地图位置：商户位置（shop）、我的位置（my），聊天中定位后发送我的位置（chat）
 */
public class ShopMapActivity extends BaseActivity implements onDoGpsCompleteListner {

	/** 设置后由它代替MainNewFragment接收定位结果 */
	public static onDoGpsCompleteListner listnerl;
	private TitleView viewTitle;
	private MapView mapView;
	private BaiduMap baiduMap;
	private AppCompatTextView tv_address;
	private String index;
	private boolean isGpsed = false;

	@Override
	protected Object getContentViewId() {
		// index is read together with the layout id; IniData and the right-button handler both
		// branch on it.
		index = getIntent().getStringExtra("index");
		return R.layout.activity_shop_map;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		tv_address = (AppCompatTextView) findViewById(R.id.tv_address);
		// The MapView is built here and placed in fl_map rather than declared in the layout.
		mapView = new MapView(this);
		((FrameLayout) findViewById(R.id.fl_map)).addView(mapView);
		baiduMap = mapView.getMap();
	}

	@Override
	protected void IniLister() {
		viewTitle.setListner(new onTitleListner() {

			@Override
			public void RightClick() {
				// The send action exists only in chat mode; in the other modes the right button is
				// hidden and ignored.
				if (!"chat".equals(index)) {
					return;
				}
				if (isGpsed) {
					setResult(RESULT_OK);
					thisFinish();
				} else {
					Utils.toast(ShopMapActivity.this, "正在定位，请稍候");
				}
			}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});
	}

	@Override
	protected void IniData() {
		viewTitle.setShowRight("chat".equals(index));
		if ("shop".equals(index)) {
			viewTitle.setTitle("商户位置");
			// Both extras go through Double.parseDouble, which throws if either is missing or not
			// a number.
			showPosition(Double.parseDouble(getIntent().getStringExtra("Map_Latitude")),
					Double.parseDouble(getIntent().getStringExtra("Map_Longitude")));
		} else if ("my".equals(index)) {
			viewTitle.setTitle("我的位置");
			tv_address.setText(Define.myGpsAddress);
			showPosition(Define.latitude, Define.longitude);
		} else {
			viewTitle.setTitle("我的位置");
			viewTitle.setRightName(R.string.add_send);
			listnerl = this;
			showProgressDialog("定位中...");
			((RenrenpinApplication) getApplication()).mLocationClient.start();
		}
	}

	@Override
	public void DoGpsComple(BDLocation location) {
		((RenrenpinApplication) getApplication()).mLocationClient.stop();
		cancelProgressDialog();
		// On a null or failed location the dialog still closes but isGpsed stays false, so the
		// send button keeps asking the user to wait.
		if (location != null && Define.getErrorString(location.getLocType()).isOk()) {
			isGpsed = true;
			// The address and name are left in Define; setResult carries no extras.
			Define.myGpsAddress = location.getAddrStr();
			Define.myShopName = "我的位置";
			tv_address.setText(Define.myGpsAddress);
			showPosition(location.getLatitude(), location.getLongitude());
		}
	}

	/** 地图中心移到该点，并在那里加一个标记 */
	private void showPosition(double latitude, double longitude) {
		LatLng point = new LatLng(latitude, longitude);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		// Each call adds a new marker without clearing earlier ones.
		baiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_chat_menu_didian)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView needs the activity's lifecycle calls to manage its rendering.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}

	@Override
	protected void onDestroy() {
		listnerl = null;
		mapView.onDestroy();
		super.onDestroy();
	}
}
