package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.model.ChatLastModel;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * One row per ChatLastModel. The type decides the avatar and title.
 */
public class MessageListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<ChatLastModel> list;
	private DisplayImageOptions options;

	public MessageListAdapter(final Context c, ArrayList<ChatLastModel> list) {
		this.layoutinf = LayoutInflater.from(c);
		this.list = list;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				// resource or
				// drawable
				.showImageForEmptyUri(R.drawable.ic_head)
				// resource or
				// drawable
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h = null;
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_message_list, null);
			h = new ViewHolder();
			h.iv_head = (CustomImageView) convertView
					.findViewById(R.id.iv_head);

			h.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			h.tv_datatime = (TextView) convertView
					.findViewById(R.id.tv_datatime);
			h.tv_message = (TextView) convertView
					.findViewById(R.id.tv_message);
			h.tv_unread = (TextView) convertView
					.findViewById(R.id.tv_unread);

			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();

		}

		final ChatLastModel cur = list.get(position);
		// 显示消息内容
		int type = cur.getType();
		// Type 1 is a person, with a remote avatar and a name. Types 2 to 5 use fixed icons and
		// titles. Any other type leaves the icon, title and message as the recycled view had them.
		if (type == 1) {
			if (!TextUtils.isEmpty(cur.getHead()))
				ImageLoader.getInstance().displayImage(
						"http://photo.example:50580/" + cur.getHead(), h.iv_head,
						options);
			else
				h.iv_head.setImageResource(R.drawable.ic_head);
			h.tv_message.setText(cur.getBody());

			// The title falls back from display name to nickname to friend member id, each taken
			// only if the one before is empty.
			String from = cur.getFriendMemberid();
			String sim = cur.getDisplayname();
			if (TextUtils.isEmpty(sim)) {
				String nm = cur.getNickname();
				if (TextUtils.isEmpty(nm)) {
					h.tv_title.setText(from);
				} else {
					h.tv_title.setText(nm);
				}
			} else {
				h.tv_title.setText(sim);
			}

		} else if (type == 2) {// 商户活动
			h.iv_head.setImageResource(R.drawable.ic_chat_huodong);
			h.tv_message.setText(cur.getBody());
			h.tv_title.setText("商户活动");
		} else if (type == 3) {
			h.iv_head.setImageResource(R.drawable.ic_chat_liuyan);
			h.tv_message.setText(cur.getBody());
			h.tv_title.setText("留言提示");
		} else if (type == 4) {
			h.iv_head.setImageResource(R.drawable.ic_chat_add_request);
			h.tv_message.setText(cur.getBody());
			h.tv_title.setText("好友申请");
		} else if (type == 5) {

			h.iv_head.setImageResource(R.drawable.ic_chat_system);
			h.tv_message.setText(cur.getBody());
			h.tv_title.setText("系统消息");
		}

		// 显示时间
		long tismestamp = cur.getTimestamp();

		// A timestamp of 0 means no time and hides the field. Otherwise the value is passed to the
		// formatter as a decimal string.
		if (tismestamp == 0) {
			h.tv_datatime.setVisibility(View.GONE);
			h.tv_datatime.setText("0");
		} else {
			h.tv_datatime.setVisibility(View.VISIBLE);
			h.tv_datatime.setText(DateUtils.FormatDateTime(
					String.valueOf(tismestamp), "MM-dd HH:mm:ss"));
		}

		// 显示未读
		int unread = cur.getUnReadNum();
		// Unread counts of 1 to 99 show the number. Counts above 99 show "99+" on the second
		// background. A count of 0 or less hides the badge and resets the background, so a
		// recycled "99+" row does not keep the second one.
		String shownum = "";
		if (unread > 0) {
			if (unread > 99) {
				shownum = "99+";
				h.tv_unread.setBackgroundResource(R.drawable.shape_unread_message_num_background2);
			} else {
				h.tv_unread.setBackgroundResource(R.drawable.shape_unread_message_num_background);
				shownum = String.valueOf(unread);
			}
			h.tv_unread.setVisibility(View.VISIBLE);
		} else {
			h.tv_unread.setBackgroundResource(R.drawable.shape_unread_message_num_background);
			h.tv_unread.setVisibility(View.GONE);
		}

		h.tv_unread.setText(shownum);

		return convertView;
	}

	private static class ViewHolder {

		private CustomImageView iv_head;
		private TextView tv_title;
		private TextView tv_datatime;
		private TextView tv_message;

		private TextView tv_unread;

	}
}
