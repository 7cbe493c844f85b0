package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.model.PayMoneyModel;

import java.util.ArrayList;

/**
 * 支付金额列表：名称（账户余额、还需支付）和金额。
 */
public class PayMoneyAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<PayMoneyModel> list;

	public PayMoneyAdapter(Context c, ArrayList<PayMoneyModel> list) {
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
			convertView = layoutinf.inflate(R.layout.item_pay_money, null);
		}
		PayMoneyModel cur = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(cur.getName());
		((TextView) convertView.findViewById(R.id.tv_money)).setText("￥" + cur.getMoney());
		return convertView;
	}
}
