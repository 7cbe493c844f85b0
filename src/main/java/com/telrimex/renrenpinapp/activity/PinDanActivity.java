/*
 * Hosts two PinDanListFragment tabs that are switched from the title bar, one created with index
 * "0" and one with "1". Each tab is kept alive by hiding and showing it under its tag rather than
 * by replacing it, and IniData shows the left tab first.
 */
package com.telrimex.renrenpinapp.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.fragment.PinDanListFragment;
import com.telrimex.renrenpinapp.lister.onMainTitleListner;
import com.telrimex.renrenpinapp.view.SubTitleView;

public class PinDanActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private static final String PINGDAN_FUKUAN = "fukuan";
	private static final String PINGDAN_END = "end";
	private SubTitleView viewTitle;
	/**
	 * Tag of the fragment currently shown; it is empty at start, so the first switch finds nothing
	 * to hide.
	 */
	private String preTag = "";

	@Override
	protected Object getContentViewId() {
		return R.layout.activity_my_doudou;
	}

	@Override
	protected void IniView() {
		viewTitle = (SubTitleView) findViewById(R.id.viewTitle);
		viewTitle.ShowRight(false);
		viewTitle.setTextTitle(R.string.my_pindan_unpay, R.string.my_doudou_done);
	}

	@Override
	protected void IniLister() {
		viewTitle.setListner(new onMainTitleListner() {

			@Override
			public void RightTextViewClick() {
				FragmentMainChange(PINGDAN_END, "1");
			}

			@Override
			public void RightClick() {

			}

			@Override
			public void LeftTextViewClick() {
				FragmentMainChange(PINGDAN_FUKUAN, "0");
			}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});
	}

	@Override
	protected void IniData() {
		FragmentMainChange(PINGDAN_FUKUAN, "0");
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens FriendActivity for any tapped item; the position is not used.
		Intent intent = new Intent(PinDanActivity.this, FriendActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_start_enter_animation,
				R.anim.activity_start_exit_animation);
	}

	/**
	 * Hides the current tab's fragment, then shows the one for currentTag, creating it with its
	 * index argument on first use; index is only read at creation, so later calls reuse the
	 * existing fragment and its arguments.
	 */
	private void FragmentMainChange(String currentTag, String index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		android.app.Fragment preFragment = getFragmentManager()
				.findFragmentByTag(preTag);
		if (preFragment != null) {
			ft.hide(preFragment);
		}
		preTag = currentTag;
		android.app.Fragment curFragment = null;
		Bundle bundle = new Bundle();
		curFragment = getFragmentManager().findFragmentByTag(currentTag);
		if (curFragment == null) {
			bundle.putString("index", index);
			curFragment = android.app.Fragment.instantiate(this,
					PinDanListFragment.class.getName());
			curFragment.setArguments(bundle);
			ft.add(R.id.fl_mydoudou, curFragment, currentTag);
		} else {
			ft.show(curFragment);
		}
		// Commits even if the activity state has already been saved, where a plain commit would
		// throw; the switch may then be lost on restore.
		ft.commitAllowingStateLoss();
	}

}
