/*
 * A payment amount row whose name is fixed at construction, while the amount, kept as a string,
 * can change through setMoney.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 支付金额行：名称与金额
 */
public class PayMoneyModel extends BaseModel {
	/** 名称 */
	private String name;
	/** 金额 */
	private String money;

	public PayMoneyModel(String name, String money) {
		this.name = name;
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
