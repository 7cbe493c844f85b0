package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.model.SelecteListModel;

import java.util.ArrayList;

/**
 * 选择对话框的列表：名称和是否选中。
 */
public class SelecteListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<SelecteListModel> list;

	public SelecteListAdapter(Context c, ArrayList<SelecteListModel> list) {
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
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_selecte_list, null);
		}
		SelecteListModel cur = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(cur.getName());
		((CheckBox) convertView.findViewById(R.id.cb_selected)).setChecked(cur.isSelected());
		return convertView;
	}
}
