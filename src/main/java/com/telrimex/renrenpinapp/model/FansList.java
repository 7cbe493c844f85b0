/*
 * Maps a person entry of the FansList table through ORMLite: annotated fields are columns keyed by
 * the String uid, and every method is a plain accessor with no logic. The fromType column,
 * together with the FROM_TYPE_MAIN and FROM_TYPE_FRIEND constants, tells follow-list entries apart
 * from fan-list entries within the table. success and msg have no @DatabaseField, so they live
 * only in memory and are empty on any object read back from the table.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Column names default to the field names as written, including the mixed-case fromType.
 */
@DatabaseTable(tableName = "FansList")
public class FansList extends BaseModel {
	/**
	 * Both constants are Strings to match the String fromType, so compare them with equals, as in
	 * FROM_TYPE_FRIEND.equals(item.getFromType()). Per the field comment, "1" marks the follow
	 * list and "0" the fan list.
	 */
	public static final String FROM_TYPE_MAIN = "0";
	public static final String FROM_TYPE_FRIEND = "1";
	/** 昵称 */
	@DatabaseField
	private String nickname;
	/** 性别 */
	@DatabaseField
	private int sex;
	/** 小图像 */
	@DatabaseField
	private String biglogo;
	/** 出生年月 */
	@DatabaseField
	private String birthday;
	/** 个人说明 */
	@DatabaseField
	private String remark;
	/** 创建时间 */
	@DatabaseField
	private String createtime;
	/** 月薪 */
	@DatabaseField
	private String monthlysalary;
	/** 城市名称 */
	@DatabaseField
	private String cityname;
	/** 门店名称 */
	@DatabaseField
	private String shopname;
	/** 门店ID */
	@DatabaseField
	private String regshopid;
	@DatabaseField
	private String membercode;
	@DatabaseField
	private String firstletter;
	@DatabaseField
	private String displayname;
	@DatabaseField
	private String friendid;
	/**
	 * This is the primary key. It is a String set only by callers, so two entries with the same
	 * uid map to the same row.
	 */
	@DatabaseField(id = true)
	private String uid;
	/** 纬度 */
	@DatabaseField
	private String latitude = "0";
	/** 经度 */
	@DatabaseField
	private String longitude = "0";
	/** 是否是关注列表 1 关注列表 0 粉丝列表 **/
	@DatabaseField
	private String fromType;
	/** 门店管理功能专用：是否是密友 */
	@DatabaseField
	private int isfriend;
	/** 门店管理功能专用：月装备数量 */
	@DatabaseField
	private String intendnum;
	/** 门店管理功能专用：月送券数量 */
	@DatabaseField
	private String remisenum;
	/** 是否是斗斗浏览 */
	@DatabaseField
	private int isdoudoubrowse;
	/** 关注我的同事【门店】数量 */
	@DatabaseField
	private int plusshopnum;
	/** 关注装备 */
	@DatabaseField
	private int piecenum;
	/** 是否允许对方看斗斗 */
	@DatabaseField
	private int isopenbrowse;
	/**
	 * This field is not annotated, so it is never written to or read from the table; a value set
	 * here is missing from any object loaded from it.
	 */
	private String success;
	private String msg;
	@DatabaseField
	private String memberid;
	/** 距离 */
	@DatabaseField
	private long distance;
	/** 动态数量 */
	@DatabaseField
	private int hasstatusnum;
	/**
	 * Kept as text; nothing here parses it, so ordering by this column compares characters, not
	 * times.
	 */
	@DatabaseField
	private String lastlogintime;

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getPiecenum() {
		return piecenum;
	}

	public void setPiecenum(int piecenum) {
		this.piecenum = piecenum;
	}

	public int getPlusshopnum() {
		return plusshopnum;
	}

	public void setPlusshopnum(int plusshopnum) {
		this.plusshopnum = plusshopnum;
	}

	public String getBiglogo() {
		return biglogo;
	}

	public void setBiglogo(String biglogo) {
		this.biglogo = biglogo;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getMonthlysalary() {
		return monthlysalary;
	}

	public void setMonthlysalary(String monthlysalary) {
		this.monthlysalary = monthlysalary;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getFromType() {
		return fromType;
	}

	/**
	 * Any String is accepted, including null or values other than the two constants.
	 */
	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}

	public String getRegshopid() {
		return regshopid;
	}

	public void setRegshopid(String regshopid) {
		this.regshopid = regshopid;
	}

	public String getMembercode() {
		return membercode;
	}

	public void setMembercode(String membercode) {
		this.membercode = membercode;
	}

	public String getFirstletter() {
		return firstletter;
	}

	public void setFirstletter(String firstletter) {
		this.firstletter = firstletter;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public int getIsdoudoubrowse() {
		return isdoudoubrowse;
	}

	public void setIsdoudoubrowse(int isdoudoubrowse) {
		this.isdoudoubrowse = isdoudoubrowse;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getIntendnum() {
		return intendnum;
	}

	/**
	 * intendnum and remisenum are Strings here, while JiShiList keeps intendnum as an int, so
	 * copying between the two classes needs a parse or String.valueOf.
	 */
	public void setIntendnum(String intendnum) {
		this.intendnum = intendnum;
	}

	public String getRemisenum() {
		return remisenum;
	}

	public void setRemisenum(String remisenum) {
		this.remisenum = remisenum;
	}

	/**
	 * A long that defaults to 0 on a new object; this class fixes no unit for it.
	 */
	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public int getHasstatusnum() {
		return hasstatusnum;
	}

	public void setHasstatusnum(int hasstatusnum) {
		this.hasstatusnum = hasstatusnum;
	}

	public String getLastlogintime() {
		return lastlogintime;
	}

	public void setLastlogintime(String lastlogintime) {
		this.lastlogintime = lastlogintime;
	}

	public int getIsopenbrowse() {
		return isopenbrowse;
	}

	/**
	 * Stored as an int flag with no range check.
	 */
	public void setIsopenbrowse(int isopenbrowse) {
		this.isopenbrowse = isopenbrowse;
	}

}
