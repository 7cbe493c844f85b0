/*
 * Hosts a single BigRoomHongBaoFragment under the tag shop_hongbao and passes it the index and
 * shop id from the launching intent. The title bar's left button closes the screen with the finish
 * animation.
 */
package com.telrimex.renrenpinapp.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.fragment.BigRoomHongBaoFragment;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.view.TitleView;

public class BigRoomHongBaoActivity extends BaseActivity {
	private TitleView viewTitle;// 标题栏
	private static final String MAIN_TAG = "shop_hongbao";
	private String preTag = "";
	private String shopId;// 店铺id
	private int selectedIndex = 0;

	@Override
	protected Object getContentViewId() {
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras give index 0 and a null shopId, which are passed to the fragment
			// unchanged.
			selectedIndex = intent.getIntExtra("index", 0);
			shopId = intent.getStringExtra("shopid");
		}
		return R.layout.activity_hongbao;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle(R.string.bigroom_hongbao);
	}

	@Override
	protected void IniLister() {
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
		FragmentChange(MAIN_TAG);
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

	/**
	 * fragment切换
	 */
	private void FragmentChange(String currentTag) {
		// Hides the fragment under the previous tag, then shows or adds the one for currentTag,
		// all in one transaction. On the first call preTag is empty, so nothing is hidden.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		
		Fragment preFragment = getFragmentManager().findFragmentByTag(preTag);
		if (preFragment != null) {
			ft.hide(preFragment);
		}
		preTag = currentTag;
		
		// The bundle is built on every call but attached only when the fragment is first created;
		// an existing fragment keeps its original arguments.
		Bundle bundel = new Bundle();
		bundel.putInt("index", selectedIndex);
		bundel.putString("shopid", shopId);// 店铺的id
		
		Fragment curFragment = getFragmentManager().findFragmentByTag(currentTag);
		if (curFragment == null) {
			curFragment = Fragment.instantiate(BigRoomHongBaoActivity.this,
					BigRoomHongBaoFragment.class.getName());
			curFragment.setArguments(bundel);
			ft.add(R.id.fl_shop_hongbao , curFragment, currentTag);
		} else {
			ft.show(curFragment);
		}
		
		// commitAllowingStateLoss does not throw if the activity state has already been saved, but
		// the change can then be lost when the activity is restored.
		ft.commitAllowingStateLoss();
	}

}
