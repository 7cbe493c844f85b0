/*
 * Binds red-packet cards for one of three tabs, chosen by the index passed at construction. Tab 0
 * counts down to each item's end time, tab 1 to its begin time, and tab 2 shows a fixed ended
 * label. In tabs 0 and 1, every newly inflated row registers a listener in a static list on
 * BigRoomHongBaoListFragment. When that listener's doComplete fires, it reads the row's current
 * position from the tag and redraws the countdown. Because getView stores the bound position in
 * the holder, a recycled row's listener always refreshes the item that row now shows.
 */
package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.fragment.BigRoomHongBaoListFragment;
import com.telrimex.renrenpinapp.lister.onDoCompleteListner;
import com.telrimex.renrenpinapp.model.BigRoomHuoDongList;
import com.telrimex.renrenpinapp.view.HongBaoView;

import java.util.ArrayList;

public class BigRoomHongBaoListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<BigRoomHuoDongList> list;
	private Context context;
	/**
	 * Tab selector: 0 for live packets, 1 for upcoming ones, 2 for ended ones.
	 */
	private int index = 0;

	public BigRoomHongBaoListAdapter(Context context, ArrayList<BigRoomHuoDongList> data, int index) {
		layoutinf = LayoutInflater.from(context);
		this.list = data;
		this.context = context;
		this.index = index;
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
		final BigRoomHuoDongList model = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutinf.inflate(R.layout.item_bigroom_hongbao_list, null);
			holder = new ViewHolder();
			holder.hv_hongbao = (HongBaoView) convertView.findViewById(R.id.hv_hongbao);
			if (index == 0) {
				// Registration happens only when a row view is inflated, not on every bind, so
				// each list holds one listener per row view created.
				BigRoomHongBaoListFragment.qiangListners.add(new onMyCompleteListner(convertView, index));
			} else if (index == 1) {
				BigRoomHongBaoListFragment.yugaoListners.add(new onMyCompleteListner(convertView, index));
			} else if (index == 2) {
				holder.hv_hongbao.setTime("已结束");
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stored on every bind so the row's listener refreshes whichever item this recycled view
		// currently displays.
		holder.position = position;
		holder.hv_hongbao.setHead(model.getBiglogo());
		holder.hv_hongbao.setShopName(model.getShopname());
		holder.hv_hongbao.setHangye(model.getTradename());
		// For example, a minimum of 1 and a maximum of 5 shows "￥1~5".
		holder.hv_hongbao.setContentMoney(String.format("￥%s~%s", model.getMoneymin(), model.getMoneymax()));

		int Hasgrab = model.getHasgrab();
		holder.hv_hongbao.setHongBaoPicture(Hasgrab);
		// The top background depends on both the tab and whether the packet has been grabbed.
		holder.hv_hongbao.setContentTopBackground(index, Hasgrab);

		holder.hv_hongbao.setContentSay(model.getRemark());

		if (index == 0) {
			RushTime(holder, model.getEndtime());
		} else if (index == 1) {
			RushTime(holder, model.getBegintime());
		} else if (index == 2) {
			holder.hv_hongbao.setTime("已结束");
		}
		return convertView;
	}

	/**
	 * itemtime is a Unix time in seconds as text; Long.valueOf throws NumberFormatException on
	 * empty or non-numeric text.
	 */
	private void RushTime(ViewHolder holder, String itemtime) {
		long curTime = System.currentTimeMillis() / 1000;
		long outputTime = 0;
		// A time already past leaves outputTime at 0, which shows as "00:00".
		if (Long.valueOf(itemtime) > curTime) {
			outputTime = Long.valueOf(itemtime) - curTime;
		}

		// Example: 90061 seconds gives day 1, hour 25-24=1, min 1501-1440-60=1 and s
		// 90061-86400-3600-60=1, shown as "1天01:01:01".
		long day = outputTime / (24 * 3600);
		long hour = outputTime / 3600 - 24 * day;
		long min = outputTime / 60 - 24 * day * 60 - 60 * hour;
		long s = outputTime - 24 * day * 3600 - 3600 * hour - 60 * min;

		String outputStr = "";
		// Under an hour it shows mm:ss, under a day hh:mm:ss, and from a day on the day count
		// followed by 天 and hh:mm:ss.
		if (outputTime < 3600) {
			outputStr = String.format("%02d:%02d", min, s);
		} else if (outputTime < 3600 * 24) {
			outputStr = String.format("%02d:%02d:%02d", hour, min, s);
		} else {
			outputStr = String.format("%d天%02d:%02d:%02d", day, hour, min, s);
		}

		holder.hv_hongbao.setTime(outputStr);
	}

	/**
	 * Holds the card view and the position last bound, so a listener tied to the view can find its
	 * current item.
	 */
	private static class ViewHolder {
		private HongBaoView hv_hongbao;
		private int position;
	}

	/**
	 * Each listener keeps its row view and tab index, not an item, so it stays correct when the
	 * row is reused.
	 */
	private class onMyCompleteListner implements onDoCompleteListner {
		private View convertView;
		private int index;

		public onMyCompleteListner(View convertView, int index) {
			this.convertView = convertView;
			this.index = index;
		}

		@Override
		public void doComplete(int comType) {
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			int mlenght = getCount();
			// Skips refreshing when the list has emptied or shrunk below the row's last bound
			// position, which would otherwise index past the end.
			if (mlenght != 0 && holder.position < mlenght) {
				final BigRoomHuoDongList model = list.get(holder.position);
				String itemtime = "";
				if (index == 0) {
					itemtime = model.getEndtime();
				} else if (index == 1) {
					itemtime = model.getBegintime();
				}
				RushTime(holder, itemtime);
			}
		}
	}
}
