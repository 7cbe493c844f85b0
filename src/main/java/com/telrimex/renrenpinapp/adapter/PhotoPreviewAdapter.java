/*
 * Supplies ViewPager pages from the static list Define.photoShowLists, one zoomable PhotoView per
 * entry. The page count is read from that list on every call. Each page is inflated in
 * instantiateItem, added to the container and returned as its own key; destroyItem removes it
 * again. Images load through the shared loader with listeners that drive a spinner and a percent
 * label. Tapping a photo notifies PhotoShowActivity's static completeListner.
 */
package com.telrimex.renrenpinapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.PhotoShowActivity;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.model.PhotoShowModel;
import com.telrimex.renrenpinapp.photoview.PhotoView;
import com.telrimex.renrenpinapp.photoview.PhotoViewAttacher;
import com.telrimex.renrenpinapp.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class PhotoPreviewAdapter extends PagerAdapter {
	private Context context;
	private DisplayImageOptions options;

	public PhotoPreviewAdapter(Context context) {
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return Define.photoShowLists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_photo_show, null);
		final PhotoView photoView = (PhotoView) view
				.findViewById(R.id.pv_show);
		final ProgressBar pb_wait = (ProgressBar) view
				.findViewById(R.id.pb_wait);
		final TextView tv_progress = (TextView) view
				.findViewById(R.id.tv_progress);
		
		
		// Uses integer arithmetic: 30,000 of 120,000 bytes gives 3,000,000 / 120,000 = 25, shown
		// as "25%".
		ImageLoadingProgressListener loadProgressListner=new ImageLoadingProgressListener() {
			
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				int percent=current*100/total;
				tv_progress.setText(String.format("%s%%", percent));
			}
		};
		
		// The spinner and the percent text are shown when loading starts. Only completion hides
		// them again; failure and cancellation leave both as they are.
		ImageLoadingListener loadListner=new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				pb_wait.setVisibility(View.VISIBLE);
				tv_progress.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				pb_wait.setVisibility(View.GONE);
				tv_progress.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};

		if (Define.photoShowLists != null) {
			PhotoShowModel cur = Define.photoShowLists.get(position);
			int fomeType = cur.getFromType();
			
			String fileurl = null;
			String Filepath = cur.getFilename();
			if (fomeType == 0)// 本地图片浏览
			{
				fileurl = "file://" + Filepath;
				// A local photo with any EXIF rotation, positive or negative, is decoded directly
				// by ImageUtils with the arguments 800 and 600 and set synchronously. This
				// bypasses the loader, its caches and both listeners. An unrotated photo goes
				// through the loader.
				int orientation = ImageUtils.readPictureDegree(Filepath);
				if (Math.abs(orientation) > 0) {
					Bitmap bitmap = ImageUtils.ReadLocalPhoto(Filepath, 800,
							600);
					photoView.setImageBitmap(bitmap);
				} else {
					ImageLoader.getInstance().displayImage(fileurl, photoView, 
							options,loadListner,loadProgressListner);
				}

			} else if (fomeType == 1)// 服务器图片浏览
			{
				// For server entries the filename is used unchanged as the full URI, with no base
				// prefix added.
				fileurl = Filepath;
				ImageLoader.getInstance().displayImage(fileurl, photoView,
						options,loadListner,loadProgressListner);
			} else if (fomeType == 2) {
				fileurl = "drawable://" + Filepath;
				ImageLoader.getInstance().displayImage(fileurl, photoView,
						options,loadListner,loadProgressListner);
			}
		}

		// A tap anywhere on the photo calls doComplete(0) on PhotoShowActivity's static listener,
		// but only when one is set.
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				if (PhotoShowActivity.completeListner != null) {
					PhotoShowActivity.completeListner.doComplete(0);
				}
			}
		});
		// Both -1 values are ViewGroup.LayoutParams.MATCH_PARENT, so the page fills the pager in
		// width and height.
		container.addView(view, -1, -1);
		return view;
	}
}
