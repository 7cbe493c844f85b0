package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;

import java.util.ArrayList;

/**
 * 侧滑菜单中的“更多”筛选：每组一个标题和若干选项，menuMoreSelecte[组] 为该组选中的选项，选中项高亮。
 */
public class MainNewMenuExpandableAdapter extends BaseExpandableListAdapter {
	private LayoutInflater layoutinf;
	private Context context;
	private ArrayList<String> groupData;
	private ArrayList<ArrayList<String>> childData;
	private int[] menuMoreSelecte;

	public MainNewMenuExpandableAdapter(Context c, ArrayList<String> groupData,
			ArrayList<ArrayList<String>> childData) {
		this.layoutinf = LayoutInflater.from(c);
		this.context = c;
		this.groupData = groupData;
		this.childData = childData;
	}

	public void setMenuMoreSelecte(int[] menuMoreSelecte) {
		this.menuMoreSelecte = menuMoreSelecte;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_main_new_menu_group, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(groupData.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_main_new_menu_child, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(childData.get(groupPosition).get(childPosition));
		boolean selected = menuMoreSelecte != null && menuMoreSelecte[groupPosition] == childPosition;
		tv_name.setTextColor(context.getResources().getColor(
				selected ? R.color.main_botton_text_selected : R.color.text_color));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
