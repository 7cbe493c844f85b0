/*
 * Plain holder for one response's status, message and assorted account or list data. It carries no
 * ORMLite annotations, so it is not mapped to a table. Accessors only store and return values.
 * Three flags are ints defaulting to 0 (success, hasgrab, isfriend), while other yes/no values
 * such as hasplus and acceptPush are Strings, so the two kinds must be compared differently.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 
 * @TODO 数据状态实体
 */
public class DataState extends BaseModel
{

	/**
	 * An int status; the meaning of each value is decided by the code that reads it.
	 */
	private int success;// 数据状态
	private String msg;// 消息
	/**
	 * The record sets, including womendataset and memdataset, are held as raw strings. Any list
	 * inside them has to be parsed separately by the caller.
	 */
	private String dataset;// 消息记录集
	private String pagecount;// 分页总数
	private String memberid;// 会员ID
	private String needupdate;// 是否更新
	private String checkdata;// 信息验证数据
	/**
	 * Per its comment "0" means no and "1" means yes. Because it is a String, compare it with
	 * equals, not ==.
	 */
	private String hasplus;// 是否是高级会员 0，否，1是
	private String acceptPush;// 是否接收推送 0,否,1是
	private String womendataset;// 女生
	private String memdataset;// 男生
	/**
	 * Unlike hasplus, this flag is an int and defaults to 0 when absent.
	 */
	private int hasgrab;// 是否参加
	private String biglogo;// 活动LogoURL
	private String accountbalance;// 账号余额
	private String appver;// APP版本
	private String appurl;// APP地址
	private int isfriend;// 是否好友
	private String nickname;// 本名
	private String displayname;// 备注名
	private String mainid; // ID
	/**
	 * Plain String with no default; it stays null until set.
	 */
	private String firstletter;

	public int getSuccess()
	{
		return success;
	}

	public void setSuccess(int success)
	{
		this.success = success;
	}

	public String getMsg()
	{
		return msg;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	public String getDataset()
	{
		return dataset;
	}

	public void setDataset(String dataset)
	{
		this.dataset = dataset;
	}

	public String getPagecount()
	{
		return pagecount;
	}

	public void setPagecount(String pagecount)
	{
		this.pagecount = pagecount;
	}

	public String getMemberid()
	{
		return memberid;
	}

	public void setMemberid(String memberid)
	{
		this.memberid = memberid;
	}

	public String getNeedupdate()
	{
		return needupdate;
	}

	public void setNeedupdate(String needupdate)
	{
		this.needupdate = needupdate;
	}

	public String getCheckdata()
	{
		return checkdata;
	}

	public void setCheckdata(String checkdata)
	{
		this.checkdata = checkdata;
	}

	public String getHasplus()
	{
		return hasplus;
	}

	public void setHasplus(String hasplus)
	{
		this.hasplus = hasplus;
	}

	public String getAcceptPush()
	{
		return acceptPush;
	}

	public void setAcceptPush(String acceptPush)
	{
		this.acceptPush = acceptPush;
	}

	public String getWomendataset()
	{
		return womendataset;
	}

	public void setWomendataset(String womendataset)
	{
		this.womendataset = womendataset;
	}

	public String getMemdataset()
	{
		return memdataset;
	}

	public void setMemdataset(String memdataset)
	{
		this.memdataset = memdataset;
	}

	public int getHasgrab()
	{
		return hasgrab;
	}

	public void setHasgrab(int hasgrab)
	{
		this.hasgrab = hasgrab;
	}

	public String getBiglogo()
	{
		return biglogo;
	}

	public void setBiglogo(String biglogo)
	{
		this.biglogo = biglogo;
	}

	public String getAccountbalance()
	{
		return accountbalance;
	}

	public void setAccountbalance(String accountbalance)
	{
		this.accountbalance = accountbalance;
	}

	public String getAppver()
	{
		return appver;
	}

	public void setAppver(String appver)
	{
		this.appver = appver;
	}

	public String getAppurl()
	{
		return appurl;
	}

	public void setAppurl(String appurl)
	{
		this.appurl = appurl;
	}

	public int getIsfriend()
	{
		return isfriend;
	}

	public void setIsfriend(int isfriend)
	{
		this.isfriend = isfriend;
	}

	public String getDisplayname()
	{
		return displayname;
	}

	public void setDisplayname(String displayname)
	{
		this.displayname = displayname;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getMainid()
	{
		return mainid;
	}

	public void setMainid(String mainid)
	{
		this.mainid = mainid;
	}

	public String getFirstletter()
	{
		return firstletter;
	}

	public void setFirstletter(String firstletter)
	{
		this.firstletter = firstletter;
	}
}
