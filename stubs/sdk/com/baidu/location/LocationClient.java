/* Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient): asks Android's LocationManager and Geocoder. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端：start() 取一次位置（先取最近已知位置，没有就等一次更新，超时报 62），
 * 需要地址时用 Geocoder 反查地址和城市，在主线程交给监听者。
 */
public class LocationClient {

	/** 反查地址用（Robolectric 测试可经它的 ShadowGeocoder 给出地址） */
	public final Geocoder geocoder;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener update = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			found(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable timeout = new Runnable() {

		@Override
		public void run() {
			manager.removeUpdates(update);
			report(new BDLocation(), 62);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * Only openGps, timeOut and needAddress are read; settings such as the scan span and
	 * coordinate type, which the real client applies, are ignored here.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		try {
			for (String provider : providers) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					found(last);
					return;
				}
			}
			for (String provider : providers) {
				if (manager.isProviderEnabled(provider)) {
					manager.requestSingleUpdate(provider, update, Looper.getMainLooper());
				}
			}
			handler.postDelayed(timeout, option.timeOut);
		} catch (SecurityException e) {// 没有定位权限
			report(new BDLocation(), 167);
		} catch (IllegalArgumentException e) {
			report(new BDLocation(), 62);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(timeout);
		manager.removeUpdates(update);
	}

	private void found(Location location) {
		handler.removeCallbacks(timeout);
		manager.removeUpdates(update);
		final BDLocation result = new BDLocation();
		final int type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
		result.latitude = location.getLatitude();
		result.longitude = location.getLongitude();
		new Thread() {

			@Override
			public void run() {
				if (option.needAddress) {
					try {
						List<Address> list = geocoder.getFromLocation(result.latitude, result.longitude, 1);
						if (list != null && !list.isEmpty()) {
							result.city = list.get(0).getLocality();
							result.addrStr = list.get(0).getAddressLine(0);
						}
					} catch (IOException e) {// 没有地址，只报坐标
					}
				}
				report(result, type);
			}
		}.start();
	}

	private void report(final BDLocation result, int type) {
		result.locType = type;
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (started) {
					started = false;
					if (listener != null) {
						listener.onReceiveLocation(result);
					}
				}
			}
		});
	}
}
