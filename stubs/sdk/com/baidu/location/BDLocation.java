/* Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): only what the app reads. */
package com.baidu.location;

/**
 * 一次定位结果：定位类型（61 GPS、161 网络；62、167 为失败）、经纬度、地址和城市。
 */
public class BDLocation {

	/**
	 * Fields only, unlike the real class's public setters.
	 */
	int locType;
	double latitude;
	double longitude;
	String addrStr;
	String city;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
