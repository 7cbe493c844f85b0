/*
 * Hosts two child screens in one container and switches between them by hiding the current one and
 * showing or creating the other, driven by the clicks of a shared title bar. The left title text
 * shows MainNewFragment and the right shows BigRoomHongBaoFragment, and the location and more
 * buttons are toggled to match. A city picked in SelectCtiyActivity comes back through
 * onActivityResult and is stored in Define, saved to shared preferences and shown in the title.
 * While it exists, the fragment publishes itself in a static field so GPS completion can refresh
 * the city label.
 */
package com.telrimex.renrenpinapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.SelectCtiyActivity;
import com.telrimex.renrenpinapp.base.BaseFragment;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.lister.onDoGpsCompleteListner;
import com.telrimex.renrenpinapp.lister.onMainTitleListner;
import com.telrimex.renrenpinapp.model.CityList;
import com.telrimex.renrenpinapp.view.MainTitleView;

public class MainRenRenPinFragment extends BaseFragment implements onDoGpsCompleteListner{
	
	private static final String MAIN_TAG1="main_renrenpin_fujing";
	private static final String MAIN_TAG2="main_renrenpin_hongbao";
	/**
	 * Set to this fragment in IniLister and reset to null in onDestroy, so callers must check for
	 * null before using it.
	 */
	public static onDoGpsCompleteListner onDoComPleteListnerGps=null;
	/***当前的Fragment的Tag*/
	private String preTag="";
	private MainTitleView view_mainTitle;
	/**
	 * Matched in onActivityResult to pick out the city picker's result.
	 */
	private static final int CITY_SELECTED_REQUESTCODE=101;

	@Override
	protected void InitShowView(LayoutInflater inflater, ViewGroup container) {
		mView=inflater.inflate(R.layout.fragment_main_renrenpin, container, false);
	}

	@Override
	protected void IniView() {
		view_mainTitle = (MainTitleView) mView.findViewById(R.id.view_mainTitle);
	}

	@Override
	protected void IniLister() {
		// Publishing this instance lets DoGpsComple reach it; onDestroy clears it again.
		onDoComPleteListnerGps=this;
		view_mainTitle.setListner(new onMainTitleListner() {
			
			@Override
			public void RightTextViewClick() {
				view_mainTitle.setLocationVisibility(View.VISIBLE);
				// The later call wins, so the location label ends hidden along with the more
				// button while the second child is shown.
				view_mainTitle.setLocationVisibility(View.GONE);
				view_mainTitle.setMoreVisibility(View.GONE);
				FragmentChange(MAIN_TAG2, BigRoomHongBaoFragment.class);
			}
			
			@Override
			public void LeftTextViewClick() {
				view_mainTitle.setLocationVisibility(View.VISIBLE);
				view_mainTitle.setLocationVisibility(View.VISIBLE);
				view_mainTitle.setMoreVisibility(View.VISIBLE);
				FragmentChange(MAIN_TAG1, MainNewFragment.class);
			}
			
			@Override
			public void RightClick() {
				// The right button acts only while the first child is showing, and is forwarded
				// through MainNewFragment's static listener, which may be null.
				if(preTag.equals(MAIN_TAG1)){
					//附近的
					if(MainNewFragment.listner!=null){
						MainNewFragment.listner.RightClick();
					}
				}
			}
			
			@Override
			public void LeftClick() {
				Intent intent=new Intent(mContext, SelectCtiyActivity.class);
				// The chosen city comes back in onActivityResult under this request code.
				startActivityForResult(intent, CITY_SELECTED_REQUESTCODE);
				((Activity)mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			}
		});
	}

	@Override
	protected void IniData() {
		// Shows a "select city" prompt until Define holds a city name from GPS or an earlier pick.
		if(TextUtils.isEmpty(Define.cityName)){
			view_mainTitle.setLocationName("选择城市");
		}else{
			view_mainTitle.setLocationName(Define.cityName);
		}
		view_mainTitle.setTitleText(R.string.main_new, R.string.bigroom_hongbao);
		view_mainTitle.setLocationVisibility(View.VISIBLE);
		view_mainTitle.setMoreVisibility(View.VISIBLE);
		// The first child shown on start is MainNewFragment under MAIN_TAG1.
		FragmentChange(MAIN_TAG1, MainNewFragment.class);
	}
	
	/**
	 * 切换List显示隐藏
	 * @param currentTag
	 * @param fragmentClass
	 */
	private void FragmentChange(String currentTag,Class<?> fragmentClass) {
		// Each child is created once and then only hidden or shown, so it keeps its state across
		// switches. For example, the first switch to MAIN_TAG2 adds a new fragment, and going back
		// to MAIN_TAG1 shows the existing one.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment preFragment = getFragmentManager().findFragmentByTag(preTag);
		if (preFragment != null) {
			ft.hide(preFragment);
		}
		// preTag is updated before the lookup, so the next call hides the fragment chosen here.
		preTag = currentTag;
		Fragment currentFragment = getFragmentManager().findFragmentByTag(currentTag);
		if (currentFragment == null) {
			currentFragment = Fragment.instantiate(mContext, fragmentClass.getName());
			ft.add(R.id.fl_main_renrenpin, currentFragment, currentTag);
		} else {
			ft.show(currentFragment);
		}
		// Allows the commit even after the activity's state is saved; the change may then be lost
		// if that state is restored.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with the city request code is handled, and the "City" extra may be
		// absent, hence the null check.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CITY_SELECTED_REQUESTCODE) {
				// city selected
				CityList cur = (CityList) data.getSerializableExtra("City");
				if (cur != null) {
					// The global Define fields are set first, then saved under last_city_code and
					// last_city_name.
					Define.cityCode = cur.getCitycode();
					Define.cityName = cur.getCityname();
					SharedPreferences preferences = mContext
							.getSharedPreferences("TelrimexRenrenpin",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("last_city_code", Define.cityCode);
					editor.putString("last_city_name", Define.cityName);
					// commit writes to disk synchronously before the title is updated.
					editor.commit();
					view_mainTitle.setLocationName(Define.cityName);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		// Clearing the static reference stops GPS callbacks from reaching a destroyed fragment.
		onDoComPleteListnerGps=null;
		super.onDestroy();
	}

	@Override
	public void DoGpsComple(BDLocation location) {
		// The BDLocation argument is not read, so the city name must already be in Define when
		// this is called.
		view_mainTitle.setLocationName(Define.cityName);
	}
}
