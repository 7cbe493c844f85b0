/*
 * ORMLite-mapped row for one promotion entry, keyed by mainid. It is a flat bean: every column has
 * a matching getter and setter, and none of them add logic. Most values, including counts, prices
 * and times, are kept as Strings, so callers must parse them before doing arithmetic or comparing
 * times. Only womennum, mennum, TransClass and hasgrab are ints and default to 0. Since no column
 * names are given, each column takes its field's name, and that is what the COLUMN_ constants rely
 * on.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 
 * @TODO 包房活动实体
 */
@DatabaseTable(tableName = "BigRoomHuoDongList")
public class BigRoomHuoDongList extends BaseModel
{
	/**
	 * These strings equal the field names of the matching columns, so they can be used in ORMLite
	 * query builders such as where().eq(COLUMN_shopid, id). If one of those fields is renamed, its
	 * constant must change with it or the queries will point at a column that no longer exists.
	 */
	public static final String COLUMN_TransClass = "TransClass";
	public static final String COLUMN_citycode = "citycode";
	public static final String COLUMN_shopid = "shopid";

	/**
	 * id = true makes mainid the primary key. Saving a second object with the same mainid through
	 * an update-style call replaces the stored row instead of adding a new one.
	 */
	@DatabaseField(id = true)
	private String mainid;// 活动ID
	@DatabaseField
	private String promotioncontent;// 拼居标题活动名称
	@DatabaseField
	private String remark;// 拼居内容
	@DatabaseField
	private String createtime;// 拼居日期
	@DatabaseField
	private String objectid;// 拼居内容ID
	@DatabaseField
	private String shopid;// 门店ID
	/**
	 * Stored as a String like the remaining count below. Comparing two of these as text is not
	 * numeric: "10" sorts before "9".
	 */
	@DatabaseField
	private String providenum;// 活动数量
	@DatabaseField
	private String surplusnum;// 剩余人数
	@DatabaseField
	private String citycode;// 城区代码
	@DatabaseField
	private String begintime;// 有效开始时间
	@DatabaseField
	private String endtime;// 有效结束时间
	@DatabaseField
	private String isenable;// 是否启用
	@DatabaseField
	private String objectname;// 拼居名称
	/**
	 * The price and the moneymin/moneymax range are Strings too, so any formatting or maths is
	 * done by whoever reads them.
	 */
	@DatabaseField
	private String originalprice;// 商品原价
	@DatabaseField
	private String objectcontent;// 拼居内容详情类型
	@DatabaseField
	private String objectremark;// 拼居内容产品描述
	@DatabaseField
	private String shopname;// 门店名称
	@DatabaseField
	private String biglogo;// 大图标缩略图
	@DatabaseField
	private String zonename;// 所属商区

	@DatabaseField
	private String areaname; // 所属城区
	@DatabaseField
	private String tradename;// 商圈

	/**
	 * int columns default to 0, so an entry that never set these counts reads as zero rather than
	 * null.
	 */
	@DatabaseField
	private int womennum;// 女人数
	@DatabaseField
	private int mennum;// 男人数
	
	@DatabaseField
	private int TransClass;
	/**
	 * Both coordinates start as the string "0". An object built in code without coordinates
	 * therefore holds "0" instead of null and can be parsed without a null check.
	 */
	@DatabaseField
	private String latitude="0";//纬度
	@DatabaseField
	private String longitude="0"; //经度
	@DatabaseField
	private String shopaddress;// 门店地址
	@DatabaseField
	private String objectlogo;// 活动快照
	@DatabaseField
	private String moneymin;//最小价格
	@DatabaseField
	private String moneymax;//最大价格
	/**
	 * An int flag kept as 0 until set; the code here does not fix which non-zero values are used.
	 */
	@DatabaseField
	private int hasgrab;//是否参加
	@DatabaseField
	private String promotionpicture;//活动图片
	@DatabaseField
	private String objectpicture;//拼居图片
	/**
	 * Stored like any other column, with no accessor logic.
	 */
	@DatabaseField
	private String rownumber;

	public String getRownumber()
	{
		return rownumber;
	}

	public void setRownumber(String rownumber)
	{
		this.rownumber = rownumber;
	}

	public String getMainid()
	{
		return mainid;
	}

	public void setMainid(String mainid)
	{
		this.mainid = mainid;
	}

	public String getPromotioncontent()
	{
		return promotioncontent;
	}

	public void setPromotioncontent(String promotioncontent)
	{
		this.promotioncontent = promotioncontent;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getCreatetime()
	{
		return createtime;
	}

	public void setCreatetime(String createtime)
	{
		this.createtime = createtime;
	}

	public String getObjectid()
	{
		return objectid;
	}

	public void setObjectid(String objectid)
	{
		this.objectid = objectid;
	}

	public String getShopid()
	{
		return shopid;
	}

	public void setShopid(String shopid)
	{
		this.shopid = shopid;
	}

	public String getProvidenum()
	{
		return providenum;
	}

	public void setProvidenum(String providenum)
	{
		this.providenum = providenum;
	}

	public String getSurplusnum()
	{
		return surplusnum;
	}

	public void setSurplusnum(String surplusnum)
	{
		this.surplusnum = surplusnum;
	}

	public String getCitycode()
	{
		return citycode;
	}

	public void setCitycode(String citycode)
	{
		this.citycode = citycode;
	}

	public String getBegintime()
	{
		return begintime;
	}

	public void setBegintime(String begintime)
	{
		this.begintime = begintime;
	}

	public String getEndtime()
	{
		return endtime;
	}

	public void setEndtime(String endtime)
	{
		this.endtime = endtime;
	}

	public String getIsenable()
	{
		return isenable;
	}

	public void setIsenable(String isenable)
	{
		this.isenable = isenable;
	}

	public String getObjectname()
	{
		return objectname;
	}

	public void setObjectname(String objectname)
	{
		this.objectname = objectname;
	}

	public String getOriginalprice()
	{
		return originalprice;
	}

	public void setOriginalprice(String originalprice)
	{
		this.originalprice = originalprice;
	}

	public String getObjectcontent()
	{
		return objectcontent;
	}

	public void setObjectcontent(String objectcontent)
	{
		this.objectcontent = objectcontent;
	}

	public String getObjectremark()
	{
		return objectremark;
	}

	public void setObjectremark(String objectremark)
	{
		this.objectremark = objectremark;
	}

	public String getShopname()
	{
		return shopname;
	}

	public void setShopname(String shopname)
	{
		this.shopname = shopname;
	}

	public String getBiglogo()
	{
		return biglogo;
	}

	public void setBiglogo(String biglogo)
	{
		this.biglogo = biglogo;
	}

	public String getZonename()
	{
		return zonename;
	}

	public void setZonename(String zonename)
	{
		this.zonename = zonename;
	}

	public String getAreaname()
	{
		return areaname;
	}

	public void setAreaname(String areaname)
	{
		this.areaname = areaname;
	}

	public String getTradename()
	{
		return tradename;
	}

	public void setTradename(String tradename)
	{
		this.tradename = tradename;
	}

	public int getWomennum()
	{
		return womennum;
	}

	public void setWomennum(int womennum)
	{
		this.womennum = womennum;
	}

	public int getMennum()
	{
		return mennum;
	}

	public void setMennum(int mennum)
	{
		this.mennum = mennum;
	}

	public int getTransClass()
	{
		return TransClass;
	}

	/**
	 * The field starts with a capital letter, so it differs from the parameter and needs no this
	 * qualifier.
	 */
	public void setTransClass(int transClass)
	{
		TransClass = transClass;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	public String getShopaddress()
	{
		return shopaddress;
	}

	public void setShopaddress(String shopaddress)
	{
		this.shopaddress = shopaddress;
	}

	public String getObjectlogo()
	{
		return objectlogo;
	}

	public void setObjectlogo(String objectlogo)
	{
		this.objectlogo = objectlogo;
	}

	public String getMoneymin()
	{
		return moneymin;
	}

	public void setMoneymin(String moneymin)
	{
		this.moneymin = moneymin;
	}

	public String getMoneymax()
	{
		return moneymax;
	}

	public void setMoneymax(String moneymax)
	{
		this.moneymax = moneymax;
	}

	public int getHasgrab()
	{
		return hasgrab;
	}

	public void setHasgrab(int hasgrab)
	{
		this.hasgrab = hasgrab;
	}

	public String getPromotionpicture()
	{
		return promotionpicture;
	}

	public void setPromotionpicture(String promotionpicture)
	{
		this.promotionpicture = promotionpicture;
	}

	public String getObjectpicture()
	{
		return objectpicture;
	}

	public void setObjectpicture(String objectpicture)
	{
		this.objectpicture = objectpicture;
	}
	
}
