/*
 * A friend request stored in the FriendRequestList table through ORMLite. It is keyed by a string
 * built from both members' ids and holds the requester's avatar, name, request time, message and a
 * state code.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 好友请求，uid = 自己ID + 对方ID
 */
@DatabaseTable(tableName = "FriendRequestList")
public class FriendRequestList extends BaseModel {
	/** 自己ID + 对方ID */
	@DatabaseField(id = true)
	private String uid;
	/** 对方的会员ID */
	@DatabaseField
	private String friendMemberId;
	/** 自己的会员ID */
	@DatabaseField
	private String myMemberId;
	/** 对方头像 */
	@DatabaseField
	private String head;
	/** 对方昵称 */
	@DatabaseField
	private String name;
	/** 请求时间 */
	@DatabaseField
	private long datetime;
	/** 消息内容 */
	@DatabaseField
	private String message;
	/** 状态 1请求 2已同意 3已拒绝 */
	@DatabaseField
	private int state;

	/**
	 * uid is the id column, so a request for the same pair of ids always maps to the same row; ids
	 * A and B give the key AB.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFriendMemberId() {
		return friendMemberId;
	}

	public void setFriendMemberId(String friendMemberId) {
		this.friendMemberId = friendMemberId;
	}

	public void setMyMemberId(String myMemberId) {
		this.myMemberId = myMemberId;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The setter accepts any int, so code that shows or updates requests must keep state to the 1,
	 * 2 and 3 codes.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
