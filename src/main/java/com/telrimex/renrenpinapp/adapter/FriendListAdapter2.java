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
		ViewHolder holder;
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_friend_list2, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			holder.tv_value2 = (TextView) convertView.findViewById(R.id.tv_value2);
			holder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendList2 cur = list.get(position);
		holder.tv_name.setText(cur.getName());
		holder.tv_value.setText(cur.getValue());
		holder.tv_value2.setText(cur.getValue2());
		holder.tv_value2.setVisibility(TextUtils.isEmpty(cur.getValue2()) ? View.GONE : View.VISIBLE);
		holder.tv_jian.setVisibility(cur.isShowJian() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_name, tv_value, tv_value2, tv_jian;
	}
}
