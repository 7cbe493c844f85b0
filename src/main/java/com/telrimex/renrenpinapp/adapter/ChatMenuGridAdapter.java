/*
 * Supplies the fixed eight-cell chat menu grid from two parallel static arrays: names for the
 * labels and pics for the icons.
 */
package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;

/**
 * 聊天菜单格子，顺序与 ChatActivity.onItemClick 一致：图片、拍照、位置、赠送、索要、求吻、求拥抱、我请客。
 */
public class ChatMenuGridAdapter extends BaseAdapter {
	private static final String[] names = { "图片", "拍照", "位置", "赠送", "索要", "求吻", "求拥抱", "我请客" };
	/**
	 * Must stay index-aligned with names: getCount uses names.length, so a shorter pics array
	 * would fail in getView, and reordering either array changes which action a cell position
	 * means.
	 */
	private static final int[] pics = { android.R.drawable.ic_menu_gallery,
			android.R.drawable.ic_menu_camera, R.drawable.ic_chat_menu_didian,
			R.drawable.ic_chat_menu_zengsong, R.drawable.ic_chat_menu_suoyao,
			R.drawable.ic_chat_menu_qiuwen, R.drawable.ic_chat_menu_qiuyongbao,
			R.drawable.ic_my_treat };
	private LayoutInflater layoutinf;

	public ChatMenuGridAdapter(Context c) {
		this.layoutinf = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_chat_menu_grid, null);
		}
		((ImageView) convertView.findViewById(R.id.iv_pic)).setImageResource(pics[position]);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(names[position]);
		return convertView;
	}
}
