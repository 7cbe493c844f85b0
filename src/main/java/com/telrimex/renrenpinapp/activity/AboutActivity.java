/*
 * About screen: a title bar whose left button closes it with the finish animation, and a label
 * showing the app version from Define.VER.
 */
package com.telrimex.renrenpinapp.activity;

import android.support.v7.widget.AppCompatTextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.view.TitleView;

public class AboutActivity extends BaseActivity {
	
	private TitleView viewTitle;//标题栏
	private AppCompatTextView tv_versionname;//版本名称
	
	@Override
	protected Object getContentViewId() {
		return R.layout.activity_about;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle(R.string.about);
		tv_versionname = (AppCompatTextView) findViewById(R.id.about_versionname);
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
		// Uses tv_versionname found in IniView, so IniView must run first; for example, a VER of
		// 2.1 shows as 人人拼 V2.1.
		tv_versionname.setText("人人拼 V"+Define.VER);
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}

}
