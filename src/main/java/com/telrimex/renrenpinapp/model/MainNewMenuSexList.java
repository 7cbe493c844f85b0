/*
 * Holds a name, an int picture value and a show flag in memory only; it has no ORMLite
 * annotations, so it maps to no table.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

public class MainNewMenuSexList extends BaseModel {
	private String name;
	private int pictrue;
	private boolean showPicture;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPictrue() {
		return pictrue;
	}

	public void setPictrue(int pictrue) {
		this.pictrue = pictrue;
	}

	/**
	 * This boolean getter uses the get prefix, not is.
	 */
	public boolean getShowPicture() {
		return showPicture;
	}

	public void setShowPicture(boolean showPicture) {
		this.showPicture = showPicture;
	}

}
