package com.telrimex.renrenpinapp.pinnedheaderlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组头的列表适配器：相邻行 getHeaderId 相同即属同一分组，分组第一行上方显示 getHeaderView。
 */
public interface StickyListHeadersAdapter extends ListAdapter {
	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
