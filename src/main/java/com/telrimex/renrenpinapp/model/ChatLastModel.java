/*
 * ORMLite-mapped row for one entry of a saved chat list, keyed by uid. It records the other
 * party's id and names, the latest message body, a time as a long, an unread count and a category
 * int. Accessors only store and return values, with no checks.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @TODO 存到数据库里的聊天列表的实体
 */
@DatabaseTable(tableName = "ChatLastModel")
public class ChatLastModel extends BaseModel
{
	/**
	 * Possible values for type, from 1 to 5. Nothing here prevents another int from being stored.
	 */
	public static final int CM_CHAT = 0x01;// 普通聊天
	public static final int CM_HUODONG = 0x02;// 线下活动
	public static final int CM_LIUYAN = 0x03;// 留言
	public static final int CM_ADD_REQUEST = 0x04;// 添加好友请求
	public static final int CM_SYSTEM = 0x05;// 系统

	@DatabaseField
	private String head;// 头像

	@DatabaseField
	private String body;// 消息

	@DatabaseField
	private int type;// 类型

	@DatabaseField
	private int headInt;

	/**
	 * A long so that a millisecond count fits; an unset value reads as 0.
	 */
	@DatabaseField
	private long timestamp;// 时间

	@DatabaseField
	private String friendMemberid;// 对方的ID

	@DatabaseField
	private String displayname;// 对方的名字

	@DatabaseField
	private String nickname;// 原来的名字

	/**
	 * Defaults to 0; the model itself never increments or clamps it.
	 */
	@DatabaseField
	private int unReadNum; // 未读数

	@DatabaseField
	private String myMemberid;// 自己的ID

	/**
	 * The primary key. Rows are found and replaced by this value alone, so two entries with equal
	 * uid overwrite each other whatever their member ids.
	 */
	@DatabaseField(id = true)
	private String uid;// 数据库存的唯一的ID
	public String getHead()
	{
		return head;
	}

	public void setHead(String head)
	{
		this.head = head;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getHeadInt()
	{
		return headInt;
	}

	public void setHeadInt(int headInt)
	{
		this.headInt = headInt;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public String getFriendMemberid()
	{
		return friendMemberid;
	}

	public void setFriendMemberid(String friendMemberid)
	{
		this.friendMemberid = friendMemberid;
	}

	public String getMyMemberid()
	{
		return myMemberid;
	}

	public void setMyMemberid(String myMemberid)
	{
		this.myMemberid = myMemberid;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getDisplayname()
	{
		return displayname;
	}

	public void setDisplayname(String displayname)
	{
		this.displayname = displayname;
	}

	public int getUnReadNum()
	{
		return unReadNum;
	}

	public void setUnReadNum(int unReadNum)
	{
		this.unReadNum = unReadNum;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

}
