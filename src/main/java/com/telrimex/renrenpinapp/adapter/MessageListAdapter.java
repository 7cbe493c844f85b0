/*
 * Turns a list of ChatLastModel entries into message-list rows, each with an icon, a title, a
 * body, a time and an unread badge. The constructor fixes the image options. getView reuses
 * recycled rows through a ViewHolder tag, then chooses the icon and title by the entry's type.
 * Type 1 loads a person's avatar and uses a chain of name fallbacks, while types 2 to 5 each use a
 * fixed drawable and a fixed title. The time and the unread badge are set the same way for every
 * row.
 */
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

public class MessageListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<ChatLastModel> list;
	private DisplayImageOptions options;

	public MessageListAdapter(final Context c, ArrayList<ChatLastModel> list) {
		this.layoutinf = LayoutInflater.from(c);
		this.list = list;

		// The default head image covers loading, empty and failed loads. Memory and disk caching
		// are combined with subsampled RGB_565 decoding to keep bitmap memory low.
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
		ViewHolder holder = null;
		// A new row is inflated and its views are looked up once; a recycled row gets its holder
		// back from the tag.
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_message_list, null);
			holder = new ViewHolder();
			holder.iv_head = (CustomImageView) convertView
					.findViewById(R.id.iv_head);

			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_datatime = (TextView) convertView
					.findViewById(R.id.tv_datatime);
			holder.tv_message = (TextView) convertView
					.findViewById(R.id.tv_message);
			holder.tv_unread = (TextView) convertView
					.findViewById(R.id.tv_unread);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		final ChatLastModel cur = list.get(position);
		// 显示消息内容
		int type = cur.getType();
		// Type 1 loads the peer's avatar when a head path is present; a null or empty path falls
		// back to the default head drawable.
		if (type == 1) {
			if (!TextUtils.isEmpty(cur.getHead()))
				ImageLoader.getInstance().displayImage(
						"http://photo.example:50580/" + cur.getHead(), holder.iv_head,
						options);
			else
				holder.iv_head.setImageResource(R.drawable.ic_head);
			holder.tv_message.setText(cur.getBody());

			String from = cur.getFriendMemberid();
			String displayName = cur.getDisplayname();
			// The title falls back from display name to nickname to the peer's member id, so a row
			// with neither name still shows an identifier.
			if (TextUtils.isEmpty(displayName)) {
				String nickname = cur.getNickname();
				if (TextUtils.isEmpty(nickname)) {
					holder.tv_title.setText(from);
				} else {
					holder.tv_title.setText(nickname);
				}
			} else {
				holder.tv_title.setText(displayName);
			}

		} else if (type == 2) {// 商户活动
			// Types 2 to 5 each get their own fixed icon and fixed title; only the body comes from
			// the entry.
			holder.iv_head.setImageResource(R.drawable.ic_chat_huodong);
			holder.tv_message.setText(cur.getBody());
			holder.tv_title.setText("商户活动");
		} else if (type == 3) {
			holder.iv_head.setImageResource(R.drawable.ic_chat_liuyan);
			holder.tv_message.setText(cur.getBody());
			holder.tv_title.setText("留言提示");
		} else if (type == 4) {
			holder.iv_head.setImageResource(R.drawable.ic_chat_add_request);
			holder.tv_message.setText(cur.getBody());
			holder.tv_title.setText("好友申请");
		} else if (type == 5) {

			holder.iv_head.setImageResource(R.drawable.ic_chat_system);
			holder.tv_message.setText(cur.getBody());
			holder.tv_title.setText("系统消息");
		}

		// 显示时间
		long tismestamp = cur.getTimestamp();

		// A zero timestamp hides the time view. Any other value is passed to FormatDateTime as a
		// string and shown as month-day hour:minute:second.
		if (tismestamp == 0) {
			holder.tv_datatime.setVisibility(View.GONE);
			holder.tv_datatime.setText("0");
		} else {
			holder.tv_datatime.setVisibility(View.VISIBLE);
			holder.tv_datatime.setText(DateUtils.FormatDateTime(
					String.valueOf(tismestamp), "MM-dd HH:mm:ss"));
		}

		// 显示未读
		int unread = cur.getUnReadNum();
		String shownum = "";
		// Badge rule: 0 or a negative count hides the badge and restores the normal background, 1
		// to 99 shows the count, and anything above 99 shows "99+" on a second background. For
		// example, 7 shows "7" and 150 shows "99+".
		if (unread > 0) {
			if (unread > 99) {
				shownum = "99+";
				holder.tv_unread.setBackgroundResource(R.drawable.shape_unread_message_num_background2);
			} else {
				holder.tv_unread.setBackgroundResource(R.drawable.shape_unread_message_num_background);
				shownum = String.valueOf(unread);
			}
			holder.tv_unread.setVisibility(View.VISIBLE);
		} else {
			holder.tv_unread.setBackgroundResource(R.drawable.shape_unread_message_num_background);
			holder.tv_unread.setVisibility(View.GONE);
		}

		// Set after the branches so that a hidden badge is also emptied and a recycled row never
		// keeps an old count.
		holder.tv_unread.setText(shownum);

		return convertView;
	}

	/**
	 * Holds the five child views of one inflated message row.
	 */
	private static class ViewHolder {

		private CustomImageView iv_head;
		private TextView tv_title;
		private TextView tv_datatime;
		private TextView tv_message;

		private TextView tv_unread;

	}
}
