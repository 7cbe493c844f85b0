package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.model.PayBillModel;
import com.telrimex.renrenpinapp.utils.DateUtils;

import java.util.ArrayList;

/**
 * 钱包账单：标题、时间和金额；actioniomode 为 1 是收入（+），其他为支出（-）。
 */
public class MyPayBillAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<PayBillModel> list;

	public MyPayBillAdapter(Context c, ArrayList<PayBillModel> list) {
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
			convertView = layoutinf.inflate(R.layout.item_my_pay_bill, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PayBillModel cur = list.get(position);
		holder.tv_title.setText(cur.getActiontitle());
		holder.tv_time.setText(DateUtils.FormatDateTime(cur.getActiontime(), "yyyy-MM-dd HH:mm:ss"));
		holder.tv_money.setText((cur.getActioniomode() == 1 ? "+" : "-") + cur.getActionmoney());
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_title, tv_time, tv_money;
	}
}
