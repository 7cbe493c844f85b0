/*
 * One row of a profile list whose label is an int string resource rather than text, with a value,
 * an extra value and an arrow flag.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 资料列表的一行：名称为字符串资源
 */
public class FriendList2 extends BaseModel {
	/** 名称（字符串资源） */
	private int name;
	/** 内容 */
	private String value;
	/** 补充内容 */
	private String value2;
	/** 是否显示箭头 */
	private boolean showJian;

	/**
	 * name must be a string resource id, and turning it into text takes a Context.
	 */
	public int getName() {
		return name;
	}

	public void setName(int name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public boolean isShowJian() {
		return showJian;
	}

	public void setShowJian(boolean showJian) {
		this.showJian = showJian;
	}
}
