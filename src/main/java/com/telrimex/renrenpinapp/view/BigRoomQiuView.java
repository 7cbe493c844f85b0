/*
 * Fills a card layout that shows a user's head image, name, sex and age badge, a dish and hotel
 * name, a remark, a date and a price. The constructor inflates the layout into this view, builds
 * one set of image options and finds every child once. After that, each public setter writes one
 * piece of data into one child, so a caller binds a record by calling only the setters it needs,
 * in any order. setSex and setAge both write to the same badge: one sets its icon and background,
 * the other its text.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BigRoomQiuView extends RelativeLayout {

	/**
	 * setType compares against these codes, but only four of the seven change anything there.
	 */
	public static int TYPE_QIUPIN = 0;
	public static int TYPE_CHURANG = 1;
	public static int TYPE_FUKUAN = 2;
	public static int TYPE_MY_DOUDOU_QIUPIN = 3;
	public static int TYPE_MY_DOUDOU_CHURANG = 4;
	public static int TYPE_MY_STORE_QIUPIN = 5;
	public static int TYPE_MY_STORE_CHURANG = 6;

	private Context context;
	private AppCompatTextView tv_name;// 姓名
	private AppCompatTextView tv_age;// 年龄
	private AppCompatTextView tv_cai;// 菜名
	private AppCompatTextView tv_jiudian;// 酒店名称
	private AppCompatTextView tv_say;// 备注
	private AppCompatTextView tv_time;// 时间
	private AppCompatTextView tv_money;// 价格
	private CustomImageView iv_head;// 用户头像
	private CustomImageView iv_cai;// 菜名头像
	/**
	 * Both image setters share these options. The head placeholder is shown while loading, for an
	 * empty address and on failure. Images are cached in memory and on disk, and RGB_565 stores
	 * two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options;

	public BigRoomQiuView(Context context) {
		this(context, null);
	}

	public BigRoomQiuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BigRoomQiuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_jishi, this);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		tv_name = (AppCompatTextView) findViewById(R.id.tv_name);
		tv_age = (AppCompatTextView) findViewById(R.id.tv_age);
		tv_cai = (AppCompatTextView) findViewById(R.id.tv_cai);
		tv_jiudian = (AppCompatTextView) findViewById(R.id.tv_jiudian);
		tv_say = (AppCompatTextView) findViewById(R.id.tv_say);
		tv_time = (AppCompatTextView) findViewById(R.id.tv_time);
		tv_money = (AppCompatTextView) findViewById(R.id.tv_money);
		iv_head = (CustomImageView) findViewById(R.id.iv_head);
		iv_cai = (CustomImageView) findViewById(R.id.iv_cai);
	}

	@SuppressLint("NewApi")
	private void SetSexCompoundDrawables(int Id, TextView tv) {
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

	// 设置类型
	public void setType(int type) {
		// Types 2, 5 and 6, or any other value, leave the price's visibility as it was.
		if (type == TYPE_QIUPIN || type == TYPE_MY_DOUDOU_QIUPIN) {
			tv_money.setVisibility(View.GONE);
		} else if (type == TYPE_CHURANG || type == TYPE_MY_DOUDOU_CHURANG) {
			tv_money.setVisibility(View.VISIBLE);
		}
	}

	// 设置用户头像
	public void setHead(String userslogo) {
		// A null or empty path skips the loader and shows the placeholder at once. Otherwise the
		// path is appended to a fixed image host address.
		if (!TextUtils.isEmpty(userslogo)) {
			ImageLoader.getInstance().displayImage(
					"http://images-a.example:50580/" + userslogo,
					iv_head, options);
		} else {
			iv_head.setImageResource(R.drawable.ic_head);
		}
	}

	// 设置昵称/真实名称
	public void setName(String nickname, String realname) {
		// The real name is shown when present, and the nickname when the real name is null or
		// empty.
		tv_name.setText(TextUtils.isEmpty(realname) ? nickname : realname);
	}

	// 设置菜名
	public void setCaiName(String value) {
		tv_cai.setText(value);
	}

	// 设置酒店名称
	public void setJiuDian(String value) {
		tv_jiudian.setText(value);
	}

	// 设置备注
	public void setRemark(String value) {
		tv_say.setText(value);
	}

	// 设置性别
	public void setSex(int value) {
		// 0 selects the female icon and background and 1 the male ones; any other value leaves the
		// badge unchanged.
		if (value == 0) {
			SetSexCompoundDrawables(R.drawable.ic_sex_woman, tv_age);
			tv_age.setBackgroundResource(R.drawable.shape_girl_background);
		} else if (value == 1) {
			SetSexCompoundDrawables(R.drawable.ic_sex_man, tv_age);
			tv_age.setBackgroundResource(R.drawable.shape_boy_background);
		}
	}

	// 设置年龄
	public void setAge(String StrBirthYear) {
		String age = "0";
		if (!TextUtils.isEmpty(StrBirthYear)) {
			// Throws NumberFormatException when the string is not a whole number. With no string,
			// the badge shows "0".
			long year = Long.valueOf(StrBirthYear);
			long nowUnixTime = System.currentTimeMillis() / 1000;
			age = DateUtils.yearsBetween(year, nowUnixTime);
		}
		tv_age.setText(age);
	}

	// 设置时间
	public void setTime(String time) {
		tv_time.setText(DateUtils.FormatDateTime(time, "MM-dd"));
	}

	// 设置金钱
	public void setMoney(String money) {
		// Only the exact string "0" counts as free, so "0.00" shows "￥0.00". A value of "25" shows
		// "￥25", and null shows "￥null".
		if ("0".equals(money)) {
			tv_money.setText("免费");
			tv_money.setBackgroundResource(R.drawable.ic_doudou);
		} else {
			tv_money.setText("￥" + money);
			tv_money.setBackgroundResource(R.drawable.ic_jiage);
		}
	}

	// 设置头像
	public void setCaiHead(String userslogo) {
		// The dish image comes from a different host, with the same head placeholder used for an
		// empty path.
		if (!TextUtils.isEmpty(userslogo)) {
			ImageLoader.getInstance().displayImage(
					"http://images-b.example:50580/" + userslogo,
					iv_cai, options);
		} else {
			iv_cai.setImageResource(R.drawable.ic_head);
		}
	}

	// 设置头像监听
	public void setOnHeadClickListener(OnClickListener listener) {
		iv_head.setOnClickListener(listener);
	}
}
