/*
 * A city stored in the CityList table through ORMLite, with its code, its name and an initial
 * letter.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 城市
 */
@DatabaseTable(tableName = "CityList")
public class CityList extends BaseModel {
	/** 城市代码 */
	@DatabaseField(id = true)
	private String citycode;
	/** 城市名称 */
	@DatabaseField
	private String cityname;
	/** 昵称首字母 */
	@DatabaseField
	private String firstletter;

	/**
	 * citycode is the table's id column, so rows are unique by code, and ORMLite's id-based
	 * lookups and updates key on it.
	 */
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

	public String getFirstletter() {
		return firstletter;
	}

	public void setFirstletter(String firstletter) {
		this.firstletter = firstletter;
	}
}
