package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.model.MainNewMenuSexList;

import java.util.ArrayList;

/**
 * 侧滑菜单中的单选列表（如性别）：名称，需要时带图标，选中行高亮。
 */
public class MainNewlMenuSexListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private Context context;
	private ArrayList<MainNewMenuSexList> list;
	private int selectedIndex;

	public MainNewlMenuSexListAdapter(Context c, ArrayList<MainNewMenuSexList> list) {
		this.layoutinf = LayoutInflater.from(c);
		this.context = c;
		this.list = list;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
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
			convertView = layoutinf.inflate(R.layout.item_main_new_menu_sex_list, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainNewMenuSexList cur = list.get(position);
		holder.tv_name.setText(cur.getName());
		if (cur.getShowPicture() && cur.getPictrue() != 0) {
			holder.iv_pic.setVisibility(View.VISIBLE);
			holder.iv_pic.setImageResource(cur.getPictrue());
		} else {
			holder.iv_pic.setVisibility(View.GONE);
		}
		holder.tv_name.setTextColor(context.getResources().getColor(
				position == selectedIndex ? R.color.main_botton_text_selected : R.color.text_color));
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_name;
		private ImageView iv_pic;
	}
}
