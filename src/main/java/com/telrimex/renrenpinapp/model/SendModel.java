/*
 * Outgoing chat message envelope: sender and receiver ids, message id and mode, client version and
 * system, a timestamp, a type, and the MsgBody with the content.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 发送的消息（按DEFAULT_SEND_MODE列出的属性序列化）
 */
public class SendModel extends BaseModel {
	/** 消息ID */
	private String msgid;
	/** 消息模式 */
	private int msgmode;
	/** 发送方会员ID */
	private String frmid;
	/** 接收方会员ID */
	private String toid;
	/** 客户端版本 */
	private String appver;
	/** 消息体 */
	private MsgBody msgbody;
	/** 时间戳 */
	private long timestamp;
	/** 客户端系统 */
	private String peerinfo;
	/** 消息类型 */
	private int msgtype;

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

	public String getFrmid() {
		return frmid;
	}

	public void setFrmid(String frmid) {
		this.frmid = frmid;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getAppver() {
		return appver;
	}

	public void setAppver(String appver) {
		this.appver = appver;
	}

	/**
	 * The body is a separate MsgBody held by reference, so changing it after setMsgbody changes
	 * what this envelope carries.
	 */
	public MsgBody getMsgbody() {
		return msgbody;
	}

	public void setMsgbody(MsgBody msgbody) {
		this.msgbody = msgbody;
	}

	/**
	 * timestamp is a long, the same type ChatModel uses, so the value carries over unchanged.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getPeerinfo() {
		return peerinfo;
	}

	public void setPeerinfo(String peerinfo) {
		this.peerinfo = peerinfo;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}
}
