/*
 * Binds a list of FansList entries to list rows, one row per entry, showing an avatar, a name, a
 * sex and age badge, a remark, and a distance-and-last-login line. The constructor builds one set
 * of image options that every row reuses. getView inflates a row only when no recycled view is
 * offered, caches the row's child views in a ViewHolder kept as the view tag, then overwrites
 * every field from the entry at that position. getView calls SetSexCompoundDrawables to put the
 * sex icon on the age badge.
 */
package com.telrimex.renrenpinapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.telrimex.renrenpinapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MainNewlListAdapter extends BaseAdapter {
	private LayoutInflater layoutinf;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list appear once the
	 * adapter is notified.
	 */
	private ArrayList<FansList> list;
	private DisplayImageOptions options;
	private Context context;

	public MainNewlListAdapter(final Context c, ArrayList<FansList> list) {
		this.layoutinf = LayoutInflater.from(c);
		this.list = list;
		this.context = c;

		// The same head drawable covers loading, an empty URI and a failed load. Images are cached
		// in memory and on disk, decoded with integer subsampling, and stored as RGB_565, which
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head) // resource or
														// drawable
				.showImageForEmptyUri(R.drawable.ic_head) // resource or
															// drawable
				.showImageOnFail(R.drawable.ic_head) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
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
		// Row ids are plain positions, so they do not follow an entry when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Only a fresh inflate pays for the findViewById lookups; a recycled view brings its
		// holder back through the tag. Every field below is therefore set on each call, so nothing
		// from the row the view showed before is left on screen.
		if (null == convertView) {
			convertView = layoutinf.inflate(R.layout.item_main_new_list, null);
			holder = new ViewHolder();
			holder.iv_head = (CustomImageView) convertView
					.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_distance_and_time = (TextView) convertView
					.findViewById(R.id.tv_distance_and_time);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_say = (TextView) convertView.findViewById(R.id.tv_say);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		final FansList cur = list.get(position);

		// A null or empty logo name skips the loader and sets the default head directly, which
		// also replaces any image left from a recycled row.
		if (!TextUtils.isEmpty(cur.getBiglogo()))
			ImageLoader.getInstance().displayImage(
					"http://photo.example:50580/" + cur.getBiglogo(), holder.iv_head,
					options);
		else
			holder.iv_head.setImageResource(R.drawable.ic_head);

		// The display name wins; when it is null or empty, the nickname is shown instead.
		String displayName = cur.getDisplayname();
		if (TextUtils.isEmpty(displayName)) {
			holder.tv_name.setText(cur.getNickname());
		} else {
			holder.tv_name.setText(displayName);
		}

		// Only a sex value of 1 gets the boy styling; 0, 2 or any other value falls to the girl
		// branch.
		if (1 == cur.getSex()) {
			holder.tv_age.setBackgroundResource(R.drawable.shape_boy_background);
			SetSexCompoundDrawables(R.drawable.ic_sex_man, holder.tv_age);
		} else {
			holder.tv_age.setBackgroundResource(R.drawable.shape_girl_background);
			SetSexCompoundDrawables(R.drawable.ic_sex_woman, holder.tv_age);
		}

		holder.tv_say.setText(cur.getRemark());

		String birthday = cur.getBirthday();
		// With no birthday the age shows as 0. Otherwise the string must parse as a long, or
		// Long.valueOf throws NumberFormatException. It is compared against the current time in
		// whole seconds.
		if (TextUtils.isEmpty(birthday)) {
			holder.tv_age.setText("0");
		} else {
			holder.tv_age.setText(DateUtils.yearsBetween(Long.valueOf(birthday),
					System.currentTimeMillis() / 1000));
		}

		long distance = cur.getDistance();
		// Produces text of the form "<distance> | MM-dd": Utils.DistanceUnit formats the raw
		// distance, and the last login time is reduced to month and day.
		holder.tv_distance_and_time.setText(String.format("%s | %s", Utils.DistanceUnit(distance),
				DateUtils.FormatDateTime(cur.getLastlogintime(), "MM-dd")));

		return convertView;
	}

	/**
	 * setCompoundDrawables draws nothing unless the drawable has bounds, so they are first set to
	 * its minimum size. The icon goes on the left only and the other three sides are cleared. The
	 * two-argument getDrawable exists only from API 21, hence the version check.
	 */
	@SuppressLint("NewApi")
	private void SetSexCompoundDrawables(int res, TextView tv) {
		Drawable drawable_sex = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			drawable_sex = context.getResources()
					.getDrawable(res, null);
		} else {
			drawable_sex = context.getResources().getDrawable(res);
		}
		drawable_sex.setBounds(0, 0, drawable_sex.getMinimumWidth(),
				drawable_sex.getMinimumHeight());
		tv.setCompoundDrawables(drawable_sex, null, null, null);
	}

	/**
	 * Caches the child views of one inflated row so that binding skips repeated findViewById
	 * lookups.
	 */
	static class ViewHolder {
		private CustomImageView iv_head;
		private TextView tv_name;
		private TextView tv_distance_and_time;
		private TextView tv_age;
		private TextView tv_say;
	}

}
