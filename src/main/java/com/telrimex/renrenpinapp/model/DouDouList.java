/*
 * Maps one row of the DouDouList table through ORMLite: each @DatabaseField field becomes a
 * column, uid is the primary key, and every method is a plain getter or setter with no logic.
 * Values are stored exactly as given, with no validation or conversion. Ids, status codes, times
 * and coordinates are Strings, while counts and flags are ints that read as 0 when unset. Any code
 * that reads or writes the table goes through these accessors, so changing a field's name or type
 * changes the column those accessors map to.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DouDouList")
public class DouDouList extends BaseModel {

	/**
	 * Stored as text, so if it holds digits, a sort on this column puts "10" before "9".
	 */
	@DatabaseField
	private String rownumber;
	/** 装备id */
	@DatabaseField
	private String pieceid;
	/** 相同装备数 */
	@DatabaseField
	private int hassameobject;
	/** 相同装备的主表id */
	@DatabaseField
	private String intendmainid;
	/** 相同装备搜索器主表ShopInfoHasColleteEntity的shopid */
	@DatabaseField
	private String remisemainid;
	/** 用户id */
	@DatabaseField
	private String objectid;
	/** 关注者id */
	@DatabaseField
	private String memberid;
	/** 门店id */
	@DatabaseField
	private String shopid;
	/** 状态:-1删除,0 注册未审核,1注册成功,2注册失败[注册未通过] */
	@DatabaseField
	private String status;
	/** 是否启用 0未启用,1已启用 */
	@DatabaseField
	private int isenable;
	/** 是否已关注 0未关注,1已关注 */
	@DatabaseField
	private int ischecked;
	/** 创建时间 */
	@DatabaseField
	private String createtime;
	/** 城市编码 */
	@DatabaseField
	private String citycode;
	/** 装备名称 */
	@DatabaseField
	private String objectname;
	/** 装备内容 */
	@DatabaseField
	private String objectcontent;
	/** 个人说明 */
	@DatabaseField
	private String remark;
	/** 门店名称 */
	@DatabaseField
	private String shopname;
	@DatabaseField
	private String shopaddress;
	/** 品牌LOGO */
	@DatabaseField
	private String biglogo;
	/** 商圈名称 */
	@DatabaseField
	private String zonename;
	/** 区县名称 */
	@DatabaseField
	private String areaname;
	/** 品牌名称 */
	@DatabaseField
	private String tradename;
	/** 女性人数 */
	@DatabaseField
	private int womennum;
	/** 男性人数 */
	@DatabaseField
	private int mennum;
	/** 混合名称 */
	@DatabaseField
	private String mixedname;
	/** 验证代码 */
	@DatabaseField
	private String checkcode;
	/** 装备LOGO */
	@DatabaseField
	private String objectlogo;
	/** 方法名 */
	@DatabaseField
	private String methodname;
	/** 纬度 */
	@DatabaseField
	private String latitude = "0";
	/** 经度 */
	@DatabaseField
	private String longitude = "0";
	/** 交易表主键 */
	@DatabaseField
	private String couponid;
	/** 个人说明 **/
	@DatabaseField
	private String objectremark;
	/**
	 * uid is the only field with id = true, which makes it the primary key: objects with equal uid
	 * strings refer to the same row. The class never assigns it, so callers must set it before
	 * saving.
	 */
	@DatabaseField(id = true)
	private String uid;
	/** 现阶段装备的照片 **/
	@DatabaseField
	private String objectpicture;
	/**
	 * Kept as raw text like createtime; nothing here parses or checks its format.
	 */
	@DatabaseField
	private String checktime;

	public String getRownumber() {
		return rownumber;
	}

	public void setRownumber(String rownumber) {
		this.rownumber = rownumber;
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

	public String getStatus() {
		return status;
	}

	/**
	 * Status codes are Strings, so compare them with equals against "-1", "0", "1" or "2", not
	 * with == or an int literal.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public int getIsenable() {
		return isenable;
	}

	/**
	 * There is no range check: any int is stored, including values other than the documented 0 and
	 * 1.
	 */
	public void setIsenable(int isenable) {
		this.isenable = isenable;
	}

	public int getIschecked() {
		return ischecked;
	}

	public void setIschecked(int ischecked) {
		this.ischecked = ischecked;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getObjectname() {
		return objectname;
	}

	public void setObjectname(String objectname) {
		this.objectname = objectname;
	}

	public String getObjectcontent() {
		return objectcontent;
	}

	public void setObjectcontent(String objectcontent) {
		this.objectcontent = objectcontent;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getBiglogo() {
		return biglogo;
	}

	public void setBiglogo(String biglogo) {
		this.biglogo = biglogo;
	}

	public String getZonename() {
		return zonename;
	}

	public void setZonename(String zonename) {
		this.zonename = zonename;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getTradename() {
		return tradename;
	}

	public void setTradename(String tradename) {
		this.tradename = tradename;
	}

	public int getWomennum() {
		return womennum;
	}

	public void setWomennum(int womennum) {
		this.womennum = womennum;
	}

	public int getMennum() {
		return mennum;
	}

	public void setMennum(int mennum) {
		this.mennum = mennum;
	}

	public String getMixedname() {
		return mixedname;
	}

	public void setMixedname(String mixedname) {
		this.mixedname = mixedname;
	}

	public String getCheckcode() {
		return checkcode;
	}

	public void setCheckcode(String checkcode) {
		this.checkcode = checkcode;
	}

	public String getObjectlogo() {
		return objectlogo;
	}

	public void setObjectlogo(String objectlogo) {
		this.objectlogo = objectlogo;
	}

	public String getMethodname() {
		return methodname;
	}

	public void setMethodname(String methodname) {
		this.methodname = methodname;
	}

	/**
	 * A newly constructed object returns "0" here rather than null until a setter or a row load
	 * replaces it; the value is text and must be parsed before it is used as a number.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	/**
	 * Null is accepted and replaces the "0" default.
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getShopaddress() {
		return shopaddress;
	}

	public void setShopaddress(String shopaddress) {
		this.shopaddress = shopaddress;
	}

	public String getCouponid() {
		return couponid;
	}

	public void setCouponid(String couponid) {
		this.couponid = couponid;
	}

	public String getIntendmainid() {
		return intendmainid;
	}

	public void setIntendmainid(String intendmainid) {
		this.intendmainid = intendmainid;
	}

	public String getRemisemainid() {
		return remisemainid;
	}

	public void setRemisemainid(String remisemainid) {
		this.remisemainid = remisemainid;
	}

	/**
	 * This is a separate column from remark even though both carry the same field comment; reading
	 * one never falls back to the other.
	 */
	public String getObjectremark() {
		return objectremark;
	}

	public void setObjectremark(String objectremark) {
		this.objectremark = objectremark;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getObjectpicture() {
		return objectpicture;
	}

	public void setObjectpicture(String objectpicture) {
		this.objectpicture = objectpicture;
	}

	/**
	 * Because the field is an int, an unset count reads as 0 rather than null.
	 */
	public int getHassameobject() {
		return hassameobject;
	}

	public void setHassameobject(int hassameobject) {
		this.hassameobject = hassameobject;
	}

	public String getChecktime() {
		return checktime;
	}

	public void setChecktime(String checktime) {
		this.checktime = checktime;
	}

}
