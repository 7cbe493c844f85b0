/*
 * Shows a fixed notice with a share button that calls Define.ShareApp; the title's back action
 * closes the screen with the finish animation, while its right action and IniData do nothing.
 */
package com.telrimex.renrenpinapp.activity;

import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.view.TitleView;

public class FullTipActivity extends BaseActivity implements View.OnClickListener{

	private TitleView viewTitle;

	private AppCompatButton bt_share;

	@Override
	protected Object getContentViewId() {
		
		return R.layout.activity_full;
	}

	@Override
	protected void IniView() {
		
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle("兜兜已满");
		
		bt_share = (AppCompatButton) findViewById(R.id.bt_share);
	}

	@Override
	protected void IniLister() {

		bt_share.setOnClickListener(this);
		
		viewTitle.setListner(new onTitleListner() {
			
			@Override
			public void RightClick() {}
			
			@Override
			public void LeftClick() {
				thisFinish();
			}
		});
	}

	@Override
	protected void IniData() {}

	@Override
	protected void thisFinish() {
		
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		// bt_share is the only view given this listener here; any other id falls to default and
		// does nothing.
		switch (id) {
		case R.id.bt_share:
			
			Define.ShareApp(FullTipActivity.this);
			break;

		default:
			break;
		}
	}
}
