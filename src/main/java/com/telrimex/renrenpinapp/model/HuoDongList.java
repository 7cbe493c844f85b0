/*
 * Maps one message row of the HuoDongList table through ORMLite, keyed by msgid, and exposes it
 * only through plain accessors. The FTYPE_ constants give names to the three fType categories
 * documented on that field.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "HuoDongList")
public class HuoDongList extends BaseModel {
	/** 消息ID */
	@DatabaseField(id = true)
	private String msgid;
	@DatabaseField
	private String myMemberid;
	/** 消息发送方ID */
	@DatabaseField
	private String shopid;
	/** 消息内容 */
	@DatabaseField
	private String message;
	/**
	 * 消息类型 2文本【无动画】 4文字、音效【无动画】 "1机会消息" "3撞单消息" "5门店审核消息"【握手、快速握手为无动画】
	 * 11(已握手,22快速握手,33撞单)【带门店订单状态 的动画】
	 */
	@DatabaseField
	private int msgtype;
	/** 语音流文件地址 */
	@DatabaseField
	private String streamfile;
	/** 时间戳 **/
	@DatabaseField
	private long timestamp;
	/** 消息类型 1活动消息 2留言 3，系统消息 */
	@DatabaseField
	private int fType;
	/**
	 * These are static, so they are not columns. They mirror the documented fType values 1, 2 and
	 * 3, but setfType accepts any int, not only these.
	 */
	public static final int FTYPE_HUODONG = 1;
	public static final int FTYPE_LIUYAN = 2;
	public static final int FTYPE_SYSTEM = 3;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMyMemberid() {
		return myMemberid;
	}

	public void setMyMemberid(String myMemberid) {
		this.myMemberid = myMemberid;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getStreamfile() {
		return streamfile;
	}

	public void setStreamfile(String streamfile) {
		this.streamfile = streamfile;
	}

	/**
	 * A long with no unit conversion here; an unset value reads as 0.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getfType() {
		return fType;
	}

	public void setfType(int fType) {
		this.fType = fType;
	}

}
