package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrimex.renrenpinapp.lister.onFileUploadChangedListner;
import com.telrimex.renrenpinapp.utils.Utils;

/**
 * 聊天消息，uid自增用于排序
 */
@DatabaseTable(tableName = "ChatModel")
public class ChatModel extends BaseModel {
	@DatabaseField(generatedId = true)
	private int uid;
	@DatabaseField
	private String msgid;
	@DatabaseField
	private int msgmode;
	@DatabaseField
	private int msgtype;
	@DatabaseField
	private String myMemberId;
	@DatabaseField
	private String friendMemberId;
	@DatabaseField
	private int sendState;
	@DatabaseField
	private String message;
	@DatabaseField
	private String streamfile;
	@DatabaseField
	private String filepath;
	@DatabaseField
	private int fromtype;
	@DatabaseField
	private long timestamp;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String displayname;
	@DatabaseField
	private String head;
	@DatabaseField
	private String friendHead;
	@DatabaseField
	private String friendNickname;
	@DatabaseField
	private int width;
	@DatabaseField
	private int height;
	@DatabaseField
	private int answer;
	@DatabaseField
	private String originalmsgid;
	@DatabaseField
	private String location;
	@DatabaseField
	private String lat;
	@DatabaseField
	private String lng;
	@DatabaseField
	private String shopname;
	@DatabaseField
	private String objectname;
	@DatabaseField
	private String pieceid;
	@DatabaseField
	private int sex;
	@DatabaseField
	private String remark;
	@DatabaseField
	private String cityname;
	@DatabaseField
	private String birthday;
	@DatabaseField
	private String firstletter;
	private int sendCount;
	private long lastSend;
	private transient onFileUploadChangedListner loadlistner;

	public String getMsgid() { return msgid; }
	public void setMsgid(String msgid) { this.msgid = msgid; }
	public int getMsgmode() { return msgmode; }
	public void setMsgmode(int msgmode) { this.msgmode = msgmode; }
	public int getMsgtype() { return msgtype; }
	public void setMsgtype(int msgtype) { this.msgtype = msgtype; }
	public String getMyMemberId() { return myMemberId; }
	public void setMyMemberId(String myMemberId) { this.myMemberId = myMemberId; }
	public String getFriendMemberId() { return friendMemberId; }
	public void setFriendMemberId(String friendMemberId) { this.friendMemberId = friendMemberId; }
	public int getSendState() { return sendState; }
	public void setSendState(int sendState) { this.sendState = sendState; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getStreamfile() { return streamfile; }
	public void setStreamfile(String streamfile) { this.streamfile = streamfile; }
	public String getFilepath() { return filepath; }
	public void setFilepath(String filepath) { this.filepath = filepath; }
	public int getFromtype() { return fromtype; }
	public void setFromtype(int fromtype) { this.fromtype = fromtype; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public void setDisplayname(String displayname) { this.displayname = displayname; }
	public String getHead() { return head; }
	public void setHead(String head) { this.head = head; }
	public void setFriendHead(String friendHead) { this.friendHead = friendHead; }
	public void setFriendNickname(String friendNickname) { this.friendNickname = friendNickname; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public int getAnswer() { return answer; }
	public void setAnswer(int answer) { this.answer = answer; }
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
	public int getSendCount() { return sendCount; }
	public void setSendCount(int sendCount) { this.sendCount = sendCount; }
	public long getLastSend() { return lastSend; }
	public void setLastSend(long lastSend) { this.lastSend = lastSend; }
	public onFileUploadChangedListner getLoadlistner() { return loadlistner; }

	public Object deepCopy() throws Exception {
		return Utils.deepCopy(this);
	}
}
