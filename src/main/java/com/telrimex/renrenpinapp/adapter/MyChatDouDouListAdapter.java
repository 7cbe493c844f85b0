/*
 * Shows a list of DouDouList items in rows that each wrap a SuiPianView, showing the item's logo,
 * name, shop name, status tag and an optional label. Two values fixed at construction steer the
 * rendering: top_index picks the show type and which name field is used, and OpenMode picks which
 * label, if any, appears on items whose hassameobject is 1. menuIndex, set by the caller, marks at
 * most one position as selected. getView reads it on each bind, so a change shows only after the
 * rows are bound again.
 */
package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.model.DouDouList;
import com.telrimex.renrenpinapp.view.SuiPianView;

import java.util.ArrayList;

public class MyChatDouDouListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<DouDouList> list;
	/**
	 * Expected to be "0" or "1"; any other value leaves the show type unset and the name and shop
	 * fields untouched.
	 */
	private String top_index = "0";

	/**
	 * Compared against "1" and "0"; when null or empty, no row gets a label.
	 */
	private String OpenMode;

	/**
	 * The position drawn as selected; -1, the default, matches no row.
	 */
	private int menuIndex = -1;

	public int getMenuIndex() {
		return menuIndex;
	}

	public void setMenuIndex(int menuIndex) {
		this.menuIndex = menuIndex;
	}

	private Context context;

	public MyChatDouDouListAdapter(final Context c, ArrayList<DouDouList> list,
			String index, String openMode) {
		this.layoutinf = LayoutInflater.from(c);
		this.list = list;
		this.context = c;
		this.top_index = index;
		this.OpenMode = openMode;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DouDouList cur = list.get(position);
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_my_doudou_list, null);
			holder = new ViewHolder();
			holder.sp_show = (SuiPianView) convertView.findViewById(R.id.sp_show);
			holder.ll_cexiao = (FrameLayout) convertView.findViewById(R.id.ll_cexiao);
			holder.ll_churang = (FrameLayout) convertView
					.findViewById(R.id.ll_churang);
			holder.ll_qiupin = (FrameLayout) convertView
					.findViewById(R.id.ll_qiupin);
			holder.ll_about = (FrameLayout) convertView.findViewById(R.id.ll_about);

			holder.ll_info = (FrameLayout) convertView.findViewById(R.id.ll_info);

			holder.ll_menu = (LinearLayout) convertView.findViewById(R.id.ll_menu);
			// These SuiPianView settings depend only on top_index, which does not change after
			// construction, so they are applied once per inflated view rather than on every bind.
			holder.sp_show.ShowActionText(false);
			holder.sp_show.HidenXiaoFeiMa();
			if ("1".equals(top_index)) {
				holder.sp_show.SetShowType("2");
			} else if ("0".equals(top_index)) {
				holder.sp_show.SetShowType("0");
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// In this adapter the menu row stays hidden for every position.
		holder.ll_menu.setVisibility(View.GONE);

		if (this.menuIndex == position) {
			holder.sp_show.ShowSelectedView(true);
		} else {
			holder.sp_show.ShowSelectedView(false);
		}

		holder.sp_show.setHead(cur.getObjectlogo());

		if (TextUtils.isEmpty(OpenMode)) {
			holder.sp_show.setXuyaoText("");
		} else {
			// A label appears only when the item's hassameobject is 1: OpenMode "1" gives the
			// first label and "0" the second. Every other case, including the empty one above,
			// clears the label so a recycled row does not keep one.
			if (OpenMode.equals("1") && cur.getHassameobject() == 1) {
				holder.sp_show.setXuyaoText("我需要");
			} else if (OpenMode.equals("0") && cur.getHassameobject() == 1) {
				holder.sp_show.setXuyaoText("Ta需要");
			} else {
				holder.sp_show.setXuyaoText("");
			}
		}

		// Status "0" shows the two action buttons and hides the cancel one. Statuses "1" and "2"
		// each get their own tag text and background, with only the cancel button showing.
		if ("0".equals(cur.getStatus())) {
			holder.sp_show.setTextTag("");
			holder.ll_cexiao.setVisibility(View.GONE);
			holder.ll_churang.setVisibility(View.VISIBLE);
			holder.ll_qiupin.setVisibility(View.VISIBLE);
		} else if ("1".equals(cur.getStatus())) {
			holder.sp_show.setTextTag("求拼中");
			holder.sp_show
					.setTagBackground(R.drawable.shape_suipian_top_qiuping_background);
			holder.ll_cexiao.setVisibility(View.VISIBLE);
			holder.ll_churang.setVisibility(View.GONE);
			holder.ll_qiupin.setVisibility(View.GONE);
		} else if ("2".equals(cur.getStatus())) {
			holder.sp_show.setTextTag("出让中");
			holder.sp_show
					.setTagBackground(R.drawable.shape_suipian_top_churang_background);
			holder.ll_cexiao.setVisibility(View.VISIBLE);
			holder.ll_churang.setVisibility(View.GONE);
			holder.ll_qiupin.setVisibility(View.GONE);
		} else {
			holder.sp_show.setTextTag("");
		}

		// Top index "0" uses the object name and "1" the mixed name; both show the shop name.
		if ("0".equals(this.top_index)) {
			holder.sp_show.setName(cur.getObjectname());
			holder.sp_show.setJiuDian(cur.getShopname());
		} else if ("1".equals(this.top_index)) {
			holder.sp_show.setName(cur.getMixedname());
			holder.sp_show.setJiuDian(cur.getShopname());
		}

		return convertView;
	}

	/**
	 * Child views of one row; in this adapter the frames are only shown or hidden.
	 */
	private static class ViewHolder {
		private SuiPianView sp_show;
		private FrameLayout ll_cexiao;
		private FrameLayout ll_churang;
		private FrameLayout ll_qiupin;
		private FrameLayout ll_about;
		private FrameLayout ll_info;
		private LinearLayout ll_menu;

	}
}
