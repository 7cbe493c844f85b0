/*
 * Binds ChatMoreList rows with a name, a right-hand text and an optional switch whose checked
 * state is always taken from the model. A tap on a switch does not touch the model; it only
 * becomes an empty message on the Handler passed in at construction.
 */
package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.model.ChatMoreList;

import java.util.ArrayList;

/**
 * 聊天设置列表：名称、右侧文字，showState 时显示开关；点开关只通知 Handler，状态等服务器成功后由页面更新。
 */
public class ChatMoreAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<ChatMoreList> list;
	private Handler handler;

	public ChatMoreAdapter(Context c, ArrayList<ChatMoreList> list, Handler handler) {
		this.layoutinf = LayoutInflater.from(c);
		this.list = list;
		this.handler = handler;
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
			convertView = layoutinf.inflate(R.layout.item_chat_more, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_disname = (TextView) convertView.findViewById(R.id.tv_disname);
			holder.cb_state = (CheckBox) convertView.findViewById(R.id.cb_state);
			// The listener is attached once when the row is inflated and stays with the view
			// through recycling.
			holder.cb_state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// 先恢复原状态，等服务器返回后刷新
					cb.setChecked(!cb.isChecked());
					handler.sendEmptyMessage(0);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatMoreList cur = list.get(position);
		holder.tv_name.setText(cur.getName());
		holder.tv_disname.setText(cur.getDisname());
		holder.cb_state.setVisibility(cur.isShowState() ? View.VISIBLE : View.GONE);
		// Reapplying isSelected on every bind replaces any visual toggle with the model value.
		holder.cb_state.setChecked(cur.isSelected());
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_name, tv_disname;
		private CheckBox cb_state;
	}
}
