/*
 * Shows one red-envelope detail: a dish name, an amount, a message and one image. The constructor
 * inflates the layout into this view, builds image options and finds the four children. Each
 * setter then writes straight into one child.
 */
package com.telrimex.renrenpinapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class HongBaoInfoView extends LinearLayout {

	private AppCompatTextView tv_content_money;
	private AppCompatTextView tv_congtent_say;
	private DisplayImageOptions options;
	private AppCompatTextView tv_cai;
	private CustomImageView iv_cai;

	public HongBaoInfoView(Context context) {
		this(context, null);
	}

	public HongBaoInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HongBaoInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.view_hongbaoinfo, this);

		// Memory caching is off here, so each bind reads the image from the disk cache or the
		// network. The head placeholder covers loading, empty and failed images.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		tv_content_money = (AppCompatTextView) findViewById(R.id.tv_content_money);
		tv_congtent_say = (AppCompatTextView) findViewById(R.id.tv_congtent_say);
		tv_cai = (AppCompatTextView) findViewById(R.id.tv_cai);
		iv_cai = (CustomImageView) findViewById(R.id.iv_cai);
	}

	// 设置菜名
	public void setCaiName(String value) {
		tv_cai.setText(value);
	}

	// 设置金钱
	public void setContentMoney(String value) {
		tv_content_money.setText(value);
	}

	// 设置信息
	public void setContentSay(String value) {
		tv_congtent_say.setText(value);
	}

	// 设置头像
	public void setHead(String userslogo) {
		// This method fills the dish image view. A null or empty path shows the placeholder
		// without a request; otherwise the path is appended to a fixed image host.
		if (!TextUtils.isEmpty(userslogo)) {
			ImageLoader.getInstance().displayImage(
					"http://images-b.example:50580/" + userslogo,
					iv_cai, options);
		} else {
			iv_cai.setImageResource(R.drawable.ic_head);
		}
	}
}
