package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 发送的消息（按DEFAULT_SEND_MODE列出的属性序列化）
 */
public class SendModel extends BaseModel {
	private String msgid;
	private int msgmode;
	private String frmid;
	private String toid;
	private String appver;
	private MsgBody msgbody;
	private long timestamp;
	private String peerinfo;
	private int msgtype;

	public String getMsgid() { return msgid; }
	public void setMsgid(String msgid) { this.msgid = msgid; }
	public int getMsgmode() { return msgmode; }
	public void setMsgmode(int msgmode) { this.msgmode = msgmode; }
	public String getFrmid() { return frmid; }
	public void setFrmid(String frmid) { this.frmid = frmid; }
	public String getToid() { return toid; }
	public void setToid(String toid) { this.toid = toid; }
	public String getAppver() { return appver; }
	public void setAppver(String appver) { this.appver = appver; }
	public MsgBody getMsgbody() { return msgbody; }
	public void setMsgbody(MsgBody msgbody) { this.msgbody = msgbody; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public String getPeerinfo() { return peerinfo; }
	public void setPeerinfo(String peerinfo) { this.peerinfo = peerinfo; }
	public int getMsgtype() { return msgtype; }
	public void setMsgtype(int msgtype) { this.msgtype = msgtype; }
}
