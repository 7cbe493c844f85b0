/*
 * Lists shops under sticky first-letter headers, filling each row's ShopView with name, distance
 * from the current location, trade label, counts of single women and men, address and logo. The
 * constructor records where each run of equal first letters starts and the letter of each run, and
 * the SectionIndexer methods answer from those arrays. The headers themselves read the letter
 * directly from the item at each position. The section arrays are built once, so later list
 * changes do not update them.
 */
package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.model.MainShopList;
import com.telrimex.renrenpinapp.pinnedheaderlist.StickyListHeadersAdapter;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.ShopView;

import java.util.ArrayList;

/**
 * 选取关注的店铺的适配器
 * 
 */
public class GuanZhuShopAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {
	/** 绑定的数据 */
	private ArrayList<MainShopList> list;
	/** 填充器 */
	private LayoutInflater layoutinf;
	/**
	 * 储存分段角标的数组，也就是相同的字母开头数据集合中第一次出现的位置角标
	 */
	private int[] mSectionIndices;
	/**
	 * 储存分段字母项的数组
	 */
	private Character[] mSectionLetters;

	public GuanZhuShopAdapter(Context context, ArrayList<MainShopList> list) {
		this.layoutinf = LayoutInflater.from(context);
		this.list = list;
		// The indices must exist before getSectionLetters, which indexes the list with them.
		this.mSectionIndices = getSectionIndices();
		this.mSectionLetters = getSectionLetters();
	}

	/**
	 * 根据填充器PinnedHeaderListView添加头的形式 需要在数据集合中得到相同的字母开头第一次出现的位置的集合数组
	 */
	private int[] getSectionIndices() {
		// Only adjacent changes start a section: letters A,A,C,C give [0,2], while A,C,A gives
		// [0,1,2].
		if (list.size() > 0) {
			int[] sections;
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			String lastFirstChar = list.get(0).getFirstletter();
			sectionIndices.add(0);
			for (int i = 1; i < list.size(); i++) {
				String curFirstChar = list.get(i).getFirstletter();
				if (!curFirstChar.equals(lastFirstChar)) {
					lastFirstChar = curFirstChar;
					sectionIndices.add(i);
				}
			}
			sections = new int[sectionIndices.size()];
			for (int i = 0; i < sectionIndices.size(); i++) {
				sections[i] = sectionIndices.get(i);
			}
			return sections;
		} else {
			// An empty list gives empty section arrays, and getPositionForSection then returns 0.
			return new int[0];
		}
	}

	private Character[] getSectionLetters() {
		Character[] letters = new Character[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			String firstletter = list.get(mSectionIndices[i]).getFirstletter();
			// A null or empty letter is shown as '*'.
			if (TextUtils.isEmpty(firstletter)) {
				firstletter = "*";
			}
			letters[i] = firstletter.charAt(0);
		}
		return letters;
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
		// New rows inflate the layout and cache the ShopView; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			convertView = layoutinf
					.inflate(R.layout.select_guan_zhu_shop_item, null);
			holder = new ViewHolder();
			holder.sv_shop = (ShopView) convertView.findViewById(R.id.sv_shop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainShopList cur = list.get(position);
		//店铺名称
		holder.sv_shop.setName(cur.getShopname());
		//距离
		LatLng shopLatLng = new LatLng(Double.parseDouble(cur.getLatitude()),
				Double.parseDouble(cur.getLongitude()));
		LatLng myLatLng = new LatLng(Define.latitude, Define.longitude);
		// A location of exactly 0,0 counts as unknown, and the distance is left blank instead of
		// being measured from that point.
		if (Define.latitude == 0.0 && Define.longitude == 0) {
			holder.sv_shop.setDistance("");
		} else {
			// DistanceUtil returns the straight-line distance in metres, and Utils.DistanceUnit
			// turns it into display text.
			double distance = DistanceUtil.getDistance(shopLatLng, myLatLng);
			holder.sv_shop.setDistance(Utils.DistanceUnit(distance));
		}
		//行业标签
		holder.sv_shop.setHangye(cur.getTradename());
		//单身女生数
		holder.sv_shop.setGirlNumber(String.valueOf(cur.getWomennum()));
		//单身男生数
		holder.sv_shop.setBoyNumber(String.valueOf(cur.getMennum()));
		//地址
		holder.sv_shop.setAddress(cur.getShopaddress());
		//头像
		holder.sv_shop.setHead(cur.getBiglogo());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (mSectionIndices.length == 0) {
			return 0;
		}

		// Out-of-range indexes are clamped. With sections [0,2], index 5 gives position 2 and
		// index -3 gives 0.
		if (sectionIndex >= mSectionIndices.length) {
			sectionIndex = mSectionIndices.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}

		return mSectionIndices[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section just before the first one starting after the position. With [0,2],
		// position 1 returns 0 and position 3 returns 1.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	private static class ViewHolder {
		private ShopView sv_shop;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeadViewHolder holder;
		if (convertView == null) {
			convertView = layoutinf.inflate(
					R.layout.biz_plugin_weather_list_group_item, null);
			holder = new HeadViewHolder();
			holder.tv_head = (TextView) convertView
					.findViewById(R.id.group_title);
			convertView.setTag(holder);
		} else {
			holder = (HeadViewHolder) convertView.getTag();
		}
		// Positions outside the list keep the recycled header's old text.
		if (position >= 0 && position < list.size()) {
			String firstletter = list.get(position).getFirstletter();
			if (TextUtils.isEmpty(firstletter)) {
				firstletter = "*";
			}
			holder.tv_head.setText(firstletter);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		String firstletter = list.get(position).getFirstletter();
		if (TextUtils.isEmpty(firstletter)) {
			firstletter = "*";
		}
		// Returns the char code of the first letter, so consecutive shops starting with 'B' share
		// header id 66 and one header.
		return firstletter.subSequence(0, 1).charAt(0);
	}

	private static class HeadViewHolder {
		private TextView tv_head;
	}
}
