/* Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption): the setters the app calls. */
package com.baidu.location;

/**
 * 定位参数：超时、是否用 GPS、是否要地址。坐标系、产品名、模式和方向在替身里不起作用。
 */
public class LocationClientOption {

	/** 定位模式（高精度：GPS 加网络） */
	public enum LocationMode {
		Hight_Accuracy
	}

	int timeOut;
	boolean openGps;
	boolean needAddress;

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
