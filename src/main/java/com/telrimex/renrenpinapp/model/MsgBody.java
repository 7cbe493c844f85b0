/*
 * Body of a chat message as carried in JSON, nested inside SendModel. It has the same content
 * fields as ChatModel (text, file, image size, answer, location, goods and profile) plus friendid,
 * shopid, and a success code with a message for replies. None of it is marked for database
 * storage.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 消息体（收发消息的JSON）
 */
public class MsgBody extends BaseModel {
	/** 消息类型 */
	private int msgtype;
	/** 消息内容 */
	private String message;
	/** 语音、图片文件地址 */
	private String streamfile;
	/** 头像 */
	private String biglogo;
	/** 昵称 */
	private String nickname;
	/** 图片宽度 */
	private int width;
	/** 图片高度 */
	private int height;
	/** 对方的应答 */
	private int answer;
	/** 对方的会员ID */
	private String friendid;
	/** 性别 */
	private int sex;
	/** 个人说明 */
	private String remark;
	/** 城市名称 */
	private String cityname;
	/** 出生年月 */
	private String birthday;
	/** 昵称首字母 */
	private String firstletter;
	/** 所应答消息的ID */
	private String originalmsgid;
	/** 位置说明 */
	private String location;
	/** 纬度 */
	private String lat;
	/** 经度 */
	private String lng;
	/** 门店名称 */
	private String shopname;
	/** 商品名称 */
	private String objectname;
	/** 碎片ID */
	private String pieceid;
	/** 门店ID */
	private String shopid;
	/** 结果 1成功 */
	private int success;
	/** 结果说明 */
	private String msg;

	/**
	 * msgtype also exists on SendModel and ChatModel, and nothing here keeps the copies equal, so
	 * code that builds or reads a message must fill each one.
	 */
	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStreamfile() {
		return streamfile;
	}

	public void setStreamfile(String streamfile) {
		this.streamfile = streamfile;
	}

	public String getBiglogo() {
		return biglogo;
	}

	public void setBiglogo(String biglogo) {
		this.biglogo = biglogo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * width and height are ints and stay 0 for bodies without an image.
	 */
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * answer is an int code and originalmsgid names the message being answered; both keep their
	 * defaults, 0 and null, when the body is not an answer.
	 */
	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	/**
	 * friendid carries a member id inside the body, apart from SendModel's frmid and toid.
	 */
	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getFirstletter() {
		return firstletter;
	}

	public void setFirstletter(String firstletter) {
		this.firstletter = firstletter;
	}

	public String getOriginalmsgid() {
		return originalmsgid;
	}

	public void setOriginalmsgid(String originalmsgid) {
		this.originalmsgid = originalmsgid;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * lat and lng are strings, matching ChatModel's fields of the same names, so values can move
	 * between them unchanged.
	 */
	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getObjectname() {
		return objectname;
	}

	public void setObjectname(String objectname) {
		this.objectname = objectname;
	}

	public String getPieceid() {
		return pieceid;
	}

	public void setPieceid(String pieceid) {
		this.pieceid = pieceid;
	}

	/**
	 * shopid has no counterpart in ChatModel, so it is lost if only a ChatModel row is stored.
	 */
	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	/**
	 * success and msg describe the outcome of a request: 1 means success, and msg holds the
	 * explanation.
	 */
	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
