/*
 * Maps one row of the JiShiList table through ORMLite, keyed by the String mainid rather than a
 * uid, and exposes each column through a plain getter and setter with no logic. Counts and flags
 * are ints that read as 0 when unset, while ids, times, names and amounts are Strings stored
 * exactly as given.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "JiShiList")
public class JiShiList extends BaseModel {

	/**
	 * This is not the key (mainid is), so duplicate rownumber values are allowed.
	 */
	@DatabaseField
	private String rownumber;
	/** 主键Id */
	@DatabaseField(id = true)
	private String mainid;
	/** 类型 */
	@DatabaseField
	private int fromtype;
	/** 相同装备ID */
	@DatabaseField
	private String pieceid;
	/** 相同装备用户ID */
	@DatabaseField
	private String objectid;
	/** 用户ID */
	@DatabaseField
	private String memberid;
	/** 门店ID */
	@DatabaseField
	private String shopid;
	/** 创建时间 */
	@DatabaseField
	private String createtime;
	/** 个人说明 */
	@DatabaseField
	private String remark;
	/** 城市编码 */
	@DatabaseField
	private String citycode;
	/** 关注者名称 */
	@DatabaseField
	private String membername;
	/** 昵称 */
	@DatabaseField
	private String nickname;
	/** 关注装备数 */
	@DatabaseField
	private int intendnum;
	/** 是否启用 0未启用,1已启用 */
	@DatabaseField
	private int isenable;
	/** 性别 */
	@DatabaseField
	private int sex;
	/** 小图像 */
	@DatabaseField
	private String biglogo;
	/** 是否收藏 0未收藏,1已收藏 */
	@DatabaseField
	private int hascollect;
	/** 未读消息数目 */
	@DatabaseField
	private int messagenum;
	/**
	 * An undocumented int count kept beside intendnum; an unset value reads as 0.
	 */
	@DatabaseField
	private int piecenum;
	/** 原商品名称 */
	@DatabaseField
	private String objectname;
	/** 原商品图片 */
	@DatabaseField
	private String objectlogo;
	/** 生日 */
	@DatabaseField
	private String birthday;
	/** 商户名 */
	@DatabaseField
	private String shopname;
	/** 换购额度 */
	@DatabaseField
	private String remisemoney;
	// 上面查出来的是否是自己的昵称,下面字段没有,仅判断用的
	@DatabaseField
	private String displayname;

	public String getRownumber() {
		return rownumber;
	}

	public void setRownumber(String rownumber) {
		this.rownumber = rownumber;
	}

	/**
	 * The primary-key value, which is null on a new object until it is set.
	 */
	public String getMainid() {
		return mainid;
	}

	public void setMainid(String mainid) {
		this.mainid = mainid;
	}

	public int getFromtype() {
		return fromtype;
	}

	/**
	 * fromtype is an int here, unlike the String fromType in FansList. The two names differ only
	 * in case, so check which class you are using before comparing.
	 */
	public void setFromtype(int fromtype) {
		this.fromtype = fromtype;
	}

	public String getPieceid() {
		return pieceid;
	}

	public void setPieceid(String pieceid) {
		this.pieceid = pieceid;
	}

	public String getObjectid() {
		return objectid;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getMembername() {
		return membername;
	}

	public void setMembername(String membername) {
		this.membername = membername;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getIntendnum() {
		return intendnum;
	}

	/**
	 * There is no check for negative counts; whatever int is given is stored.
	 */
	public void setIntendnum(int intendnum) {
		this.intendnum = intendnum;
	}

	public int getIsenable() {
		return isenable;
	}

	public void setIsenable(int isenable) {
		this.isenable = isenable;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBiglogo() {
		return biglogo;
	}

	public void setBiglogo(String biglogo) {
		this.biglogo = biglogo;
	}

	public int getHascollect() {
		return hascollect;
	}

	/**
	 * Any int is kept; the documented 0 and 1 are not enforced.
	 */
	public void setHascollect(int hascollect) {
		this.hascollect = hascollect;
	}

	public int getMessagenum() {
		return messagenum;
	}

	public void setMessagenum(int messagenum) {
		this.messagenum = messagenum;
	}

	public int getPiecenum() {
		return piecenum;
	}

	public void setPiecenum(int piecenum) {
		this.piecenum = piecenum;
	}

	public String getObjectname() {
		return objectname;
	}

	public void setObjectname(String objectname) {
		this.objectname = objectname;
	}

	public String getObjectlogo() {
		return objectlogo;
	}

	public void setObjectlogo(String objectlogo) {
		this.objectlogo = objectlogo;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	/**
	 * The amount is a String, so arithmetic needs parsing first; on a new object this returns
	 * null.
	 */
	public String getRemisemoney() {
		return remisemoney;
	}

	public void setRemisemoney(String remisemoney) {
		this.remisemoney = remisemoney;
	}

	public String getDisplayname() {
		return displayname;
	}

	/**
	 * The field is annotated, so it is persisted like the other columns, and a value set for the
	 * check survives a save and reload.
	 */
	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

}
