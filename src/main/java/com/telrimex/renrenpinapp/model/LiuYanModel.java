/*
 * A comment on a post, stored in the LiuYanModel table through ORMLite. It is keyed by its own
 * listid and linked to its post by transmainid, and holds the author's name and avatar, the text,
 * any reply and the creation time.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 帖子留言，transmainid为所属帖子
 */
@DatabaseTable(tableName = "LiuYanModel")
public class LiuYanModel extends BaseModel {
	/** 留言ID */
	@DatabaseField(id = true)
	private String listid;
	/** 所属帖子ID */
	@DatabaseField
	private String transmainid;
	/** 昵称 */
	@DatabaseField
	private String nickname;
	/** 头像 */
	@DatabaseField
	private String biglogo;
	/** 留言内容 */
	@DatabaseField
	private String messagecontent;
	/** 回复内容 */
	@DatabaseField
	private String replycontent;
	/** 创建时间 */
	@DatabaseField
	private String createtime;

	/**
	 * listid is the id column, so saving a comment whose listid already exists refers to that row
	 * rather than adding a new one.
	 */
	public String getListid() {
		return listid;
	}

	public void setListid(String listid) {
		this.listid = listid;
	}

	public void setTransmainid(String transmainid) {
		this.transmainid = transmainid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBiglogo() {
		return biglogo;
	}

	public void setBiglogo(String biglogo) {
		this.biglogo = biglogo;
	}

	public String getMessagecontent() {
		return messagecontent;
	}

	public void setMessagecontent(String messagecontent) {
		this.messagecontent = messagecontent;
	}

	public String getReplycontent() {
		return replycontent;
	}

	public void setReplycontent(String replycontent) {
		this.replycontent = replycontent;
	}

	/**
	 * createtime stays a string as delivered, so sorting or comparing times needs parsing first.
	 */
	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
