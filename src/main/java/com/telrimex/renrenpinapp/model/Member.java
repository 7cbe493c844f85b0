/*
 * The logged-in member, parsed from the login JSON and saved in the Member table through ORMLite,
 * keyed by memberid. It carries account, profile, city, avatar and wallet details. success comes
 * only from the login response and has no @DatabaseField, so it is not saved, and a member loaded
 * from the table always reads 0 there.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录会员（登录返回的JSON与本地保存）
 */
@DatabaseTable(tableName = "Member")
public class Member extends BaseModel {
	/** 会员ID */
	@DatabaseField(id = true)
	private String memberid;
	/** 会员账号（手机号） */
	@DatabaseField
	private String membercode;
	/** 登录密码（加密后） */
	@DatabaseField
	private String password;
	/** 昵称 */
	@DatabaseField
	private String nickname;
	/** 性别 */
	@DatabaseField
	private int sex;
	/** 性别还可修改的次数，-1 不限 */
	@DatabaseField
	private int sexcount;
	/** 出生年月 */
	@DatabaseField
	private String birthday;
	/** 个人说明 */
	@DatabaseField
	private String remark;
	/** 月薪 */
	@DatabaseField
	private String monthlysalary;
	/** 城市代码 */
	@DatabaseField
	private String citycode;
	/** 城市名称 */
	@DatabaseField
	private String cityname;
	/** 头像 */
	@DatabaseField
	private String biglogo;
	/** 昵称首字母 */
	@DatabaseField
	private String firstletter;
	/** 是否已设置支付密码 1已设置 */
	@DatabaseField
	private int haspaypassword;
	/** 账户余额 */
	@DatabaseField
	private String accountbalance;
	/** 结果 1成功 */
	private int success;

	/**
	 * memberid is the id column, so saving a member again with the same id affects the existing
	 * row.
	 */
	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getMembercode() {
		return membercode;
	}

	public void setMembercode(String membercode) {
		this.membercode = membercode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	/**
	 * sexcount counts the remaining sex changes, with -1 meaning unlimited. A value of 0 means
	 * none are left, so a permission check must treat both -1 and positive values as allowed.
	 */
	public int getSexcount() {
		return sexcount;
	}

	public void setSexcount(int sexcount) {
		this.sexcount = sexcount;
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

	public String getMonthlysalary() {
		return monthlysalary;
	}

	public void setMonthlysalary(String monthlysalary) {
		this.monthlysalary = monthlysalary;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getBiglogo() {
		return biglogo;
	}

	public void setBiglogo(String biglogo) {
		this.biglogo = biglogo;
	}

	public String getFirstletter() {
		return firstletter;
	}

	public void setFirstletter(String firstletter) {
		this.firstletter = firstletter;
	}

	/**
	 * Only 1 means a payment password is set; every other value, including the default 0, reads as
	 * not set.
	 */
	public int getHaspaypassword() {
		return haspaypassword;
	}

	public void setHaspaypassword(int haspaypassword) {
		this.haspaypassword = haspaypassword;
	}

	/**
	 * The balance is a string, so it keeps the server's formatting and must be parsed before any
	 * arithmetic.
	 */
	public String getAccountbalance() {
		return accountbalance;
	}

	public void setAccountbalance(String accountbalance) {
		this.accountbalance = accountbalance;
	}

	/**
	 * Because success is not stored, check it on the freshly parsed response, not on a member
	 * reloaded from the table.
	 */
	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}
}
