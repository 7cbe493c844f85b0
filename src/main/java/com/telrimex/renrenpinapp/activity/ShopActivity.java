/*
 * Shows one shop's public profile, its follow state and push setting, and two fixed red-packet
 * entries, and opens the dialer, map, fan list and red-packet screens from them. The shop id from
 * the launching intent is the key for every request and for the local cache row. Shop details are
 * loaded twice: first from the ORMLite cache, then from the server, whose reply overwrites the
 * cache and redraws the same views through RushShopInfo. Follow and push state live in isFollowed
 * and the checkbox, which is enabled only while the shop is followed.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.MyShowAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.library.ListViewForScrollView;
import com.telrimex.renrenpinapp.library.MyShow;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.MainShopList;
import com.telrimex.renrenpinapp.model.MyShowList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class ShopActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra key under which callers pass the shop id.
	 */
	public static final String SHOP_ID = "shopid";

	private TitleView viewTitle;
	private ListViewForScrollView fslv_hopngbao;

	private RelativeLayout rl_pingyou;

	/**
	 * Follow toggle icon and dial button; the dial button is hidden when the shop has no
	 * telephone.
	 */
	private ImageView iv_guanzhu, iv_call;

	private CustomImageView iv_head;

	private MyShow ms_map;

	private AppCompatTextView tv_hangye, tv_name, tv_girl, tv_boy;

	/**
	 * Push setting checkbox; it stays disabled until the server confirms the member follows the
	 * shop.
	 */
	private AppCompatCheckBox cb_guanzhu;

	private AppCompatTextView tv_guanzhu_count, tv_liudong, tv_chenggong,
			tv_xiaofei;

	private MyShowAdapter adapter;

	private ArrayList<MyShowList> list;

	/**
	 * Shop record currently shown; null until the cache or the server supplies one, and the map
	 * and fan clicks refuse to proceed while it is null.
	 */
	private MainShopList curItem;

	private DisplayImageOptions optionsHead;

	/**
	 * Kept in step with the server only by getIsGuanZhued and a successful SetFollow, and used by
	 * SetFollow to pick the opposite request.
	 */
	private boolean isFollowed = false;
	// 是否已关注

	private String telephone;

	private String shopid = "";

	/**
	 * Left padding for the push checkbox, set in getContentViewId.
	 */
	private int left;

	/**
	 * Paired by index with name below; the row order here fixes which position onItemClick maps to
	 * which screen.
	 */
	private static final int[] pic = { R.drawable.ic_shop_ing, R.drawable.ic_hongbao_qianged_logo };

	private static final int[] name = { R.string.shop_hongbao, R.string.shop_hongbao_end };

	@Override
	protected Object getContentViewId() {
		// Reads the shop id before the layout is returned, so it is set before the view and data
		// setup that use it.
		Intent intent = getIntent();
		if (intent != null) {
			shopid = intent.getStringExtra(SHOP_ID);
		}
		// Divides by density rather than multiplying, so density 2.0 gives 20 and density 3.0
		// gives 13 after truncation.
		left = (int) (40.0f / Define.density);
		// Head images use the default head drawable while loading, on an empty uri and on failure,
		// are cached on disk but not in memory, and decode as RGB_565.
		optionsHead = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return R.layout.activity_shop;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle(R.string.shop_info);

		iv_head = (CustomImageView) findViewById(R.id.iv_head);

		tv_hangye = (AppCompatTextView) findViewById(R.id.tv_hangye);

		tv_name = (AppCompatTextView) findViewById(R.id.tv_name);

		tv_guanzhu_count = (AppCompatTextView) findViewById(R.id.tv_guanzhu_count);

		tv_girl = (AppCompatTextView) findViewById(R.id.tv_girl);

		tv_boy = (AppCompatTextView) findViewById(R.id.tv_boy);

		cb_guanzhu = (AppCompatCheckBox) findViewById(R.id.cb_guanzhu);

		ms_map = (MyShow) findViewById(R.id.ms_map);

		fslv_hopngbao = (ListViewForScrollView) findViewById(R.id.fslv_hopngbao);

		iv_guanzhu = (ImageView) findViewById(R.id.iv_guanzhu);

		iv_call = (ImageView) findViewById(R.id.iv_call);

		rl_pingyou = (RelativeLayout) findViewById(R.id.rl_pingyou);

		tv_liudong = (AppCompatTextView) findViewById(R.id.tv_liudong);

		tv_chenggong = (AppCompatTextView) findViewById(R.id.tv_chenggong);

		tv_xiaofei = (AppCompatTextView) findViewById(R.id.tv_xiaofei);

		// Disabled until a follow is confirmed; the padding keeps the checkbox content off its
		// left edge.
		cb_guanzhu.setEnabled(false);
		cb_guanzhu.setPadding(left, 0, 0, 0);
	}

	@Override
	protected void IniLister() {
		rl_pingyou.setOnClickListener(this);
		cb_guanzhu.setOnClickListener(this);
		ms_map.setOnClickListener(this);
		iv_guanzhu.setOnClickListener(this);
		iv_call.setOnClickListener(this);
		fslv_hopngbao.setOnItemClickListener(this);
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
		// Builds one row per pic/name pair, here two rows, that do not depend on the shop data.
		list = new ArrayList<MyShowList>();
		for (int i = 0; i < pic.length; i++) {
			MyShowList item = new MyShowList();
			item.setPic(pic[i]);
			item.setName(getResources().getString(name[i]));
			list.add(item);
		}
		adapter = new MyShowAdapter(this, list);
		fslv_hopngbao.setAdapter(adapter);

		// The follow state is only requested for a logged-in member with a loaded member object,
		// since the request sends that member's id.
		if (Define.isLogined && Define.member != null) {
			getIsGuanZhued();
		}

		// The cache is read first so a saved record shows at once; the network reply then replaces
		// it.
		getShopInfoFromDB();
		// 从数据库获取商户信息

		getShopInfoFromNet();
		// 从网络获取最新的商户信息
	}

	private void getShopInfoFromDB() {
		// The cache key is the current member id followed by the shop id, so member "12" and shop
		// "5" give "125"; getShopInfoFromNet writes rows under the same key.
		String uid = Define.getCurMemberId(this) + shopid;
		try {
			Dao<MainShopList, String> dao = DataHelper.getHelper(this)
					.getMainShopListDao();
			// On a missing row or a SQLException curItem is left as it was, and RushShopInfo then
			// draws nothing if it is null.
			curItem = dao.queryForId(uid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		RushShopInfo();
	}

	/**
	 * Sends the opposite of the current follow state: "0" when followed, "1" when not; the local
	 * state only flips once the server reports success.
	 */
	private void SetFollow() {
		String plusvalue;
		if (isFollowed) {
			plusvalue = "0";
			// 取关
		} else {
			plusvalue = "1";
			// 关注
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("shopid", shopid);
		dataParams.put("plusvalue", plusvalue);
		HttpPost("关注中...", true, DataState.class,
				NetMethodName.MEMBER_SETCOMPANYPLUS, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, DataState data) {
						// After an unfollow the checkbox is cleared and disabled; after a follow
						// it is checked and enabled, so push starts on.
						if (isFollowed) {
							isFollowed = false;
							iv_guanzhu
									.setImageResource(R.drawable.ic_shop_info_unguanzhu);
							// On failure nothing changes, so isFollowed and the icon keep showing
							// the previous state.
							cb_guanzhu.setEnabled(false);
							cb_guanzhu.setChecked(false);
						} else {
							isFollowed = true;
							iv_guanzhu
									.setImageResource(R.drawable.ic_shop_info_guanzhu);
							cb_guanzhu.setChecked(true);
							cb_guanzhu.setEnabled(true);
						}
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String response, Throwable e) {
					}
				});
	}

	/**
	 * 设置商户消息推送
	 */
	private void SetShopPush(final String value) {
		// value is the checkbox state after the click, "1" for checked and "0" for unchecked.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("shopid", shopid);
		dataParams.put("pushvalue", value);
		HttpPost("设置中...", true, DataState.class,
				NetMethodName.MEMBER_SETCOMPANYPUSH, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					// Success needs no work because the checkbox already shows the new state.
					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, DataState data) {
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String response, Throwable e) {
						// Failure puts the checkbox back to the state it had before the click.
						if ("1".equals(value)) {
							cb_guanzhu.setChecked(false);
						} else {
							cb_guanzhu.setChecked(true);
						}

					}
				});
	}

	/**
	 * Asks the server whether the member follows this shop and whether push is accepted; it sends
	 * the member id from the global member object.
	 */
	private void getIsGuanZhued() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("MemberID", Define.member.getMemberid());
		urlParams.put("ShopID", shopid);
		HttpGet("获取信息中...", true, DataState.class,
				NetMethodName.MEMBER_HASPLUSCOMPANY, urlParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, DataState data) {
						// Only "0" and "1" are handled; any other hasplus value leaves the icon,
						// checkbox and isFollowed unchanged.
						if ("0".equals(data.getHasplus())) {
							isFollowed = false;
							iv_guanzhu
									.setImageResource(R.drawable.ic_shop_info_unguanzhu);
							cb_guanzhu.setEnabled(false);
						} else if ("1".equals(data.getHasplus())) {
							isFollowed = true;
							iv_guanzhu
									.setImageResource(R.drawable.ic_shop_info_guanzhu);
							cb_guanzhu.setEnabled(true);
							// The push flag is applied only to a followed shop; an unfollowed shop
							// keeps the checkbox disabled and its checked state untouched.
							if ("1".equals(data.getAcceptPush())) {
								cb_guanzhu.setChecked(true);
							} else {
								cb_guanzhu.setChecked(false);
							}
						}

					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String response, Throwable e) {
					}
				});
	}

	private void getShopInfoFromNet() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopID", shopid);
		HttpGet("获取商户信息中...", true, MainShopList.class,
				NetMethodName.MEMBER_GETONECOMPNAYPUBINFO, urlParams,
				new MyTextHttpResponseHandler<MainShopList>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, MainShopList data) {
						// The reply is stamped with the shop id, current member id and their
						// concatenated uid so createOrUpdate stores it under the key
						// getShopInfoFromDB looks up.
						curItem = data;
						String memberid = Define.getCurMemberId(ShopActivity.this);
						curItem.setShopid(shopid);
						curItem.setMemberid(memberid);
						curItem.setUid(memberid + shopid);
						try {
							Dao<MainShopList, String> dao = DataHelper.getHelper(
									ShopActivity.this).getMainShopListDao();
							// createOrUpdate inserts the row the first time and replaces it on
							// later loads, keeping one cached row per member and shop.
							dao.createOrUpdate(curItem);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						RushShopInfo();
					}

					// On failure curItem keeps any cached record, and the map and fan clicks try
					// this request again while it is still null.
					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String response, Throwable e) {
					}
				});
	}

	/**
	 * Copies every field of curItem into the header, counters, address row and dial button; it is
	 * called after both the cache read and the network reply, so it must handle being run twice.
	 */
	private void RushShopInfo() {
		if (curItem != null) {
			tv_name.setText(curItem.getShopname());
			ImageLoader.getInstance().displayImage("http://images.example:50580/" + curItem.getBiglogo(), iv_head,
					optionsHead);
			// The follower count shown here is built from the women and men counts.
			tv_guanzhu_count.setText(String.format("%s人关注", curItem.getWomennum()
					+ curItem.getMennum()));
			ms_map.setName(String.format("%s %s %s", curItem.getCityname(),
					curItem.getZonename(), curItem.getAreaname()));
			LatLng shopLocation = new LatLng(Double.parseDouble(curItem.getLatitude()),
					Double.parseDouble(curItem.getLongitude()));
			LatLng myLocation = new LatLng(Define.latitude, Define.longitude);
			// A saved location of exactly 0,0 is treated as unknown, so the distance label is left
			// empty instead of measuring to that point.
			if (Define.latitude == 0 && Define.longitude == 0) {
				ms_map.setRightName("");
			} else {
				// DistanceUtil measures between the two points and Utils.DistanceUnit formats the
				// result for the label.
				double distance = DistanceUtil.getDistance(shopLocation, myLocation);
				ms_map.setRightName(Utils.DistanceUnit(distance));
			}
			tv_hangye.setText(curItem.getTradename());
			tv_girl.setText(String.valueOf(curItem.getWomennum()));
			tv_boy.setText(String.valueOf(curItem.getMennum()));
			telephone = curItem.getTelephone();
			if (TextUtils.isEmpty(telephone)) {
				// INVISIBLE rather than GONE keeps the space of the icon, so the layout does not
				// shift when a telephone number appears.
				iv_call.setVisibility(View.INVISIBLE);
			} else {
				iv_call.setVisibility(View.VISIBLE);
			}
			tv_liudong.setText(String.format("流动碎片数量%s份",
					curItem.getInprocesspiecenum()));
			tv_chenggong.setText(String.format("成功合成%s份",
					curItem.getAllcouponnum()));
			tv_xiaofei.setText(String.format("成功消费%s份",
					curItem.getCheckedcouponnum()));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.iv_guanzhu:
			ClickGuanZhu();
			break;
		case R.id.iv_call:
			// The dial action opens the dialer with the number filled in; the call is not placed.
			Intent intentcall = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + telephone));
			startActivity(intentcall);
			break;
		case R.id.cb_guanzhu:
			// The checkbox has already toggled when the click arrives, so its new state is what is
			// sent.
			SetShopPush(cb_guanzhu.isChecked() ? "1" : "0");
			break;
		case R.id.ms_map:
			// Without shop data there are no coordinates to pass, so the user is told and the
			// fetch is retried.
			if (curItem == null) {
				Utils.toast(this, "未能获取到商户信息");
				getShopInfoFromNet();
				return;
			}
			Intent intentmap = new Intent(this, ShopMapActivity.class);
			intentmap.putExtra("index", "shop");
			intentmap.putExtra("Map_Latitude", curItem.getLatitude());
			intentmap.putExtra("Map_Longitude", curItem.getLongitude());
			startActivity(intentmap);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
			break;
		case R.id.rl_pingyou:
			// The fan screen reads its whole display from this record, so it is not opened without
			// one.
			if (curItem == null) {
				Utils.toast(this, "未能获取到商户信息");
				getShopInfoFromNet();
				return;
			}
			Intent intentPy = new Intent(this, ShopFansActivity.class);
			// Passed as a Serializable extra; ShopFansActivity reads it back under the same key.
			intentPy.putExtra(ShopFansActivity.SHOP_INFO, curItem);
			startActivity(intentPy);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
			break;
		default:
			break;
		}
	}

	/**
	 * A follow needs a logged-in member, so a guest is sent to the login screen; the follow state
	 * is not requested again here on return.
	 */
	private void ClickGuanZhu() {
		if (!Define.isLogined) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
		} else {
			SetFollow();
		}
	}

	@Override
	protected void thisFinish() {
		// finish comes first, then the finish animation replaces the default exit transition.
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 opens the red-packet screen with index 0 and row 1 with index 2; the rows come
		// from the fixed order in IniData.
		if (position == 0) {
			Intent intent = new Intent(this, BigRoomHongBaoActivity.class);
			intent.putExtra("index", 0);
			intent.putExtra("shopid", shopid);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
		} else if (position == 1) {
			Intent intent = new Intent(this, BigRoomHongBaoActivity.class);
			intent.putExtra("index", 2);
			intent.putExtra("shopid", shopid);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
		}
	}

}
