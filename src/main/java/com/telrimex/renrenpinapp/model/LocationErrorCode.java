/*
 * Outcome of a location attempt: a success flag plus a description of the error when it failed.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

/**
 * 定位结果：是否成功及错误说明
 */
public class LocationErrorCode extends BaseModel {
	/** 是否定位成功 */
	private boolean ok;
	/** 错误说明 */
	private String errorDes;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getErrorDes() {
		return errorDes;
	}

	public void setErrorDes(String errorDes) {
		this.errorDes = errorDes;
	}
}
