/*
 * A selectable list row holding a name and whether it is selected, both read-only here.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 选择列表的一行
 */
public class SelecteListModel extends BaseModel {
	/** 名称 */
	private String name;
	/** 是否选中 */
	private boolean selected;

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}
}
