/*
 * Fills a grid with one image per PhotoShowModel from the list passed in. Inflated cells are
 * reused through a holder kept as the view tag. Each cell's image source is picked by the model's
 * from-type: a local file path, a thumbnail name appended to a fixed server base, or a drawable
 * reference. All three go to the shared Universal Image Loader with one set of display options.
 */
package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.model.PhotoShowModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MyInfoGridAdapter extends BaseAdapter {

	private LayoutInflater layoutinf;
	private Context context;
	private ArrayList<PhotoShowModel> list;
	private DisplayImageOptions options;

	public MyInfoGridAdapter(Context context, ArrayList<PhotoShowModel> list) {
		layoutinf = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		// Built once and shared by every cell. ic_head stands in while loading, for an empty URI
		// and on failure. Images are cached in memory and on disk, downsampled by whole powers of
		// two, and decoded as RGB_565 at two bytes per pixel instead of four.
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
		// The holder is built only when a cell is first inflated, so findViewById runs once per
		// cell. Recycled cells read the holder back from the tag.
		if (convertView == null) {
			convertView = layoutinf.inflate(R.layout.item_my_info_grid, null);
			holder = new ViewHolder();
			holder.iv_picture = (CustomImageView) convertView
					.findViewById(R.id.iv_picture);
			holder.pb_waitting = (ProgressBar) convertView
					.findViewById(R.id.pb_waitting);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PhotoShowModel cur = list.get(position);

		int type = cur.getFromType();
		String fileurl = null;
		// A from-type other than 0, 1 or 2 leaves the image view untouched, so a recycled cell
		// keeps the picture of the item it last showed.
		if (type == 0) {
			fileurl = "file://" + cur.getFilename();
			ImageLoader.getInstance().displayImage(fileurl, holder.iv_picture,
					options);
		} else if (type == 1) {
			fileurl = "http://img-a.example:50580/" + cur.getThumbnail();
			ImageLoader.getInstance().displayImage(fileurl, holder.iv_picture,
					options);
		} else if (type == 2) {
			fileurl = "drawable://" + cur.getFiledrawable();
			ImageLoader.getInstance().displayImage(fileurl, holder.iv_picture,
					options);
		}

		return convertView;
	}

	private static class ViewHolder {
		private CustomImageView iv_picture;
		private ProgressBar pb_waitting;
	}

}
