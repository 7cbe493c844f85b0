package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.model.FriendList2;

import java.util.ArrayList;

/**
 * 资料列表：左边名称（字符串资源），右边值和附加说明（如“还能修改2次”），showJian 时显示右箭头。
 */
public class FriendListAdapter2 extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<FriendList2> list;

	public FriendListAdapter2(Context c, ArrayList<FriendList2> list) {
		this.layoutinf = LayoutInflater.from(c);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_friend_list2, null);
			h = new ViewHolder();
			h.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			h.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			h.tv_value2 = (TextView) convertView.findViewById(R.id.tv_value2);
			h.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		FriendList2 cur = list.get(position);
		h.tv_name.setText(cur.getName());
		h.tv_value.setText(cur.getValue());
		h.tv_value2.setText(cur.getValue2());
		h.tv_value2.setVisibility(TextUtils.isEmpty(cur.getValue2()) ? View.GONE : View.VISIBLE);
		h.tv_jian.setVisibility(cur.isShowJian() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_name, tv_value, tv_value2, tv_jian;
	}
}
