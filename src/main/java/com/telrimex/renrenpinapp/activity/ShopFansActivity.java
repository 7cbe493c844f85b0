/*
 * Shows the fans of one shop as two paged lists, women and men, each headed by its count. The shop
 * record arrives as a Serializable extra from ShopActivity and is read in getContentViewId, then
 * used without a null check by IniView for the title and by IniData for the counts and adapters,
 * so the screen requires that extra.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.ShopFansViewpagerAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.MainShopList;
import com.telrimex.renrenpinapp.view.TitleView;

public class ShopFansActivity extends BaseActivity {

	/**
	 * Intent extra key for the MainShopList record; ShopActivity uses it when opening this screen.
	 */
	public static final String SHOP_INFO = "shopinfo";

	private TitleView viewTitle;

	private AppCompatTextView tv_girl, tv_boy;

	private ViewPager vp_girl, vp_boy;

	private ShopFansViewpagerAdapter vpAdapterGirl, vpAdapterBoy;

	private MainShopList curItem;

	@Override
	protected Object getContentViewId() {
		Intent intent = getIntent();
		if (intent != null) {
			// The record is read here, before the view and data setup that read it.
			curItem = (MainShopList) intent.getSerializableExtra(SHOP_INFO);
		}
		return R.layout.activity_shop_fans;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle(curItem.getShopname());
		tv_girl = (AppCompatTextView) findViewById(R.id.tv_girl);
		tv_boy = (AppCompatTextView) findViewById(R.id.tv_boy);
		vp_girl = (ViewPager) findViewById(R.id.vp_girl);
		vp_boy = (ViewPager) findViewById(R.id.vp_boy);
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
		tv_boy.setText(String.format("汉子们( %s )", curItem.getMennum()));
		tv_girl.setText(String.format("妹子们( %s )", curItem.getWomennum()));
		// Each adapter gets its fan count, a type flag of 0 for women or 1 for men, and the shop
		// id.
		vpAdapterGirl = new ShopFansViewpagerAdapter(this,
				curItem.getWomennum(), 0, curItem.getShopid());
		vpAdapterBoy = new ShopFansViewpagerAdapter(this, curItem.getMennum(),
				1, curItem.getShopid());
		vp_girl.setAdapter(vpAdapterGirl);
		vp_boy.setAdapter(vpAdapterBoy);
	}

	@Override
	protected void thisFinish() {
		// finish comes first, then the finish animation replaces the default exit transition.
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

}
