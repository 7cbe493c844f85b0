/*
 * A payment method row built once with an icon, a title and a description; it has no setters, so a
 * change needs a new instance.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 支付方式行：图标、标题、说明
 */
public class PayShowModel extends BaseModel {
	/** 图标 */
	private int pic;
	/** 标题 */
	private String title;
	/** 说明 */
	private String dis;

	public PayShowModel(int pic, String title, String dis) {
		this.pic = pic;
		this.title = title;
		this.dis = dis;
	}

	public int getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getDis() {
		return dis;
	}
}
