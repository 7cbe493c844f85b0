/*
 * Adapts a fixed string array to a list of one-line rows, with row i showing values[i].
 */
package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;

/**
 * 常用语列表：第 i 行显示 values[i]。
 */
public class AddFriendListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private String[] values;

	public AddFriendListAdapter(Context c, String[] values) {
		this.layoutinf = LayoutInflater.from(c);
		this.values = values;
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public Object getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its text is replaced, so a bind costs one findViewById
		// and no inflation.
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_add_friend_list, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(values[position]);
		return convertView;
	}
}
