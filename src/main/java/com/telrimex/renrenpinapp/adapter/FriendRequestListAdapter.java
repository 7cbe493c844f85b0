/*
 * Shows friend requests with an avatar, a name, a message and a status button, and reports taps to
 * a Handler supplied by the caller. Each inflated row gets two click listeners once; at tap time
 * they find the item through the ViewHolder position, which getView refreshes on every bind, so
 * recycled rows act on the item they currently show. Tapping the button of a request in state 1
 * sets it to 2 in memory, redraws the button, saves the item through DataHelper's DAO and posts
 * CLICK_ADD. Tapping the avatar posts CLICK_HEAD with the item.
 */
package com.telrimex.renrenpinapp.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.model.FriendRequestList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 好友请求列表的适配器
 */
public class FriendRequestListAdapter extends BaseAdapter {

	/** 单击头像处理 */
	public static final int CLICK_HEAD = 0;
	/** 单击添加处理 */
	public static final int CLICK_ADD = 1;
	/** 填充器 */
	private LayoutInflater layoutinf;
	/** 绑定的数据 */
	private ArrayList<FriendRequestList> list;
	/** 上下文 */
	private Context context;
	/**
	 * Receives each click as a Message whose what is CLICK_HEAD or CLICK_ADD and whose obj is the
	 * FriendRequestList; onClick calls it directly, so it must not be null.
	 */
	private Handler handler;
	private DisplayImageOptions options;

	public FriendRequestListAdapter(Context context,
			ArrayList<FriendRequestList> list, Handler handler) {
		this.layoutinf = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.options = new DisplayImageOptions.Builder()// UniversalImageLoader配置
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		FriendRequestList cur = list.get(position);
		if (convertView == null) {
			convertView = layoutinf.inflate(R.layout.item_friend_request_list,
					null);
			holder = new ViewHolder();
			holder.iv_head = (CustomImageView) convertView
					.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.tv_dome = (TextView) convertView.findViewById(R.id.tv_dome);
			// The listener keeps the row view rather than a position, so it reads the holder's
			// current position when clicked.
			holder.iv_head.setOnClickListener(new onMyClickListener(
					convertView, CLICK_HEAD));
			// 回收复用的视图也需要响应添加，点击时再判断状态
			holder.tv_dome.setOnClickListener(new onMyClickListener(
					convertView, CLICK_ADD));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This must be refreshed on every bind; otherwise a tap on a recycled row would act on the
		// item previously shown there.
		holder.position = position;
		holder.tv_name.setText(cur.getName());
		// 头像
		if (TextUtils.isEmpty(cur.getHead())) {
			holder.iv_head.setImageResource(R.drawable.ic_head);
		} else {
			ImageLoader.getInstance().displayImage(
					"http://images.app.example:50580/" + cur.getHead(), holder.iv_head, options);
		}
		holder.tv_info.setText(cur.getMessage());
		// Per the branch comments, state 2 means added, 0 means waiting for the other side and 1
		// shows the Add button; other values leave the button untouched.
		int state = cur.getState();
		if (state == 2) {// 已添加
			holder.tv_dome.setText("已添加");
			holder.tv_dome.setTextColor(context.getResources().getColor(
					R.color.text_color));
			// setBackground exists from API 16; older versions use the deprecated
			// setBackgroundDrawable. Passing null removes the Add background a recycled state-1
			// row may still carry.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.tv_dome.setBackground(null);
			} else {
				holder.tv_dome.setBackgroundDrawable(null);
			}
		} else if (state == 0) {// 等待对方确认
			holder.tv_dome.setText("等待对方确认");
			holder.tv_dome.setTextColor(context.getResources().getColor(
					R.color.text_color));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.tv_dome.setBackground(null);
			} else {
				holder.tv_dome.setBackgroundDrawable(null);
			}
		} else if (state == 1) {// 添加
			holder.tv_dome.setText("添加");
			holder.tv_dome.setTextColor(context.getResources().getColor(
					R.color.main_botton_text_selected));
			holder.tv_dome.setBackgroundColor(context.getResources().getColor(
					R.color.freind_request_add_background));
		}
		return convertView;
	}

	private static class ViewHolder {
		private CustomImageView iv_head;
		private TextView tv_name;
		private TextView tv_info;
		private TextView tv_dome;
		private int position;
	}

	private class onMyClickListener implements View.OnClickListener {
		private View convertView;
		private int clickIndex = 0;

		public onMyClickListener(View convertView, int clickIndex) {
			this.convertView = convertView;
			this.clickIndex = clickIndex;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onClick(View v) {
			// The holder is read from the row's tag at click time, not captured when the listener
			// was created.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			FriendRequestList cur = list.get(holder.position);
			if (clickIndex == CLICK_ADD) {
				int state = cur.getState();
				// Only state 1 reacts, so repeated taps after the change to 2, or taps while
				// waiting in state 0, do nothing.
				if (state == 1) {// 点击添加
					cur.setState(2);
					holder.tv_dome.setText("已添加");
					holder.tv_dome.setTextColor(context.getResources().getColor(
							R.color.text_color));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						holder.tv_dome.setBackground(null);
					} else {
						holder.tv_dome.setBackgroundDrawable(null);
					}
					// 更新数据库的数据
					try {
						// A SQLException is only printed; the in-memory state and button stay
						// changed and the message is still sent.
						DataHelper.getHelper(context).getFriendRequestListDao()
								.update(cur);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// obtainMessage takes a pooled Message bound to this handler; sendMessage
					// delivers it on the handler's thread.
					Message message = handler.obtainMessage();
					message.what = CLICK_ADD;
					message.obj = cur;
					handler.sendMessage(message);
				}
			} else if (clickIndex == CLICK_HEAD) {
				Message message = handler.obtainMessage();
				message.what = CLICK_HEAD;
				message.obj = cur;
				handler.sendMessage(message);
			}
		}
	}
}
