/*
 * Hosts two tabs of one list fragment class, pieces ("0") and whole ("1"), switched by the
 * sub-title's left and right labels. Each fragment receives the friend id, the edit_index from the
 * intent and its own top_index. FragmentMainChange hides the previous tab's fragment and adds or
 * shows the chosen one, so each is created once. The title's right button opens the consumption
 * history and is shown only on the whole tab when edit_index is 1.
 */
package com.telrimex.renrenpinapp.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.fragment.MyDouDouListFragment;
import com.telrimex.renrenpinapp.lister.onMainTitleListner;
import com.telrimex.renrenpinapp.view.SubTitleView;

// 我的豆豆页面（碎片/整份）
public class MyDouDouActivity extends BaseActivity {

	public static final String MY_DOUDOU_SUIPIAN = "suipian";
	public static final String MY_DOUDOU_ZHENGFEN = "zhenfeng";

	/**
	 * Extra key under which MyChatDouDouActivity returns its selected item list.
	 */
	public static final String SELETED_VALUE = "seleted_value";

	private SubTitleView viewTitle;

	private String preTag = "";
	private String friendMemberId = "";
	/**
	 * Defaults to 0 when the extra is absent.
	 */
	private int fromIndex;

	@Override
	protected Object getContentViewId() {
		Intent intent = getIntent();
		if (intent != null) {
			friendMemberId = intent.getStringExtra("friendMemberId");
			fromIndex = intent.getIntExtra("edit_index",
					0);
		}
		return R.layout.activity_my_doudou;
	}

	@Override
	protected void IniView() {
		viewTitle = (SubTitleView) findViewById(R.id.viewTitle);
		viewTitle.ShowRight(false);
		viewTitle.setTextTitle(R.string.my_doudou_suipian,
				R.string.my_doudou_zhengfen);
	}

	@Override
	protected void IniLister() {
		viewTitle.setListner(new onMainTitleListner() {
			@Override
			public void RightTextViewClick() {
				// The right button shows only on the whole tab, and only when edit_index was 1.
				if (fromIndex == 1)
					viewTitle.ShowRight(true);
				FragmentMainChange(MY_DOUDOU_ZHENGFEN, "1");
			}

			@Override
			public void RightClick() {
				Intent intent = new Intent(MyDouDouActivity.this,
						ConsumptionHistoryActivity.class);
				startActivity(intent);
				overridePendingTransition(
						R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			}

			@Override
			public void LeftTextViewClick() {
				viewTitle.ShowRight(false);
				FragmentMainChange(MY_DOUDOU_SUIPIAN, "0");
			}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});
	}

	@Override
	protected void IniData() {
		// Starts on the pieces tab. preTag is "", so nothing is hidden.
		FragmentMainChange(MY_DOUDOU_SUIPIAN, "0");
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

	private void FragmentMainChange(String currentTag, String index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment mFragment = getFragmentManager().findFragmentByTag(preTag);
		if (mFragment != null)
			ft.hide(mFragment);
		preTag = currentTag;
		Bundle bundle = new Bundle();
		mFragment = getFragmentManager().findFragmentByTag(currentTag);
		if (null == mFragment) {
			// Arguments are set only when the fragment is first created. Later switches show the
			// retained fragment as is.
			bundle.putInt("edit_index", fromIndex);
			bundle.putString("top_index", index);
			bundle.putString("friendMemberId", friendMemberId);
			mFragment = Fragment.instantiate(this,
					MyDouDouListFragment.class.getName());
			mFragment.setArguments(bundle);
			ft.add(R.id.fl_mydoudou, mFragment, currentTag);
		} else {
			ft.show(mFragment);
		}
		ft.commitAllowingStateLoss();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
