package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.library.MyShow;
import com.telrimex.renrenpinapp.model.MyShowList;

import java.util.ArrayList;

/**
 * MyShowList 列表，每行一个 MyShow：左图标（0 为无）、名称和右侧文字。
 */
public class MyShowAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<MyShowList> list;

	public MyShowAdapter(Context c, ArrayList<MyShowList> list) {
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
			convertView = layoutinf.inflate(R.layout.item_my_show, null);
		}
		MyShow ms_show = (MyShow) convertView.findViewById(R.id.ms_show);
		MyShowList cur = list.get(position);
		ms_show.setPic(cur.getPic());
		ms_show.setName(cur.getName());
		ms_show.setRightName(cur.getRightName());
		return convertView;
	}
}
