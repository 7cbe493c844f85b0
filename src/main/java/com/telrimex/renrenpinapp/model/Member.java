package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录会员（登录返回的JSON与本地保存）
 */
@DatabaseTable(tableName = "Member")
public class Member extends BaseModel {
	@DatabaseField(id = true)
	private String memberid;
	@DatabaseField
	private String membercode;
	@DatabaseField
	private String password;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private int sex;
	@DatabaseField
	private int sexcount;
	@DatabaseField
	private String birthday;
	@DatabaseField
	private String remark;
	@DatabaseField
	private String monthlysalary;
	@DatabaseField
	private String citycode;
	@DatabaseField
	private String cityname;
	@DatabaseField
	private String biglogo;
	@DatabaseField
	private String firstletter;
	@DatabaseField
	private int haspaypassword;
	@DatabaseField
	private String accountbalance;
	private int success;

	public String getMemberid() { return memberid; }
	public void setMemberid(String memberid) { this.memberid = memberid; }
	public String getMembercode() { return membercode; }
	public void setMembercode(String membercode) { this.membercode = membercode; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public int getSexcount() { return sexcount; }
	public void setSexcount(int sexcount) { this.sexcount = sexcount; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getMonthlysalary() { return monthlysalary; }
	public void setMonthlysalary(String monthlysalary) { this.monthlysalary = monthlysalary; }
	public String getCitycode() { return citycode; }
	public void setCitycode(String citycode) { this.citycode = citycode; }
	public String getCityname() { return cityname; }
	public void setCityname(String cityname) { this.cityname = cityname; }
	public String getBiglogo() { return biglogo; }
	public void setBiglogo(String biglogo) { this.biglogo = biglogo; }
	public String getFirstletter() { return firstletter; }
	public void setFirstletter(String firstletter) { this.firstletter = firstletter; }
	public int getHaspaypassword() { return haspaypassword; }
	public void setHaspaypassword(int haspaypassword) { this.haspaypassword = haspaypassword; }
	public String getAccountbalance() { return accountbalance; }
	public void setAccountbalance(String accountbalance) { this.accountbalance = accountbalance; }
	public int getSuccess() { return success; }
	public void setSuccess(int success) { this.success = success; }
}
