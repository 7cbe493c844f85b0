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
import com.telrimex.renrenpinapp.model.FansList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 会员头像格子：头像和昵称，点击由页面按 getMemberid() 打开该会员。
 */
public class ShopFansGridAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	private List<FansList> list;
	private DisplayImageOptions options;

	public ShopFansGridAdapter(Context c, List<FansList> list) {
		this.layoutinf = LayoutInflater.from(c);
		this.list = list;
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
			convertView = layoutinf.inflate(R.layout.item_shop_fans_grid, null);
			holder = new ViewHolder();
			holder.iv_head = (CustomImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FansList cur = list.get(position);
		if (!TextUtils.isEmpty(cur.getBiglogo())) {
			ImageLoader.getInstance().displayImage(
					"http://photo.example:50580/" + cur.getBiglogo(), holder.iv_head, options);
		} else {
			holder.iv_head.setImageResource(R.drawable.ic_head);
		}
		holder.tv_name.setText(cur.getNickname());
		return convertView;
	}

	private static class ViewHolder {
		private CustomImageView iv_head;
		private TextView tv_name;
	}
}
