/*
 * Binds HuoDongList entries to rows with a timestamp and message text, recycling row views through
 * a ViewHolder stored in the tag.
 */
package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.model.HuoDongList;
import com.telrimex.renrenpinapp.utils.DateUtils;

import java.util.ArrayList;

/**
 * 商户活动 / 系统消息列表：每行显示时间和消息内容，点击由页面按 msgtype 处理。
 */
public class ChatHuoDongListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<HuoDongList> list;

	public ChatHuoDongListAdapter(Context c, ArrayList<HuoDongList> list) {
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
		ViewHolder holder;
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_chat_huodong_list, null);
			holder = new ViewHolder();
			holder.tv_datatime = (TextView) convertView.findViewById(R.id.tv_datatime);
			holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HuoDongList cur = list.get(position);
		// The numeric timestamp is turned into its string form before DateUtils formats it as full
		// date and time down to seconds.
		holder.tv_datatime.setText(DateUtils.FormatDateTime(
				String.valueOf(cur.getTimestamp()), "yyyy-MM-dd HH:mm:ss"));
		holder.tv_message.setText(cur.getMessage());
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_datatime, tv_message;
	}
}
