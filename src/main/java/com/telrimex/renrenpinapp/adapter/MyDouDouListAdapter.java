/*
 * Renders DouDouList items as SuiPianView rows with action buttons on each row, and turns button
 * taps into either Handler messages or activity launches. getView inflates a row once and attaches
 * five listeners that hold the row view rather than an item. Each bind stores the current position
 * in the row's ViewHolder, and onClick reads it back through the tag, so a recycled row acts on
 * the item it now shows. The menu row shows only for the selected position, and only when
 * top_index is "0" and fromIndex is 1. The consumption code shows only for top_index "1" while
 * showXiaofeima is true.
 */
package com.telrimex.renrenpinapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.MyDouDouAboutActivity;
import com.telrimex.renrenpinapp.activity.MyDouDouInfoActivity;
import com.telrimex.renrenpinapp.model.DouDouList;
import com.telrimex.renrenpinapp.view.SuiPianView;

import java.util.ArrayList;

public class MyDouDouListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<DouDouList> list;
	private String top_index = "0";

	/**
	 * Receives the cancel, transfer and request actions. While it is null, every button does
	 * nothing, including the two that open activities.
	 */
	private Handler handler;

	/**
	 * Position whose action menu is open; -1 matches no row. It is read on each bind, so a change
	 * shows once the rows are bound again.
	 */
	private int menuIndex = -1;

	public int getMenuIndex() {
		return menuIndex;
	}

	public void setMenuIndex(int menuIndex) {
		this.menuIndex = menuIndex;
	}

	/**
	 * A value of 1, together with top_index "0", is the only case in which the menu row can
	 * appear.
	 */
	private int fromIndex;

	/**
	 * Consulted only when top_index is "1".
	 */
	private Boolean showXiaofeima = true;

	public Boolean getShowXiaofeima() {
		return showXiaofeima;
	}

	public void setShowXiaofeima(Boolean showXiaofeima) {
		this.showXiaofeima = showXiaofeima;
	}

	/**
	 * Used to start activities and cast to Activity for the transition, so it must be an Activity
	 * instance or those clicks throw ClassCastException.
	 */
	private Context context;

	public MyDouDouListAdapter(final Context c, ArrayList<DouDouList> list,
			String index, Handler handler, int fromIndex) {
		this.layoutinf = LayoutInflater.from(c);
		this.list = list;
		this.context = c;
		this.top_index = index;
		this.handler = handler;
		this.fromIndex = fromIndex;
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
			holder.sp_show.ShowActionText(false);
			holder.sp_show.HidenXiaoFeiMa();
			if ("1".equals(top_index)) {
				holder.sp_show.SetShowType("2");
			} else if ("0".equals(top_index)) {
				holder.sp_show.SetShowType("0");
			}

			// Listeners are created only here, once per inflated view. They capture the view
			// itself rather than a position, and the numbers 1 to 5 select the action in onClick.
			holder.ll_cexiao.setOnClickListener(new onMyClickListener(convertView,
					1));
			holder.ll_churang.setOnClickListener(new onMyClickListener(convertView,
					2));
			holder.ll_qiupin.setOnClickListener(new onMyClickListener(convertView, 3));
			holder.ll_info.setOnClickListener(new onMyClickListener(convertView, 4));
			holder.ll_about.setOnClickListener(new onMyClickListener(convertView, 5));
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// Example: with top_index "0", fromIndex 1 and menuIndex 3, only row 3 shows the menu. Any
		// other top_index or fromIndex hides it on all rows.
		if ("0".equals(top_index) && fromIndex == 1) {
			if (this.menuIndex == position) {
				holder.ll_menu.setVisibility(View.VISIBLE);
			} else {
				holder.ll_menu.setVisibility(View.GONE);
			}
		} else {
			holder.ll_menu.setVisibility(View.GONE);
		}

		holder.sp_show.ShowSelectedView(false);
		// Written on every bind, recycled rows included, because the click listeners look up the
		// item by this field.
		holder.position = position;

		holder.sp_show.setHead(cur.getObjectlogo());

		holder.sp_show.setXuyaoText("");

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

		if ("0".equals(this.top_index)) {
			holder.sp_show.setName(cur.getObjectname());
			holder.sp_show.setJiuDian(cur.getShopname());
		} else if ("1".equals(this.top_index)) {
			holder.sp_show.setName(cur.getMixedname());
			holder.sp_show.setJiuDian(cur.getShopname());
			// Only this branch shows the check code; with top_index "0" it stays hidden, as set
			// when the row was inflated.
			if (showXiaofeima) {
				holder.sp_show.ShowXiaoFeiMa();
				holder.sp_show.setXiaoFeiMa(cur.getCheckcode());
			} else {
				holder.sp_show.HidenXiaoFeiMa();
			}
		}

		return convertView;
	}

	/**
	 * Child views of one row, plus the position the row was last bound to.
	 */
	private static class ViewHolder {
		private SuiPianView sp_show;
		private FrameLayout ll_cexiao;
		private FrameLayout ll_churang;
		private FrameLayout ll_qiupin;
		private FrameLayout ll_about;
		private FrameLayout ll_info;
		private LinearLayout ll_menu;
		private int position;
	}

	/**
	 * Used for all five buttons of a row: index picks the action, and the row's tag supplies the
	 * item at click time.
	 */
	private class onMyClickListener implements View.OnClickListener {
		private View convertView;
		private int index;

		public onMyClickListener(View convertView, int index) {
			this.convertView = convertView;
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			if (null != handler) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				DouDouList cur = list.get(holder.position);
				// Button index and message arg1 differ: cancel (1) sends 3, transfer (2) sends 1,
				// and request (3) sends 2. obj always carries the tapped item, and the handler
				// tells the actions apart by arg1.
				if (index == 1) {
					// 撤销求拼
					Message message = handler.obtainMessage();
					message.arg1 = 3;
					message.obj = cur;
					handler.sendMessage(message);
				} else if (index == 2) {
					// 出让
					Message message = handler.obtainMessage();
					message.arg1 = 1;
					message.obj = cur;
					handler.sendMessage(message);
				} else if (index == 3) {
					// 求拼
					Message message = handler.obtainMessage();
					message.arg1 = 2;
					message.obj = cur;
					handler.sendMessage(message);
				} else if (index == 4) {
					// 详细信息
					Intent intent = new Intent();
					// The info screen receives the whole item under "info", which putExtra accepts
					// only for a Serializable or Parcelable type, plus "index" set to "suipian".
					intent.setClass(context, MyDouDouInfoActivity.class);
					intent.putExtra("info", cur);
					intent.putExtra("index", "suipian");
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.activity_start_enter_animation,
							R.anim.activity_start_exit_animation);
				} else if (index == 5) {
					// 有关我的
					Intent intent = new Intent();
					// The about screen receives only the item's object id.
					intent.setClass(context, MyDouDouAboutActivity.class);
					intent.putExtra("objectid", cur.getObjectid());
					context.startActivity(intent);

					((Activity) context).overridePendingTransition(
							R.anim.activity_start_enter_animation,
							R.anim.activity_start_exit_animation);
				}

			}

		}

	}

}
