/*
 * A two-tab header with a tappable frame on each side, forwarding clicks to an optional listener
 * through the same callbacks as the main toolbar. Tapping a tab first recolours both tabs so only
 * it looks selected, then notifies the listener. Frame taps only notify.
 */
package com.telrimex.renrenpinapp.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.lister.onMainTitleListner;

public class SubTitleView extends LinearLayout implements View.OnClickListener {

	private AppCompatTextView tv_left;// 新鲜
	private AppCompatTextView tv_right;// 商铺

	private FrameLayout fl_left;
	private FrameLayout fl_right;

	private onMainTitleListner listner;

	public SubTitleView(Context context) {
		this(context, null);
	}

	public SubTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SubTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.layout_sub_title, this);

		tv_left = (AppCompatTextView) findViewById(R.id.tv_left);
		tv_right = (AppCompatTextView) findViewById(R.id.tv_right);
		fl_left = (FrameLayout) findViewById(R.id.fl_left);
		fl_right = (FrameLayout) findViewById(R.id.fl_right);

		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		fl_left.setOnClickListener(this);
		fl_right.setOnClickListener(this);
	}

	public onMainTitleListner getListner() {
		return listner;
	}

	public void setListner(onMainTitleListner listner) {
		this.listner = listner;
	}

	// 设置字体
	public void setTextTitle(String left, String right) {
		tv_left.setText(left);
		tv_right.setText(right);
	}

	public void setTextTitle(int left, int right) {
		tv_left.setText(left);
		tv_right.setText(right);
	}

	// 设置第一项选中
	private void newSecleted() {
		tv_left.setTextColor(getResources().getColor(
				R.color.main_botton_text_selected));
		tv_right.setTextColor(getResources().getColor(R.color.white));
		tv_left.setBackgroundResource(R.drawable.ic_main_new_selected);
		tv_right.setBackgroundResource(R.drawable.ic_main_shop_unselected);
	}

	// 设置第二个选中
	private void shopSelected() {
		tv_left.setTextColor(getResources().getColor(R.color.white));
		tv_right.setTextColor(getResources().getColor(
				R.color.main_botton_text_selected));
		tv_left.setBackgroundResource(R.drawable.ic_main_new_unselected);
		tv_right.setBackgroundResource(R.drawable.ic_main_shop_selected);
	}

	@Override
	public void onClick(View v) {
		// Each branch null-checks the listener, so taps before setListner still switch tabs but
		// report nothing. The frames map to LeftClick and RightClick, and the tabs to
		// LeftTextViewClick and RightTextViewClick.
		switch (v.getId()) {
		case R.id.tv_right:
			shopSelected();
			if (listner != null) {
				listner.RightTextViewClick();
			}
			break;
		case R.id.fl_left:
			if (listner != null) {
				listner.LeftClick();
			}
			break;
		case R.id.tv_left:
			newSecleted();
			if (listner != null) {
				listner.LeftTextViewClick();
			}
			break;
		case R.id.fl_right:
			if (listner != null) {
				listner.RightClick();
			}
			break;

		default:
			break;
		}
	}

	// 显示选项按钮
	public void ShowRight(boolean isShow) {
		// GONE also frees the frame's space in the layout, unlike INVISIBLE.
		fl_right.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

}
