package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 选择列表的一行
 */
public class SelecteListModel extends BaseModel {
	private String name;
	private boolean selected;

	public String getName() { return name; }
	public boolean isSelected() { return selected; }
}
