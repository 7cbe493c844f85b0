/*
 * One chat message, stored in the ChatModel table through ORMLite. It holds both parties' ids and
 * display data, the message content, any file, location or goods details, and the send state.
 * Fields marked @DatabaseField become columns. sendCount, lastSend and the upload listener are not
 * columns, so they live only in memory and come back as defaults when a row is loaded. deepCopy
 * hands the whole object to Utils.deepCopy to get a separate copy.
 */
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
	/** 自增序号，用于排序 */
	@DatabaseField(generatedId = true)
	private int uid;
	/** 消息ID */
	@DatabaseField
	private String msgid;
	/** 消息模式 */
	@DatabaseField
	private int msgmode;
	/** 消息类型 */
	@DatabaseField
	private int msgtype;
	/** 自己的会员ID */
	@DatabaseField
	private String myMemberId;
	/** 对方的会员ID */
	@DatabaseField
	private String friendMemberId;
	/** 发送状态 0发送中 1成功 2失败 */
	@DatabaseField
	private int sendState;
	/** 消息内容 */
	@DatabaseField
	private String message;
	/** 语音、图片文件地址 */
	@DatabaseField
	private String streamfile;
	/** 本地文件路径 */
	@DatabaseField
	private String filepath;
	/** 来源 1自己发出 2对方发来 */
	@DatabaseField
	private int fromtype;
	/** 时间戳 */
	@DatabaseField
	private long timestamp;
	/** 昵称 */
	@DatabaseField
	private String nickname;
	/** 备注名 */
	@DatabaseField
	private String displayname;
	/** 自己的头像 */
	@DatabaseField
	private String head;
	/** 对方的头像 */
	@DatabaseField
	private String friendHead;
	/** 对方的昵称 */
	@DatabaseField
	private String friendNickname;
	/** 图片宽度 */
	@DatabaseField
	private int width;
	/** 图片高度 */
	@DatabaseField
	private int height;
	/** 对方的应答 */
	@DatabaseField
	private int answer;
	/** 所应答消息的ID */
	@DatabaseField
	private String originalmsgid;
	/** 位置说明 */
	@DatabaseField
	private String location;
	/** 纬度 */
	@DatabaseField
	private String lat;
	/** 经度 */
	@DatabaseField
	private String lng;
	/** 门店名称 */
	@DatabaseField
	private String shopname;
	/** 商品名称 */
	@DatabaseField
	private String objectname;
	/** 碎片ID */
	@DatabaseField
	private String pieceid;
	/** 性别 */
	@DatabaseField
	private int sex;
	/** 个人说明 */
	@DatabaseField
	private String remark;
	/** 城市名称 */
	@DatabaseField
	private String cityname;
	/** 出生年月 */
	@DatabaseField
	private String birthday;
	/** 昵称首字母 */
	@DatabaseField
	private String firstletter;
	/** 已发送次数 */
	private int sendCount;
	/** 最后一次发送的时间 */
	private long lastSend;
	/** 上传进度监听 */
	private transient onFileUploadChangedListner loadlistner;

	/**
	 * msgid is the message's own identifier, separate from the generated uid that the database
	 * fills in on insert.
	 */
	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public int getMsgmode() {
		return msgmode;
	}

	public void setMsgmode(int msgmode) {
		this.msgmode = msgmode;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getMyMemberId() {
		return myMemberId;
	}

	public void setMyMemberId(String myMemberId) {
		this.myMemberId = myMemberId;
	}

	public String getFriendMemberId() {
		return friendMemberId;
	}

	public void setFriendMemberId(String friendMemberId) {
		this.friendMemberId = friendMemberId;
	}

	/**
	 * Only 0, 1 and 2 carry meaning in sendState, but the setter stores any int, so callers must
	 * keep to those codes.
	 */
	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * streamfile and filepath are independent, and nothing here keeps them in step, so code that
	 * sends or downloads a file must set whichever side it changed.
	 */
	public String getStreamfile() {
		return streamfile;
	}

	public void setStreamfile(String streamfile) {
		this.streamfile = streamfile;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int getFromtype() {
		return fromtype;
	}

	public void setFromtype(int fromtype) {
		this.fromtype = fromtype;
	}

	/**
	 * timestamp is a long, the same type as SendModel's timestamp, so the value can be carried
	 * between the two unchanged.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setFriendHead(String friendHead) {
		this.friendHead = friendHead;
	}

	public void setFriendNickname(String friendNickname) {
		this.friendNickname = friendNickname;
	}

	/**
	 * width and height default to 0 until set, which is what a message without an image keeps.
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

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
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
	 * Latitude and longitude are kept as strings, so they are stored exactly as received and must
	 * be parsed before any numeric use.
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

	/**
	 * sendCount is not a database column, so it reads 0 again after a message is reloaded from the
	 * table.
	 */
	public int getSendCount() {
		return sendCount;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	/**
	 * lastSend is also held only in memory and reads 0 after a reload, so callers comparing it
	 * with the current time must allow for that.
	 */
	public long getLastSend() {
		return lastSend;
	}

	public void setLastSend(long lastSend) {
		this.lastSend = lastSend;
	}

	/**
	 * The listener field is transient, so Java serialization skips it and a serialized copy comes
	 * back without one.
	 */
	public onFileUploadChangedListner getLoadlistner() {
		return loadlistner;
	}

	/**
	 * The result is typed Object, so callers cast it back to ChatModel, and whatever
	 * Utils.deepCopy throws passes straight to the caller.
	 */
	public Object deepCopy() throws Exception {
		return Utils.deepCopy(this);
	}
}
