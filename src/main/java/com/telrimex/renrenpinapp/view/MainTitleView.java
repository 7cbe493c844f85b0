/*
 * A toolbar with a location label, two selectable tabs and a "more" button, all forwarding clicks
 * to one optional listener. The constructor inflates the layout, sets background and top padding,
 * routes all four click targets to this view and loads the four tab backgrounds once. Selecting a
 * tab swaps text colour and background on both tabs together, so exactly one looks selected. A tab
 * click applies that swap before telling the listener, while location and "more" clicks only
 * notify it.
 */
package com.telrimex.renrenpinapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.lister.onMainTitleListner;

public class MainTitleView extends Toolbar implements View.OnClickListener {

	private LinearLayout ll_more;
	private AppCompatTextView tv_location;
	private AppCompatTextView tv_new;
	private AppCompatTextView tv_shop;
	private ImageView iv_more;
	private Drawable newSelected;
	private Drawable newUnSelected;
	private Drawable shopSelected;
	private Drawable shopUnSelected;
	private onMainTitleListner listner;

	public MainTitleView(Context context) {
		this(context, null);
	}

	public MainTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The lint suppression covers the API 21 getDrawable overload, which is reached only behind
	 * the runtime version check below.
	 */
	@SuppressLint("NewApi")
	public MainTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.layout_main_title, this);
		setBackgroundResource(R.color.title_background_Color);
		int padding_top = getResources().getDimensionPixelSize(
				R.dimen.title_padding_top);
		// Only top padding is applied. Left, right and bottom become zero, replacing any padding
		// from the XML tag.
		setPadding(0, padding_top, 0, 0);

		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		tv_location = (AppCompatTextView) findViewById(R.id.tv_location);
		tv_new = (AppCompatTextView) findViewById(R.id.tv_new);
		tv_shop = (AppCompatTextView) findViewById(R.id.tv_shop);
		iv_more = (ImageView) findViewById(R.id.iv_more);

		tv_location.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		tv_new.setOnClickListener(this);
		tv_shop.setOnClickListener(this);

		// The four drawables are kept in fields and reused on every tab switch rather than
		// reloaded.
		if (Build.VERSION.SDK_INT >= 21) {
			newSelected = getResources().getDrawable(
					R.drawable.ic_main_new_selected, null);
			newUnSelected = getResources().getDrawable(
					R.drawable.ic_main_new_unselected, null);
			shopSelected = getResources().getDrawable(
					R.drawable.ic_main_shop_selected, null);
			shopUnSelected = getResources().getDrawable(
					R.drawable.ic_main_shop_unselected, null);
		} else {
			newSelected = getResources().getDrawable(
					R.drawable.ic_main_new_selected);
			newUnSelected = getResources().getDrawable(
					R.drawable.ic_main_new_unselected);
			shopSelected = getResources().getDrawable(
					R.drawable.ic_main_shop_selected);
			shopUnSelected = getResources().getDrawable(
					R.drawable.ic_main_shop_unselected);
		}
	}

	public onMainTitleListner getListner() {
		return listner;
	}

	public void setListner(onMainTitleListner listner) {
		this.listner = listner;
	}

	/**
	 * Both arguments are string resource IDs, not text.
	 */
	public void setTitleText(int left, int right) {
		tv_new.setText(left);
		tv_shop.setText(right);
	}

	@SuppressLint("NewApi")
	public void newSecleted() {
		tv_new.setTextColor(getResources().getColor(
				R.color.main_botton_text_selected));
		tv_shop.setTextColor(getResources().getColor(R.color.white));
		// setBackground exists from API 16; older versions use setBackgroundDrawable with the same
		// drawable.
		if (Build.VERSION.SDK_INT >= 16) {
			tv_new.setBackground(newSelected);
			tv_shop.setBackground(shopUnSelected);
		} else {
			tv_new.setBackgroundDrawable(newSelected);
			tv_shop.setBackgroundDrawable(shopUnSelected);
		}
	}

	@SuppressLint("NewApi")
	public void shopSelected() {
		tv_new.setTextColor(getResources().getColor(R.color.white));
		tv_shop.setTextColor(getResources().getColor(
				R.color.main_botton_text_selected));
		if (Build.VERSION.SDK_INT >= 16) {
			tv_new.setBackground(newUnSelected);
			tv_shop.setBackground(shopSelected);
		} else {
			tv_new.setBackgroundDrawable(newUnSelected);
			tv_shop.setBackgroundDrawable(shopSelected);
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch checks the listener for null, so clicks before setListner only update the
		// tab look. For example, tapping the right tab calls shopSelected and then
		// RightTextViewClick.
		switch (v.getId()) {
		case R.id.tv_location:
			if (listner != null) {
				listner.LeftClick();
			}
			break;
		case R.id.tv_new:
			newSecleted();
			if (listner != null) {
				listner.LeftTextViewClick();
			}
			break;
		case R.id.tv_shop:
			shopSelected();
			if (listner != null) {
				listner.RightTextViewClick();
			}
			break;
		case R.id.ll_more:
			if (listner != null) {
				listner.RightClick();
			}
			break;
		default:
			break;
		}
	}

	// 设置位置名称
	public void setLocationName(String LocationName) {
		tv_location.setText(LocationName);
	}

	// 设置位置名称
	public void setLocationName(int Id) {
		tv_location.setText(Id);
	}

	// 设置隐藏
	public void setLocationVisibility(int visibility) {
		tv_location.setVisibility(visibility);
	}

	// 设置隐藏
	public void setMoreVisibility(int visibility) {
		ll_more.setVisibility(visibility);
	}

	// 设置更多图标
	public void setMoreImageResource(int resourceId) {
		iv_more.setImageResource(resourceId);
	}
}
