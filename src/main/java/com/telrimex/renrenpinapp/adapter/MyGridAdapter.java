package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.fragment.MainMyFragment;

/**
 * “我的”页面功能格子：第 i 格显示 MainMyFragment.pic[i] 和 MainMyFragment.name[i]。
 */
public class MyGridAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;

	public MyGridAdapter(Context c) {
		this.layoutinf = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return MainMyFragment.name.length;
	}

	@Override
	public Object getItem(int position) {
		return MainMyFragment.name[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_my_grid, null);
		}
		((ImageView) convertView.findViewById(R.id.iv_pic)).setImageResource(MainMyFragment.pic[position]);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(MainMyFragment.name[position]);
		return convertView;
	}
}
