/*
 * Shows the user's collected items in two tabs. Each tab is a BigroomJiShiListFragment in
 * fl_shoucang, created once with its tab type and the collect flag and then toggled by hide and
 * show. The title's left and right text switch tabs, and preTag remembers which tab was last shown
 * so that it can be hidden. Because these list fragments replace BigroomJiShiListFragment's static
 * title listeners, the values present when this activity was created are written back in
 * onDestroy.
 */
package com.telrimex.renrenpinapp.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.fragment.BigroomJiShiListFragment;
import com.telrimex.renrenpinapp.lister.onMainTitleListner;
import com.telrimex.renrenpinapp.view.BigRoomQiuView;
import com.telrimex.renrenpinapp.view.SubTitleView;

/**
 * 我的收藏：收藏的求拼和出让两个Tab
 */
public class ShouCangActivity extends BaseActivity {

	private static final String SHOUCANG_QIUPIN = "shoucang_qiupin";
	private static final String SHOUCANG_CHURANG = "shoucang_churang";
	private SubTitleView viewTitle;
	/**
	 * Tag of the tab currently shown, updated on every switch.
	 */
	private String preTag = "";
	// 列表会覆盖大厅的标题监听，关闭时还原
	private onMainTitleListner qiupinListner = BigroomJiShiListFragment.qiupinListner,
			churangListner = BigroomJiShiListFragment.churangListner;

	@Override
	protected Object getContentViewId() {
		return R.layout.activity_shou_cang;
	}

	@Override
	protected void IniView() {
		viewTitle = (SubTitleView) findViewById(R.id.viewTitle);
		viewTitle.ShowRight(false);
		viewTitle.setTextTitle(R.string.qiuping, R.string.churang);
	}

	@Override
	protected void IniLister() {
		viewTitle.setListner(new onMainTitleListner() {

			@Override
			public void RightTextViewClick() {
				FragmentMainChange(SHOUCANG_CHURANG, BigRoomQiuView.TYPE_CHURANG);
			}

			@Override
			public void RightClick() {

			}

			@Override
			public void LeftTextViewClick() {
				FragmentMainChange(SHOUCANG_QIUPIN, BigRoomQiuView.TYPE_QIUPIN);
			}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});
	}

	@Override
	protected void IniData() {
		FragmentMainChange(SHOUCANG_QIUPIN, BigRoomQiuView.TYPE_QIUPIN);
	}

	private void FragmentMainChange(String currentTag, int index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Hiding the previous tab first keeps at most one list visible.
		Fragment mFragment = getFragmentManager().findFragmentByTag(preTag);
		if (mFragment != null) {
			ft.hide(mFragment);
		}
		preTag = currentTag;
		mFragment = getFragmentManager().findFragmentByTag(currentTag);
		if (mFragment == null) {
			Bundle bundle = new Bundle();
			// The fragment gets its tab type and the collect flag "1" from these arguments, which
			// are set only when it is first created.
			bundle.putInt(BigroomJiShiListFragment.BIGROOM_INDEX, index);
			bundle.putString(BigroomJiShiListFragment.BIGROOM_HASCOLLECT, "1");
			mFragment = Fragment.instantiate(this, BigroomJiShiListFragment.class.getName());
			mFragment.setArguments(bundle);
			ft.add(R.id.fl_shoucang, mFragment, currentTag);
		} else {
			ft.show(mFragment);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the listeners captured when this activity was constructed.
		BigroomJiShiListFragment.qiupinListner = qiupinListner;
		BigroomJiShiListFragment.churangListner = churangListner;
	}
}
