package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.model.PayShowModel;

import java.util.ArrayList;

/**
 * 支付方式列表：图标、名称和说明，选中行的单选按钮勾上。
 */
public class PayShowAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<PayShowModel> list;
	private int selectedIndex = -1;

	public PayShowAdapter(Context c, ArrayList<PayShowModel> list) {
		this.layoutinf = LayoutInflater.from(c);
		this.list = list;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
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
			convertView = layoutinf.inflate(R.layout.item_pay_show, null);
		}
		PayShowModel cur = list.get(position);
		((ImageView) convertView.findViewById(R.id.iv_pic)).setImageResource(cur.getPic());
		((TextView) convertView.findViewById(R.id.tv_title)).setText(cur.getTitle());
		((TextView) convertView.findViewById(R.id.tv_dis)).setText(cur.getDis());
		((RadioButton) convertView.findViewById(R.id.rb_selected)).setChecked(position == selectedIndex);
		return convertView;
	}
}
