/*
 * Binds DouDouList entries to rows that each hold one SuiPianView showing the item logo, name,
 * shop, consumption code and check time.
 */
package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.model.DouDouList;
import com.telrimex.renrenpinapp.view.SuiPianView;

import java.util.ArrayList;

/**
 * 消费记录：已使用的兜兜，每行一个 SuiPianView，显示物品、店名、消费码和消费时间。
 */
public class ConsumptionHistoryListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<DouDouList> list;

	public ConsumptionHistoryListAdapter(Context c, ArrayList<DouDouList> list) {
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
		SuiPianView sp_show;
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_consumption_history_list, null);
			sp_show = (SuiPianView) convertView.findViewById(R.id.sp_show);
			// The display mode is set once per inflated view; recycled views keep TAG_STATE2, the
			// hidden action text and the visible code, so binding only updates data.
			sp_show.SetShowType(SuiPianView.TAG_STATE2);
			sp_show.ShowActionText(false);
			sp_show.ShowXiaoFeiMa();
			// The tag holds the SuiPianView itself instead of a holder object.
			convertView.setTag(sp_show);
		} else {
			sp_show = (SuiPianView) convertView.getTag();
		}
		DouDouList cur = list.get(position);
		sp_show.setHead(cur.getObjectlogo());
		sp_show.setName(cur.getMixedname());
		sp_show.setJiuDian(cur.getShopname());
		sp_show.setXiaoFeiMa(cur.getCheckcode());
		sp_show.setTime(cur.getChecktime());
		return convertView;
	}
}
