/*
 * Shows one of three related lists for a single object, switched by three tabs whose text is
 * restyled to mark the chosen one. The object id from the intent goes into each fragment's
 * arguments. The first tab uses one fragment class, while the second and third share another and
 * differ only by an "index" argument. FragmentChange hides the fragment under preTag and shows or
 * adds the one under the new tag, so each tab's fragment is created once and kept. IniData opens
 * the first tab.
 */
package com.telrimex.renrenpinapp.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.fragment.BigroomJiShiListFragment;
import com.telrimex.renrenpinapp.fragment.MyDouDouInfoYongYouFragment;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.view.BigRoomQiuView;
import com.telrimex.renrenpinapp.view.TitleView;

// 我的豆豆详情页面
public class MyDouDouAboutActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Tags under which each tab's fragment is stored in the fragment manager. preTag holds the tag
	 * of the one currently shown.
	 */
	private static final String HONGBAO_TAG1 = "yongyou";
	private static final String HONGBAO_TAG2 = "qiupin";
	private static final String HONGBAO_TAG3 = "churang";

	public static final String OBJECT_ID = "objectid";

	private TitleView viewTitle;
	private RelativeLayout rl_qianging;
	private RelativeLayout rl_yugao;
	private RelativeLayout rl_jieshu;
	private AppCompatTextView tv_qianging;
	private AppCompatTextView tv_yugao;
	private AppCompatTextView tv_jieshu;

	private String preTag = "";
	private String objectid = "";

	/**
	 * Padding is captured from the first tab's text in IniView and reapplied in ChangTextView,
	 * because setting a background resource can replace a view's padding with the drawable's.
	 */
	private int bottom;
	private int top;
	private int right;
	private int left;

	@Override
	protected Object getContentViewId() {
		Intent intent = getIntent();
		if (intent != null)
			objectid = intent.getStringExtra(OBJECT_ID);
		return R.layout.activity_my_doudou_about;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle("相关");
		tv_qianging = (AppCompatTextView) mView.findViewById(R.id.tv_qianging);
		tv_yugao = (AppCompatTextView) mView.findViewById(R.id.tv_yugao);
		tv_jieshu = (AppCompatTextView) mView.findViewById(R.id.tv_jieshu);
		rl_qianging = (RelativeLayout) mView.findViewById(R.id.rl_qianging);
		rl_yugao = (RelativeLayout) mView.findViewById(R.id.rl_yugao);
		rl_jieshu = (RelativeLayout) mView.findViewById(R.id.rl_jieshu);
		// Read before any background change, so the layout's original padding is the one kept.
		bottom = tv_qianging.getPaddingBottom();
		top = tv_qianging.getPaddingTop();
		right = tv_qianging.getPaddingRight();
		left = tv_qianging.getPaddingLeft();
	}

	@Override
	protected void IniLister() {
		rl_qianging.setOnClickListener(this);
		rl_yugao.setOnClickListener(this);
		rl_jieshu.setOnClickListener(this);
		viewTitle.setListner(new onTitleListner() {
			@Override
			public void RightClick() {
			}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});
	}

	@Override
	protected void IniData() {
		// preTag is still "", so nothing is hidden and the first tab's fragment is added.
		FragmentChange(MyDouDouInfoYongYouFragment.class, HONGBAO_TAG1);
	}

	private void FragmentChange(Class<?> classname, String currentTag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// With preTag "" or a tag never added, the lookup finds nothing and no hide takes place.
		Fragment mFragment = getFragmentManager().findFragmentByTag(preTag);
		if (mFragment != null)
			ft.hide(mFragment);
		Bundle bundel = new Bundle();
		bundel.putString(MyDouDouAboutActivity.OBJECT_ID, objectid);
		// Only the second and third tabs get an "index" argument. The first tab's fragment
		// receives just the object id.
		if (HONGBAO_TAG2.equals(currentTag)) {
			bundel.putInt("index",
					BigRoomQiuView.TYPE_MY_DOUDOU_QIUPIN);
		} else if (HONGBAO_TAG3.equals(currentTag)) {
			bundel.putInt("index",
					BigRoomQiuView.TYPE_MY_DOUDOU_CHURANG);
		}
		preTag = currentTag;
		mFragment = getFragmentManager().findFragmentByTag(currentTag);
		// The bundle is used only when the fragment is first created. An existing fragment keeps
		// the arguments it was given then.
		if (null == mFragment) {
			mFragment = Fragment.instantiate(this, classname.getName(), null);
			mFragment.setArguments(bundel);
			ft.add(R.id.fl_mydoudou_about, mFragment, currentTag);
		} else {
			ft.show(mFragment);
		}
		// Commits even if the activity state has already been saved, in which case this switch may
		// not survive a restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Each case restyles the tabs with the clicked one passed first, then switches the
		// content.
		switch (v.getId()) {
		case R.id.rl_qianging:
			ChangTextView(tv_qianging, tv_yugao, tv_jieshu);
			FragmentChange(MyDouDouInfoYongYouFragment.class, HONGBAO_TAG1);
			break;
		case R.id.rl_yugao:
			ChangTextView(tv_yugao, tv_qianging, tv_jieshu);
			FragmentChange(BigroomJiShiListFragment.class, HONGBAO_TAG2);
			break;
		case R.id.rl_jieshu:
			ChangTextView(tv_jieshu, tv_yugao, tv_qianging);
			FragmentChange(BigroomJiShiListFragment.class, HONGBAO_TAG3);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void ChangTextView(TextView tv_selected, TextView tv_unSelected1,
			TextView tv_unSelected2) {
		tv_selected.setTextColor(getResources().getColor(R.color.main_botton_text_selected));
		tv_unSelected1.setTextColor(getResources().getColor(R.color.black));
		tv_unSelected2.setTextColor(getResources().getColor(R.color.black));
		tv_selected.setBackgroundResource(R.drawable.ic_red_xian);
		// setBackgroundDrawable is used below API 16, where setBackground is not available.
		if (Build.VERSION.SDK_INT < 16) {
			tv_unSelected1.setBackgroundDrawable(null);
			tv_unSelected2.setBackgroundDrawable(null);
		} else {
			tv_unSelected1.setBackground(null);
			tv_unSelected2.setBackground(null);
		}
		// All three get the same saved padding, so swapping the underline background does not
		// change their size.
		tv_selected.setPadding(left, top, right, bottom);
		tv_unSelected1.setPadding(left, top, right, bottom);
		tv_unSelected2.setPadding(left, top, right, bottom);
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}
}
