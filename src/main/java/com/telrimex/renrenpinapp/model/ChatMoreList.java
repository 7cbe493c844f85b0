/*
 * One row of the chat settings list: a label, an optional switch with its on state, and text shown
 * at the right.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 聊天设置列表的一行
 */
public class ChatMoreList extends BaseModel {
	/** 名称 */
	private String name;
	/** 是否显示开关 */
	private boolean showState;
	/** 是否选中 */
	private boolean selected;
	/** 右侧说明 */
	private String disname;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShowState() {
		return showState;
	}

	public void setShowState(boolean showState) {
		this.showState = showState;
	}

	/**
	 * selected and showState are independent flags, and both are false by default.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getDisname() {
		return disname;
	}

	public void setDisname(String disname) {
		this.disname = disname;
	}
}
