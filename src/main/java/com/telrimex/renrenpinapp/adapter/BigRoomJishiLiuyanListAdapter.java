/*
 * Binds LiuYanModel entries to rows showing an avatar, nickname, time, message and optional reply.
 * Rows are recycled through a ViewHolder kept in the view's tag, so every field, visibility
 * included, is rewritten on each bind.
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
import com.telrimex.renrenpinapp.model.LiuYanModel;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 交易留言列表：头像、昵称、留言时间、留言内容，有回复时显示回复。
 */
public class BigRoomJishiLiuyanListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private ArrayList<LiuYanModel> list;
	private DisplayImageOptions options;

	public BigRoomJishiLiuyanListAdapter(Context c, ArrayList<LiuYanModel> list) {
		this.layoutinf = LayoutInflater.from(c);
		this.list = list;
		// One options object shared by every row: ic_head stands in while loading, for an empty
		// URI and on failure; images are cached in memory and on disk, downsampled by an integer
		// factor and decoded as RGB_565 at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_bigroom_jishi_liuyan_list, null);
			holder = new ViewHolder();
			holder.iv_head = (CustomImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LiuYanModel cur = list.get(position);
		if (!TextUtils.isEmpty(cur.getBiglogo())) {
			ImageLoader.getInstance().displayImage(
					"http://photo.example:50580/" + cur.getBiglogo(), holder.iv_head, options);
		} else {
			// Setting the default directly when the logo is empty stops a recycled row from
			// keeping the previous user's avatar.
			holder.iv_head.setImageResource(R.drawable.ic_head);
		}
		holder.tv_name.setText(cur.getNickname());
		// Creation time is shown as month-day and hour:minute, without the year.
		holder.tv_time.setText(DateUtils.FormatDateTime(cur.getCreatetime(), "MM-dd HH:mm"));
		holder.tv_content.setText(cur.getMessagecontent());
		// 没有回复时隐藏回复行
		if (TextUtils.isEmpty(cur.getReplycontent())) {
			// Both branches set visibility because the holder may come from a row that had a
			// reply.
			holder.tv_reply.setVisibility(View.GONE);
		} else {
			holder.tv_reply.setVisibility(View.VISIBLE);
			holder.tv_reply.setText("回复：" + cur.getReplycontent());
		}
		return convertView;
	}

	private static class ViewHolder {
		private CustomImageView iv_head;
		private TextView tv_name, tv_time, tv_content, tv_reply;
	}
}
