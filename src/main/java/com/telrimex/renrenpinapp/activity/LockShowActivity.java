/*
 * Shows a text message over the lock screen, turning the screen on; a tap on the content opens
 * MainActivity and closes this screen. The text comes from the SHOW_VALUE extra and is set in
 * IniData.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;

public class LockShowActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String SHOW_VALUE = "value";
	private String value = "";

	private AppCompatTextView tv_content;
	private LinearLayout ll_content;

	@Override
	protected Object getContentViewId() {
		// Both window flags are added while the layout id is requested, before the content is set
		// up.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		Intent intent = getIntent();
		if (intent!=null) {
			// A missing extra sets value to null, replacing the empty default.
			value = intent.getStringExtra(SHOW_VALUE);
		}
		return R.layout.activity_lock_show_layout;
	}

	@Override
	protected void IniView() {
		
		tv_content = (AppCompatTextView) findViewById(R.id.tv_content);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		
	}

	@Override
	protected void IniLister() {
		ll_content.setOnClickListener(this);
		
	}

	@Override
	protected void IniData() {
		tv_content.setText(value);
	}

	@Override
	protected void thisFinish() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Finishes without setting a transition animation.
		startActivity(new Intent(this, MainActivity.class));
		thisFinish();
	}
}
