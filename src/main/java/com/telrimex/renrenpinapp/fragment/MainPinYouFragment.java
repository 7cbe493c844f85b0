/*
 * Hosts two child fragments, messages and friends, in fl_main_pinyou and switches between them
 * from the title bar's left and right text. preTag records which child is showing, and the title's
 * right icon is forwarded to that child's static listner. When the fragment is shown again with
 * unread messages, it switches back to the messages child.
 */
package com.telrimex.renrenpinapp.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseFragment;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.lister.onMainTitleListner;
import com.telrimex.renrenpinapp.view.MainTitleView;

public class MainPinYouFragment extends BaseFragment {

	private static final String MAIN_TAG1 = "main_pinyou_message";
	private static final String MAIN_TAG2 = "main_pinyou_friend";
	private MainTitleView view_mainTitle;
	/**
	 * Tag of the child now shown; it stays empty until the first switch in IniData.
	 */
	private String preTag = "";

	@Override
	protected void InitShowView(LayoutInflater inflater, ViewGroup container) {

		mView = inflater.inflate(R.layout.fragment_main_pinyou, container, false);

	}

	@SuppressLint("NewApi")
	@Override
	protected void IniView() {
		view_mainTitle = (MainTitleView) mView.findViewById(R.id.view_mainTitle);
	}

	@Override
	protected void IniLister() {
		view_mainTitle.setListner(new onMainTitleListner() {

			@Override
			public void RightTextViewClick() {
				FragmentChange(MAIN_TAG2, PinYouFragment.class);
			}

			@Override
			public void LeftTextViewClick() {
				FragmentChange(MAIN_TAG1, MessageFragment.class);
			}

			@Override
			public void RightClick() {
				// Forwards the icon click only to the visible child, and only if that child has
				// set its static listner.
				if (preTag.equals(MAIN_TAG1)) {
					if (MessageFragment.listner != null)
						MessageFragment.listner.RightClick();
				} else if (preTag.equals(MAIN_TAG2)) {
					if (PinYouFragment.listner != null)
						PinYouFragment.listner.RightClick();

				}

			}

			@Override
			public void LeftClick() {

			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// Unread messages force the messages tab each time this fragment becomes visible.
			if (Define.unReadMessageCount > 0) {
				view_mainTitle.newSecleted();
				FragmentChange(MAIN_TAG1, MessageFragment.class);
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void IniData() {
		view_mainTitle.setMoreImageResource(R.drawable.selector_add_friend_click);
		view_mainTitle.setTitleText(R.string.friend_news, R.string.friend_friends);
		view_mainTitle.setLocationVisibility(View.GONE);
		view_mainTitle.setMoreVisibility(View.VISIBLE);
		// Messages is the initial child.
		FragmentChange(MAIN_TAG1, MessageFragment.class);
	}

	/**
	 * Hides the previous child and then either adds the target under its tag or shows the existing
	 * one, so each child is created once and keeps its state across switches.
	 * commitAllowingStateLoss lets the switch run even after the activity has saved its state.
	 */
	private void FragmentChange(String currentTag, Class<?> fragmentClass) {
		FragmentTransaction ft = getFragmentManager()
				.beginTransaction();
		// 如果之前有默认页 先隐藏页
		Fragment preFragment = getFragmentManager().findFragmentByTag(preTag);
		if (preFragment != null) {
			ft.hide(preFragment);
		}
		preTag = currentTag;
		// 未添加过则新建并加入fl_main_pinyou，否则直接显示
		Fragment currentFragment = getFragmentManager().findFragmentByTag(currentTag);

		if (currentFragment == null) {
			currentFragment = Fragment.instantiate(mContext,
					fragmentClass.getName());
			ft.add(R.id.fl_main_pinyou, currentFragment, currentTag);
		} else {
			ft.show(currentFragment);
		}
		ft.commitAllowingStateLoss();
	}

}
