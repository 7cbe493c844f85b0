/*
 * A list row with an int icon, a name and text shown at the right, all set through plain setters.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 图标+名称+右侧文字的列表行
 */
public class MyShowList extends BaseModel {
	/** 名称 */
	private String name;
	/** 右侧文字 */
	private String rightName;
	/** 图标 */
	private int pic;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRightName() {
		return rightName;
	}

	public void setRightName(String rightName) {
		this.rightName = rightName;
	}

	/**
	 * pic is an int rather than a path and stays 0 until set.
	 */
	public int getPic() {
		return pic;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}
}
