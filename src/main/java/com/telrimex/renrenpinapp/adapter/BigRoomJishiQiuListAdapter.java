/*
 * Binds a list of JiShiList posts, each drawn by a BigRoomQiuView, with collect, message and share
 * buttons under it. Click listeners are attached once per inflated row and carry the row view, not
 * an item. On a click the listener reads the row's current position from the holder tag. Collect
 * and message clicks are handed to the caller's Handler as a message, with arg1 1 or 2 and the
 * item as obj. Share shares the app when the user is logged in and otherwise opens LoginActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.LoginActivity;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.model.JiShiList;
import com.telrimex.renrenpinapp.view.BigRoomQiuView;

import java.util.ArrayList;

public class BigRoomJishiQiuListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<JiShiList> list;
	private Context context;
	private Handler handler;
	/**
	 * Passed to BigRoomQiuView.setType, so it sets how every row in this adapter is drawn.
	 */
	private int index = 0;

	public BigRoomJishiQiuListAdapter(Context context, ArrayList<JiShiList> data, int index, Handler handler) {
		layoutinf = LayoutInflater.from(context);
		this.list = data;
		this.context = context;
		this.index = index;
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
		JiShiList model = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutinf.inflate(R.layout.item_bigroom_jishi_qiu_list, null);
			holder = new ViewHolder();
			holder.iv_shoucang = (ImageView) convertView.findViewById(R.id.iv_shoucang);
			holder.tv_liuyan = (TextView) convertView.findViewById(R.id.tv_liuyan);
			holder.bqv_view = (BigRoomQiuView) convertView.findViewById(R.id.bqv_view);
			holder.ll_liuyan = (LinearLayout) convertView.findViewById(R.id.ll_liuyan);
			holder.ll_shoucang = (LinearLayout) convertView.findViewById(R.id.ll_shoucang);
			holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);

			// The listener codes are 1 for collect, 2 for message and 3 for share; they are
			// separate from the adapter's index field.
			holder.ll_shoucang.setOnClickListener(new onMyClickListener(convertView, 1));
			holder.ll_liuyan.setOnClickListener(new onMyClickListener(convertView, 2));
			holder.ll_share.setOnClickListener(new onMyClickListener(convertView, 3));
			// Set only at inflation, because index is fixed for the adapter's lifetime.
			holder.bqv_view.setType(index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Updated on every bind, so a reused row's listeners act on the item it currently
		// displays.
		holder.position = position;
		
		holder.bqv_view.setHead(model.getBiglogo());
		holder.bqv_view.setName(model.getNickname(), model.getDisplayname());
		holder.bqv_view.setSex(model.getSex());
		holder.bqv_view.setAge(model.getBirthday());
		holder.bqv_view.setCaiName(model.getObjectname());
		holder.bqv_view.setCaiHead(model.getObjectlogo());
		holder.bqv_view.setJiuDian(model.getShopname());
		holder.bqv_view.setRemark(model.getRemark());
		holder.bqv_view.setTime(model.getCreatetime());
		holder.bqv_view.setMoney(model.getRemisemoney());

		int Hascollect = model.getHascollect();
		// Values other than 0 and 1 leave whatever icon a recycled row showed before.
		if (Hascollect == 0) {
			holder.iv_shoucang.setImageResource(R.drawable.ic_shoucang_unselected);
		} else if (Hascollect == 1) {
			holder.iv_shoucang.setImageResource(R.drawable.ic_shoucang_selected);
		}

		holder.tv_liuyan.setText(String.valueOf(model.getMessagenum()));
		return convertView;
	}

	static class ViewHolder {
		private BigRoomQiuView bqv_view;
		private LinearLayout ll_liuyan;
		private LinearLayout ll_shoucang;
		private LinearLayout ll_share;
		private ImageView iv_shoucang;
		private TextView tv_liuyan;
		private int position;
	}

	private class onMyClickListener implements View.OnClickListener {
		private View convertView;
		private int index;

		public onMyClickListener(View convertView, int index) {
			this.convertView = convertView;
			this.index = index;
		}

		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Resolves the item at click time through the holder, not the item bound when the
			// listener was created.
			final JiShiList model = list.get(holder.position);
			if (index == 1 || index == 2) {
				// obtainMessage takes a message from the handler's pool; the handler's owner
				// decides what collect and message clicks do.
				Message msg = handler.obtainMessage();
				msg.arg1 = index;
				msg.obj = model;
				handler.sendMessage(msg);
			} else if (index == 3) {
				if (Define.isLogined) {
					Define.ShareApp(context);
				} else {
					// The cast needs context to be an Activity, so this path works only when the
					// adapter is built with an Activity context.
					Intent it = new Intent();
					it.setClass(context, LoginActivity.class);
					context.startActivity(it);
					((Activity) context).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
				}
			}
		}

	}
}
