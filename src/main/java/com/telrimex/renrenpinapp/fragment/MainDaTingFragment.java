/*
 * Hosts two list fragments in the fl_main_dating container, one for each side of the title bar:
 * tag MAIN_TAG1 with index TYPE_QIUPIN and MAIN_TAG2 with TYPE_CHURANG. The left and right title
 * texts switch which list is shown, and IniData shows the first list. FragmentChange hides the
 * previously shown fragment, then either creates the requested one with its arguments or shows the
 * existing instance. preTag records which list is visible so the right button can forward to that
 * list's static listener.
 */
package com.telrimex.renrenpinapp.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseFragment;
import com.telrimex.renrenpinapp.lister.onMainTitleListner;
import com.telrimex.renrenpinapp.view.BigRoomQiuView;
import com.telrimex.renrenpinapp.view.MainTitleView;

/**
 * Title: 大厅 Tab主界面
 */
public class MainDaTingFragment extends BaseFragment {

	private MainTitleView view_mainTitle;

	private static final String MAIN_TAG1 = "main_dating_qiupin";
	private static final String MAIN_TAG2 = "main_dating_churang";
	
	/**
	 * Tag of the fragment currently shown, set in FragmentChange and read by RightClick to pick a
	 * listener.
	 */
	private String preTag = "";

	@Override
	protected void InitShowView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.fragment_main_dating, container, false);
	}

	@Override
	protected void IniView() {
		view_mainTitle = (MainTitleView) mView.findViewById(R.id.view_mainTitle);
	}

	@Override
	protected void IniLister() {
		view_mainTitle.setListner(new onMainTitleListner() {
			
			@Override
			public void RightTextViewClick() {
				Bundle bundel=new Bundle();
				bundel.putInt("index", BigRoomQiuView.TYPE_CHURANG);
				FragmentChange(BigroomJiShiListFragment.class, MAIN_TAG2, bundel);
			}
			
			@Override
			public void RightClick() {
				// Forwards to the static listener of whichever list is visible. A null listener is
				// skipped.
				if (preTag.equals(MAIN_TAG1)) {
					if (BigroomJiShiListFragment.qiupinListner!=null) {
						BigroomJiShiListFragment.qiupinListner.RightClick();
					}
				}else if (preTag.equals(MAIN_TAG2)) {
					if (BigroomJiShiListFragment.churangListner!=null) {
						BigroomJiShiListFragment.churangListner.RightClick();
					}
				}
			}
			
			@Override
			public void LeftTextViewClick() {
				Bundle bundel=new Bundle();
				bundel.putInt("index", BigRoomQiuView.TYPE_QIUPIN);
				FragmentChange(BigroomJiShiListFragment.class, MAIN_TAG1, bundel);
			}
			
			@Override
			public void LeftClick() {
				
			}
		});
	}

	@Override
	protected void IniData() {
		view_mainTitle.setTitleText(R.string.qiuping, R.string.churang);
		view_mainTitle.setLocationVisibility(View.GONE);
		view_mainTitle.setMoreVisibility(View.VISIBLE);
		Bundle bundel=new Bundle();
		bundel.putInt("index", BigRoomQiuView.TYPE_QIUPIN);
		FragmentChange(BigroomJiShiListFragment.class, MAIN_TAG1, bundel);
	}

	/**
	 * Fragment 切换
	 * 
	 * @param fragmentClass
	 * @param currentTag
	 * @param bundle
	 */
	private void FragmentChange(Class<?> fragmentClass, String currentTag, Bundle bundle) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment preFragment=getFragmentManager().findFragmentByTag(preTag);
		if (preFragment!=null) {
			ft.hide(preFragment);
		}
		// preTag is updated before the new fragment is looked up, so after the commit it names the
		// shown fragment.
		preTag = currentTag;
		Fragment currentFragment=getFragmentManager().findFragmentByTag(currentTag);
		// The first switch creates and adds the fragment with the bundle. Later switches only show
		// the hidden instance, so that bundle is ignored and the list keeps its state.
		if (currentFragment == null) {
			currentFragment = Fragment.instantiate(mContext, fragmentClass.getName());
			if (bundle != null) {
				currentFragment.setArguments(bundle);
			}
			ft.add(R.id.fl_main_dating, currentFragment, currentTag);
		} else {
			ft.show(currentFragment);
		}
		// commitAllowingStateLoss lets the switch run even after the activity saved its state,
		// though the change may then be lost on restore.
		ft.commitAllowingStateLoss();
	}

}
