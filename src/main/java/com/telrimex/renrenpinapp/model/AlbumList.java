/*
 * Plain model pairing an album name with a list of PhotoShowModel items. The list reference is
 * stored and returned as given, so it stays null until set.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;

import java.util.ArrayList;

/**
 * 
 * @TODO 相册列表实体
 */
public class AlbumList extends BaseModel
{
	private String albumname;
	private ArrayList<PhotoShowModel> listinfo;

	public String getAlbumname()
	{
		return albumname;
	}

	public void setAlbumname(String albumname)
	{
		this.albumname = albumname;
	}

	public ArrayList<PhotoShowModel> getListinfo()
	{
		return listinfo;
	}

	public void setListinfo(ArrayList<PhotoShowModel> listinfo)
	{
		this.listinfo = listinfo;
	}

}
