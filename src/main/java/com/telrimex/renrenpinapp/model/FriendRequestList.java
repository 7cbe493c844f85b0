package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 好友请求，uid = 自己ID + 对方ID
 */
@DatabaseTable(tableName = "FriendRequestList")
public class FriendRequestList extends BaseModel {
	@DatabaseField(id = true)
	private String uid;
	@DatabaseField
	private String friendMemberId;
	@DatabaseField
	private String myMemberId;
	@DatabaseField
	private String head;
	@DatabaseField
	private String name;
	@DatabaseField
	private long datetime;
	@DatabaseField
	private String message;
	@DatabaseField
	private int state;

	public void setUid(String uid) { this.uid = uid; }
	public String getFriendMemberId() { return friendMemberId; }
	public void setFriendMemberId(String friendMemberId) { this.friendMemberId = friendMemberId; }
	public void setMyMemberId(String myMemberId) { this.myMemberId = myMemberId; }
	public String getHead() { return head; }
	public void setHead(String head) { this.head = head; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setDatetime(long datetime) { this.datetime = datetime; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
}
