/*
 * Binds a list of FansList entries to rows showing an avatar, a name and an age badge, grouped
 * under sticky first-letter headers. The constructor scans the list once to record where each run
 * of equal first letters starts (mSectionIndices) and which letter each run has (mSectionLetters).
 * getPositionForSection and getSectionForPosition answer from those two arrays, while getHeaderId
 * and getHeaderView read the letter straight from the item. The section arrays are built only in
 * the constructor, so later changes to the list do not update them.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.pinnedheaderlist.StickyListHeadersAdapter;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class FriendListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {
	/** 上下文 */
	private Context context;
	/** 绑定的数据 */
	private ArrayList<FansList> list;
	/** 填充器 */
	private LayoutInflater layoutinf;
	/**
	 * 储存分段角标的数组，也就是相同的字母开头数据集合中第一次出现的位置角标
	 */
	private int[] mSectionIndices;
	/**
	 * 储存分段字母项的数组
	 */
	private Character[] mSectionLetters;
	/** imageLoader显示图片的设置 */
	private DisplayImageOptions options;

	public FriendListAdapter(Context context, ArrayList<FansList> list) {
		this.context = context;
		this.layoutinf = LayoutInflater.from(context);
		this.list = list;
		// Order matters: getSectionLetters indexes the list with mSectionIndices, so the list and
		// the indices must both be set before it runs.
		this.mSectionIndices = getSectionIndices();
		this.mSectionLetters = getSectionLetters();
		// UniversalImageLoader配置
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 根据填充器PinnedHeaderListView添加头的形式 需要在数据集合中得到相同的字母开头第一次出现的位置的集合数组
	 */
	private int[] getSectionIndices() {
		// A new section starts only where the letter differs from the previous item. First letters
		// A,A,B,B,B,D give [0,2,5], but an unsorted A,B,A gives [0,1,2] with A listed twice.
		// TextUtils.equals also treats two null letters as equal.
		if (list.size() > 0) {
			int[] sections;
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			String lastFirstChar = list.get(0).getFirstletter();
			sectionIndices.add(0);
			for (int i = 1; i < list.size(); i++) {
				String curFirstChar = list.get(i).getFirstletter();
				if (!TextUtils.equals(curFirstChar, lastFirstChar)) {
					lastFirstChar = curFirstChar;
					sectionIndices.add(i);
				}
			}
			sections = new int[sectionIndices.size()];
			for (int i = 0; i < sectionIndices.size(); i++) {
				sections[i] = sectionIndices.get(i);
			}
			return sections;
		} else {
			// An empty list gives no sections, so getSectionLetters returns an empty array and
			// getPositionForSection returns 0.
			return new int[0];
		}
	}

	private Character[] getSectionLetters() {
		Character[] letters = new Character[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			String firstletter = list.get(mSectionIndices[i]).getFirstletter();
			// A null or empty letter becomes '*', the same fallback used by the header methods;
			// otherwise only the first char is kept.
			if (TextUtils.isEmpty(firstletter)) {
				firstletter = "*";
			}
			letters[i] = firstletter.charAt(0);
		}
		return letters;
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
		// The id is just the position, so it changes if items are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only newly inflated rows look up their child views; recycled rows reuse the ViewHolder
		// stored in their tag.
		if (convertView == null) {
			convertView = layoutinf.inflate(R.layout.item_friend_list, null);
			holder = new ViewHolder();
			holder.iv_head = (CustomImageView) convertView
					.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FansList cur = list.get(position);
		// 头像
		String head = cur.getBiglogo();
		// Both branches set the image, so a recycled row never keeps the previous person's avatar;
		// an empty logo skips the loader and shows the default head.
		if (TextUtils.isEmpty(head)) {
			holder.iv_head.setImageResource(R.drawable.ic_head);
		} else {
			ImageLoader.getInstance().displayImage(
					"http://images.app.example:50580/" + cur.getBiglogo(), holder.iv_head, options);
		}
		// 姓名
		String displayName = cur.getDisplayname();
		// Falls back to the nickname when no display name is set.
		if (TextUtils.isEmpty(displayName)) {
			holder.tv_name.setText(cur.getNickname());
		} else {
			holder.tv_name.setText(displayName);
		}
		// 设置年龄控件的背景样式和性别及其图标
		if (1 == cur.getSex()) {
			holder.tv_age.setBackgroundResource(R.drawable.shape_boy_background);
			SetSexCompoundDrawables(R.drawable.ic_sex_man, holder.tv_age);
		} else {
			holder.tv_age
					.setBackgroundResource(R.drawable.shape_girl_background);
			SetSexCompoundDrawables(R.drawable.ic_sex_woman, holder.tv_age);
		}
		String birthday = cur.getBirthday();
		// 年龄
		if (TextUtils.isEmpty(birthday)) {
			// The current time is divided by 1000, so the birthday string is parsed as a count of
			// seconds; a non-numeric value throws NumberFormatException.
			holder.tv_age.setText("0");
		} else {
			holder.tv_age.setText(DateUtils.yearsBetween(Long.valueOf(birthday),
					System.currentTimeMillis() / 1000));
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// An out-of-range index is clamped. With sections [0,2,5], index 7 becomes 2 and returns
		// 5, and index -1 becomes 0 and returns 0.
		if (mSectionIndices.length == 0) {
			return 0;
		}

		if (sectionIndex >= mSectionIndices.length) {
			sectionIndex = mSectionIndices.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}

		return mSectionIndices[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the first section that starts after the position and returns the one before it.
		// With [0,2,5], position 3 stops at i=2 and returns 1, and position 6 falls through to
		// return 2.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	private static class ViewHolder {
		private CustomImageView iv_head;
		private TextView tv_name;
		private TextView tv_age;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeadViewHolder holder;
		if (convertView == null) {
			convertView = layoutinf.inflate(
					R.layout.biz_plugin_weather_list_group_item, null);
			holder = new HeadViewHolder();
			holder.tv_head = (TextView) convertView
					.findViewById(R.id.group_title);
			convertView.setTag(holder);
		} else {
			holder = (HeadViewHolder) convertView.getTag();
		}
		// An out-of-range position leaves whatever text the recycled header already had.
		if (position >= 0 && position < list.size()) {
			String firstletter = list.get(position).getFirstletter();
			if (TextUtils.isEmpty(firstletter)) {
				firstletter = "*";
			}
			holder.tv_head.setText(firstletter);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the char code of the first letter, so 'A' gives 65 and adjacent items
		// with the same letter share one header.
		String firstletter = list.get(position).getFirstletter();
		if (TextUtils.isEmpty(firstletter)) {
			firstletter = "*";
		}
		return firstletter.subSequence(0, 1).charAt(0);
	}

	private static class HeadViewHolder {
		private TextView tv_head;
	}

	/**
	 * 给图片资源加入大小属性值
	 * 
	 * @param resId
	 * @param tv
	 */
	@SuppressLint("NewApi")
	private void SetSexCompoundDrawables(int resId, TextView tv) {
		Drawable drawable;
		// API 21 and later use the theme-aware overload; older versions use the one-argument form.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			drawable = context.getResources().getDrawable(resId, null);
		} else {
			drawable = context.getResources().getDrawable(resId);
		}
		// setCompoundDrawables draws nothing useful without explicit bounds, so the bounds are set
		// to the drawable's minimum size before it is attached to the left side.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv.setCompoundDrawables(drawable, null, null, null);
	}
}
