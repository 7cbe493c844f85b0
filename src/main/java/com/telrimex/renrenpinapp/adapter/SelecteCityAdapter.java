/*
 * Binds a city list to a sticky-header list with a fast-scroll section index. The constructor
 * scans the list once and records each position where the firstletter string changes, along with
 * the letter of that section. getPositionForSection and getSectionForPosition map between sections
 * and positions using only those two arrays. Headers are grouped by the first character of
 * firstletter, with "*" standing in when it is empty. The arrays are built only in the
 * constructor, so later changes to the list do not reach them. A letter that appears in two
 * separate runs yields two sections.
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

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.model.CityList;
import com.telrimex.renrenpinapp.pinnedheaderlist.StickyListHeadersAdapter;

import java.util.ArrayList;

public class SelecteCityAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {
	private LayoutInflater layoutinf;
	private int[] mSectionIndices;
	private Character[] mSectionLetters;
	private ArrayList<CityList> list;

	public SelecteCityAdapter(Context context, ArrayList<CityList> list) {
		layoutinf = LayoutInflater.from(context);
		this.list = list;
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
	}

	/**
	 * Example: firstletters A, A, B, C, C give section starts [0, 2, 3]. An empty list gives an
	 * empty array, and the indexer methods then fall back to their defaults.
	 */
	private int[] getSectionIndices() {

		int[] sectionIndices;
		if (list.size() > 0) {
			ArrayList<Integer> sectionIndicesArray = new ArrayList<Integer>();
			String lastFirstChar = list.get(0).getFirstletter();
			sectionIndicesArray.add(0);
			int size = list.size();
			for (int i = 1; i < size; i++) {
				String curFirstChar = list.get(i).getFirstletter();
				
				// TextUtils.equals treats two nulls as equal but null and "" as different. Both
				// still map to "*", so such neighbours form two sections with the same letter.
				if (!TextUtils.equals(curFirstChar, lastFirstChar)) {
					lastFirstChar = curFirstChar;
					sectionIndicesArray.add(i);
				}
			}
			sectionIndices = new int[sectionIndicesArray.size()];
			for (int i = 0; i < sectionIndicesArray.size(); i++) {
				sectionIndices[i] = sectionIndicesArray.get(i);
			}
		} else {
			sectionIndices = new int[0];
		}
		return sectionIndices;
	}

	private Character[] getSectionLetters() {
		Character[] letters = new Character[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			// Each section's letter is taken from its first city. getSections returns these
			// letters in the same order as the start positions.
			CityList city = list.get(mSectionIndices[i]);
			String firstletter = city.getFirstletter();
			if(TextUtils.isEmpty(firstletter)){
				firstletter="*";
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
		if (convertView == null) {
			convertView = layoutinf.inflate(R.layout.select_city_item,
					null);
			holder = new ViewHolder();
			holder.tv_city = (TextView) convertView
					.findViewById(R.id.column_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		CityList cur = list.get(position);
		String name=cur.getCityname();
		if(!TextUtils.isEmpty(name)){
			holder.tv_city.setText(name);
		}else{
			holder.tv_city.setText("");
		}
		
		// At position 0 only, a missing name is replaced with a fixed message instead of being
		// left blank.
		if(position==0 && TextUtils.isEmpty(name)){
			holder.tv_city.setText("定位失败");
		}
		
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_city;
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

		// Out-of-range sections are clamped. With starts [0, 2, 3], section 5 becomes section 2
		// and returns position 3, and section -1 returns 0.
		if (sectionIndex >= mSectionIndices.length) {
			sectionIndex = mSectionIndices.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}
		return mSectionIndices[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section before the first start that lies past the position. With starts [0,
		// 2, 3], position 2 stops at start 3 and returns section 1. Position 4 passes every start
		// and returns the last section, 2.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutinf.inflate(
					R.layout.biz_plugin_weather_list_group_item, null);
			holder = new ViewHolder();
			holder.tv_city = (TextView) convertView
					.findViewById(R.id.group_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions outside the list leave the header text as it was on the recycled view.
		if (position >= 0 && position < list.size()) {
			CityList city = list.get(position);
			String firstletter=city.getFirstletter();
			if(TextUtils.isEmpty(firstletter)){
				firstletter="*";
			}
			holder.tv_city.setText(firstletter);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		CityList city = list.get(position);
		
		String firstletter=city.getFirstletter();
		if(TextUtils.isEmpty(firstletter)){
			firstletter="*";
		}
		// The header id is the character code of the first letter, for example 66 for "B" and 42
		// for "*". Every city sharing that first character falls under one header.
		return firstletter.subSequence(0, 1).charAt(0);
	}

}
