package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 消息体（收发消息的JSON）
 */
public class MsgBody extends BaseModel {
	private int msgtype;
	private String message;
	private String streamfile;
	private String biglogo;
	private String nickname;
	private int width;
	private int height;
	private int answer;
	private String friendid;
	private int sex;
	private String remark;
	private String cityname;
	private String birthday;
	private String firstletter;
	private String originalmsgid;
	private String location;
	private String lat;
	private String lng;
	private String shopname;
	private String objectname;
	private String pieceid;
	private String shopid;
	private int success;
	private String msg;

	public int getMsgtype() { return msgtype; }
	public void setMsgtype(int msgtype) { this.msgtype = msgtype; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getStreamfile() { return streamfile; }
	public void setStreamfile(String streamfile) { this.streamfile = streamfile; }
	public String getBiglogo() { return biglogo; }
	public void setBiglogo(String biglogo) { this.biglogo = biglogo; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public int getAnswer() { return answer; }
	public void setAnswer(int answer) { this.answer = answer; }
	public String getFriendid() { return friendid; }
	public void setFriendid(String friendid) { this.friendid = friendid; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getCityname() { return cityname; }
	public void setCityname(String cityname) { this.cityname = cityname; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public String getFirstletter() { return firstletter; }
	public void setFirstletter(String firstletter) { this.firstletter = firstletter; }
	public String getOriginalmsgid() { return originalmsgid; }
	public void setOriginalmsgid(String originalmsgid) { this.originalmsgid = originalmsgid; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getLat() { return lat; }
	public void setLat(String lat) { this.lat = lat; }
	public String getLng() { return lng; }
	public void setLng(String lng) { this.lng = lng; }
	public String getShopname() { return shopname; }
	public void setShopname(String shopname) { this.shopname = shopname; }
	public String getObjectname() { return objectname; }
	public void setObjectname(String objectname) { this.objectname = objectname; }
	public String getPieceid() { return pieceid; }
	public void setPieceid(String pieceid) { this.pieceid = pieceid; }
	public String getShopid() { return shopid; }
	public void setShopid(String shopid) { this.shopid = shopid; }
	public int getSuccess() { return success; }
	public void setSuccess(int success) { this.success = success; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
}
