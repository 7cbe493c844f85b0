/*
 * Renders a shop's red-envelope card with shop name, trade, title, amount, message, time and an
 * image. The constructor inflates the layout, fixes this row's gravity, orientation and padding,
 * and prepares image options; the setters then each fill one child. Two setters style the amount
 * view together. setHongBaoPicture puts a grabbed or not-grabbed icon on its left.
 * setContentTopBackground picks its background from the transfer class and the same grabbed flag.
 */
package com.telrimex.renrenpinapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class HongBaoView extends LinearLayout {

	private AppCompatTextView tv_name;// 商铺姓名
	private AppCompatTextView tv_hangye;// 商铺行业
	private AppCompatTextView tv_content_money;// 金钱
	private AppCompatTextView tv_content_say;// 附加消息
	private AppCompatTextView tv_cai;// 红包名
	private AppCompatTextView tv_time;// 时间
	private CustomImageView iv_cai;// 头像
	private Context context;
	private DisplayImageOptions options;

	public HongBaoView(Context context) {
		this(context, null);
	}

	public HongBaoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HongBaoView(Context _context, AttributeSet attrs, int defStyleAttr) {
		super(_context, attrs, defStyleAttr);
		context = _context;
		LayoutInflater.from(context).inflate(R.layout.view_hongbao, this);
		// These are set in code after the super constructor, so they override any gravity,
		// orientation or padding given on the XML tag. The same padding goes on all four sides.
		setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.ll_padding);
		setPadding(padding, padding, padding, padding);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		tv_name = (AppCompatTextView) findViewById(R.id.tv_name);
		tv_hangye = (AppCompatTextView) findViewById(R.id.tv_hangye);
		tv_content_money = (AppCompatTextView) findViewById(R.id.tv_content_money);
		tv_content_say = (AppCompatTextView) findViewById(R.id.tv_content_say);
		tv_cai = (AppCompatTextView) findViewById(R.id.tv_cai);
		tv_time = (AppCompatTextView) findViewById(R.id.tv_time);
		iv_cai = (CustomImageView) findViewById(R.id.iv_cai);
	}

	@SuppressLint("NewApi")
	private void SetCompoundDrawables(int Id, TextView tv) {
		Drawable drawableLeft = null;
		if (Build.VERSION.SDK_INT >= 21) {
			drawableLeft = context.getResources().getDrawable(Id, null);
		} else {
			drawableLeft = context.getResources().getDrawable(Id);
		}
		drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
				drawableLeft.getMinimumHeight());
		tv.setCompoundDrawables(drawableLeft, null, null, null);
	}

	// 设置商铺名字
	public void setShopName(String value) {
		tv_name.setText(value);
	}

	// 设置行业
	public void setHangye(String value) {
		tv_hangye.setText(value);
	}

	// 设置菜名
	public void setCaiName(String value) {
		tv_cai.setText(value);
	}

	// 设置红包主图
	public void setHongBaoPicture(int Hasgrab) {
		// Only 1 means grabbed; 0 or any other value shows the not-grabbed icon.
		if (Hasgrab == 1) {
			SetCompoundDrawables(R.drawable.ic_hongbao_qianged_logo,
					tv_content_money);
		} else {
			SetCompoundDrawables(R.drawable.ic_hongbao_qiang_logo,
					tv_content_money);
		}
	}

	// 设置金钱
	public void setContentMoney(String value) {
		tv_content_money.setText(value);
	}

	// 设置附加信息
	public void setContentSay(String value) {
		tv_content_say.setText(value);
	}

	// 设置时间
	public void setTime(String value) {
		tv_time.setText(value);
	}

	// 设置头像
	public void setHead(String value) {
		if (!TextUtils.isEmpty(value)) {
			// A null or empty value skips the loader and shows the placeholder. Otherwise the
			// value is appended to a fixed image host.
			ImageLoader.getInstance().displayImage(
					"http://images-c.example:50580/" + value, iv_cai,
					options);
		} else {
			iv_cai.setImageResource(R.drawable.ic_head);
		}
	}

	// 设置金额的背景
	public void setContentTopBackground(int TransClass, int Hasgrab) {
		// Class 0 depends on Hasgrab: 1 gives the grabbed background and anything else the plain
		// one. Classes 1 and 2 take the plain background whatever Hasgrab is, and any other class
		// leaves the background unchanged.
		if (TransClass == 0) {
			if (Hasgrab == 1) {
				tv_content_money
						.setBackgroundResource(R.drawable.ic_hongbao_qianged_background);
			} else {
				tv_content_money
						.setBackgroundResource(R.drawable.ic_hongbao_qiang_background);
			}
		} else if (TransClass == 1) {
			tv_content_money
					.setBackgroundResource(R.drawable.ic_hongbao_qiang_background);
		} else if (TransClass == 2) {
			tv_content_money
					.setBackgroundResource(R.drawable.ic_hongbao_qiang_background);
		}
	}
}
