package com.telrimex.renrenpinapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 商户卡片：加载 view_shop，显示店名、距离、行业、单身男女人数、地址和店铺头像。
 */
public class ShopView extends LinearLayout {
	private TextView tv_name, tv_distance, tv_hangye, tv_girl, tv_boy, tv_address;
	private CustomImageView iv_head;
	private DisplayImageOptions options;

	public ShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_shop, this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_hangye = (TextView) findViewById(R.id.tv_hangye);
		tv_girl = (TextView) findViewById(R.id.tv_girl);
		tv_boy = (TextView) findViewById(R.id.tv_boy);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_head = (CustomImageView) findViewById(R.id.iv_head);
	}

	// 店名
	public void setName(String value) {
		tv_name.setText(value);
	}

	// 距离，未知时为 ""
	public void setDistance(String value) {
		tv_distance.setText(value);
	}

	// 行业
	public void setHangye(String value) {
		tv_hangye.setText(value);
	}

	// 单身女生数
	public void setGirlNumber(String value) {
		tv_girl.setText(value);
	}

	// 单身男生数
	public void setBoyNumber(String value) {
		tv_boy.setText(value);
	}

	// 地址
	public void setAddress(String value) {
		tv_address.setText(value);
	}

	// 店铺头像
	public void setHead(String logo) {
		if (!TextUtils.isEmpty(logo)) {
			ImageLoader.getInstance().displayImage(
					"http://images.example:50580/" + logo, iv_head, options);
		} else {
			iv_head.setImageResource(R.drawable.ic_head);
		}
	}
}
