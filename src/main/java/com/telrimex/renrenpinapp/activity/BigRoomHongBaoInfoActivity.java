/*
 * Shows the detail screen for one promotion. The promotion and a tab index arrive in the launching
 * intent; they fill the banner, the red-envelope view and the description. Depending on the index,
 * a countdown runs to the end or start time. The shop panel is drawn first from the local ORMLite
 * cache, then redrawn from a network fetch that writes the record back to the cache. While
 * resumed, a background thread posts a tick about once a second to the main-thread handler, which
 * redraws the countdown. The grab row sends a grab request and opens the result screen; the shop
 * panel opens the shop screen.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.fragment.BigRoomHongBaoListFragment;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.BigRoomHuoDongList;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.MainShopList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.HongBaoInfoView;
import com.telrimex.renrenpinapp.view.ShopView;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.sql.SQLException;
import java.util.HashMap;

import org.apache.http.Header;

public class BigRoomHongBaoInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys: HUODONG_INFO carries a serializable BigRoomHuoDongList, and HUODONG_INDEX
	 * selects which time the countdown uses.
	 */
	public static final String HUODONG_INFO = "info";
	public static final String HUODONG_INDEX = "index";

	private TitleView view_Title;

	private LinearLayout ll_qiang;
	private ShopView sv_shop;
	private HongBaoInfoView hv_hongbao;
	private ImageView iv_top;
	private TextView tv_qiang;
	private TextView tv_shuoming;

	/**
	 * The promotion on display, taken from the launching intent; IniData and the click handlers
	 * read it directly, so the intent must supply it.
	 */
	private BigRoomHuoDongList cur;

	/**
	 * Written on the main thread and read by the ticker thread, hence volatile; it is true only
	 * between onResume and onPause or onDestroy.
	 */
	private volatile boolean run = false;
	private Thread thread;
	/**
	 * 0 counts down to the end time, 1 counts down to the begin time and hides the grab row, and 2
	 * shows the remark with no countdown; a missing extra gives 0.
	 */
	private int index = 0;
	/**
	 * Unix time in seconds, as text; it stays empty for index 2, so every tick returns early in
	 * RushTime.
	 */
	private String time = "";

	/**
	 * Created in IniData with no explicit looper, so it posts to the thread that created it, and
	 * RushTime touches views only there.
	 */
	private Handler handler;

	@Override
	protected Object getContentViewId() {

		Intent intent = getIntent();
		if (intent != null) {

			cur = (BigRoomHuoDongList) intent.getSerializableExtra(HUODONG_INFO);
			index = intent.getIntExtra(HUODONG_INDEX, 0);

		}

		return R.layout.activity_bigroom_hongbao_info;
	}

	@Override
	protected void IniView() {

		view_Title = (TitleView) findViewById(R.id.viewTitle);
		view_Title.setTitle(R.string.bigroom_hongbao_info);

		ll_qiang = (LinearLayout) findViewById(R.id.ll_qiang);
		sv_shop = (ShopView) findViewById(R.id.sv_shop);
		hv_hongbao = (HongBaoInfoView) findViewById(R.id.hv_hongbao);
		iv_top = (ImageView) findViewById(R.id.iv_top);

		tv_qiang = (TextView) findViewById(R.id.tv_qiang);
		tv_shuoming = (TextView) findViewById(R.id.tv_shuoming);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The banner height is the screen width divided by 1.8; for example, 1080 px wide gives a
		// 600 px tall banner.
		lp.height = (int) (Define.widthPixels / 1.8);
		iv_top.setLayoutParams(lp);

	}

	@Override
	protected void IniLister() {

		ll_qiang.setOnClickListener(this);
		sv_shop.setOnClickListener(this);

		view_Title.setListner(new onTitleListner() {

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

		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		String Promotionpicture = cur.getPromotionpicture();
		// The picture value is a relative path appended to a fixed host; when it is empty, no load
		// is started.
		if (!TextUtils.isEmpty(Promotionpicture)) {
			ImageLoader.getInstance().displayImage(
					"http://photos.example:50580/" + Promotionpicture, iv_top,
					options);
		}

		hv_hongbao.setHead(cur.getObjectlogo());
		hv_hongbao.setCaiName(cur.getObjectname());
		hv_hongbao.setContentMoney(String.format("￥%s ", cur.getOriginalprice()));
		if (index == 0) {
			time = cur.getEndtime();
			RushTime(time);
		} else if (index == 1) {
			time = cur.getBegintime();
			RushTime(time);
			ll_qiang.setVisibility(View.GONE);
		} else if (index == 2) {
			hv_hongbao.setContentSay(cur.getRemark());
		}

		// The cached shop appears at once, and the network reply later redraws the same panel with
		// fresh data.
		getShopInfoFromDB();
		tv_shuoming.setText(cur.getPromotioncontent());

		handler = new Handler();
		getShopInfoFromNet();

	}

	private void getShopInfoFromDB() {
		MainShopList curItem = null;
		// The cache key is the member id and the shop id joined as text, for example "12" + "34" =
		// "1234"; toOnSuccess writes rows under this same key.
		String uid = Define.getCurMemberId(this) + cur.getShopid();
		try {
			Dao<MainShopList, String> dao = DataHelper.getHelper(this)
					.getMainShopListDao();
			// queryForId gives null when no row is cached, and on SQLException curItem stays null;
			// RushShopInfo ignores null.
			curItem = dao.queryForId(uid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		RushShopInfo(curItem);
	}

	private void getShopInfoFromNet() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopID", cur.getShopid());

		HttpGet("获取商户信息中...", true, 
				MainShopList.class,
				NetMethodName.MEMBER_GETONECOMPNAYPUBINFO,
				urlParams,
				new MyTextHttpResponseHandler<MainShopList>(
						this) {

					@Override
					protected void toOnSuccess(int statusCode,
							Header[] headers, String response,
							MainShopList data) {

						// Shop id, member id and uid are stamped onto the reply so the saved row
						// can be found by getShopInfoFromDB next time.
						String memberid = Define.getCurMemberId(BigRoomHongBaoInfoActivity.this);
						String shopid = cur.getShopid();
						data.setShopid(shopid);
						data.setMemberid(memberid);
						data.setUid(memberid + shopid);

						try {
							Dao<MainShopList, String> dao = DataHelper
									.getHelper(BigRoomHongBaoInfoActivity.this)
									.getMainShopListDao();
							// createOrUpdate replaces any row with the same uid; a failure is only
							// logged, and the panel is still redrawn.
							dao.createOrUpdate(data);
						} catch (SQLException e) {
							e.printStackTrace();
						}

						RushShopInfo(data);

					}

					// On failure the panel keeps whatever the cache supplied.
					@Override
					protected void toOnFailure(int statusCode,
							Header[] headers, String response, Throwable e) {

					}
				});

	}

	private void RushShopInfo(MainShopList shop) {
		if (shop != null) {
			sv_shop.setName(shop.getShopname());

			LatLng shopLatLng = new LatLng(Double.parseDouble(shop.getLatitude()),
					Double.parseDouble(shop.getLongitude()));
			LatLng userLatLng = new LatLng(Define.latitude, Define.longitude);

			// A user position of exactly (0, 0) is treated as "no fix", so the distance is left
			// blank.
			if (Define.latitude == 0 && Define.longitude == 0) {
				sv_shop.setDistance("");
			} else {

				// DistanceUtil returns metres between the two points; Utils.DistanceUnit turns
				// that into display text.
				double distance = DistanceUtil.getDistance(shopLatLng, userLatLng);
				sv_shop.setDistance(Utils.DistanceUnit(distance));// 距离
			}

			sv_shop.setHangye(shop.getTradename());
			sv_shop.setGirlNumber(String.valueOf(shop.getWomennum()));
			sv_shop.setBoyNumber(String.valueOf(shop.getMennum()));
			sv_shop.setAddress(String.format("%s %s %s", shop.getCityname(),
					shop.getZonename(), shop.getAreaname()));
			sv_shop.setHead(shop.getBiglogo());
		}
	}

	@Override
	protected void onResume() {
		run = true;
		// A new thread starts on each resume. It stops when run turns false or a newer thread
		// replaces it, which it checks about once a second, so a stopped thread may post one
		// more tick.
		thread = new Thread(new Runnable() {

			@Override
			public void run() {

				while (run && thread == Thread.currentThread()) {

					// The tick is posted rather than applied here because views may only be
					// changed on the main thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							RushTime(time);
						}
					});

					try {
						// An interrupt is only logged, and the loop keeps going while run holds
						// and this thread is still the current one.
						Thread.sleep(999);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
		});
		thread.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		run = false;
		// The loop ends through the run flag, or when onResume has started another thread.
		thread = null;
		super.onPause();
	}

	private void RushTime(String time) {
		// no countdown when no time was set (e.g. finished activities)
		if (TextUtils.isEmpty(time)) {
			return;
		}
		// Seconds, to match the unit of time.
		long now = System.currentTimeMillis() / 1000;

		long outputTime = 0;
		// A time already past gives 0, so the display rests at "00:00".
		if (Long.valueOf(time) > now) {
			outputTime = Long.valueOf(time) - now;
		}

		// Worked example: 90061 s gives day 1, hour 25 - 24 = 1, minute 1501 - 1440 - 60 = 1, and
		// second 90061 - 86400 - 3600 - 60 = 1, shown as "1天01:01:01".
		long day = outputTime / 86400;
		long hour = outputTime / 3600 - 24 * day;
		long minute = outputTime / 60 - 24 * day * 60 - 60 * hour;
		long second = outputTime - 24 * day * 60 * 60 - 60 * hour * 60 - 60
				* minute;

		String result;
		// From exactly 3600 s the hours are shown, so one hour reads "01:00:00".
		if (outputTime < 3600) {
			// For example, 125 s gives minute 2 and second 5, shown as "02:05".
			result = String.format("%02d:%02d", minute, second);
		} else if (outputTime < 86400) {
			result = String.format("%02d:%02d:%02d", hour, minute, second);
		} else {
			result = String.format("%d天%02d:%02d:%02d", day, hour,
					minute, second);
		}
		// The countdown fills the same text slot that index 2 uses for the remark.
		hv_hongbao.setContentSay(result);
	}

	@Override
	public void onDestroy() {
		run = false;
		thread = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_qiang:

			Qiang();

			break;

		case R.id.sv_shop:

			Intent intent = new Intent(this, ShopActivity.class);
			intent.putExtra("shopid", cur.getShopid());
			startActivity(intent);

			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
			break;

		default:
			break;
		}
	}

	private void Qiang() {

		// When hasgrab is already 1, only a toast is shown and no request is sent.
		if (cur.getHasgrab() == 1) {
			Utils.toast(this, "您已经抢过了");
		} else {
			HashMap<String, String> urlParams = new HashMap<String, String>();
			HashMap<String, String> dataParams = new HashMap<String, String>();

			// The grab request body names the promotion, its shop and its object.
			dataParams.put("mainid", cur.getMainid());
			dataParams.put("shopid", cur.getShopid());
			dataParams.put("objectid", cur.getObjectid());

			HttpPost("抢中...", true, DataState.class,
					NetMethodName.MEMBER_GRABPIECE, urlParams, dataParams,
					new MyTextHttpResponseHandler<DataState>(this) {

						@Override
						protected void toOnSuccess(int statusCode,
								Header[] headers, String response,
								DataState data) {

							int hasgrab = data.getHasgrab();

							// The server's value is stored into cur, so a later tap takes the
							// toast branch when the server returned 1.
							cur.setHasgrab(hasgrab);

							// The static listener is set elsewhere; when present, it is told a
							// grab completed so the list can update.
							if (BigRoomHongBaoListFragment.qiangListner != null) {
								BigRoomHongBaoListFragment.qiangListner
										.doComplete(0);
							}

							tv_qiang.setText("您已经抢过了");

							Intent intent = new Intent(
									BigRoomHongBaoInfoActivity.this,
									QiangActivity.class);
							// The result screen gets the returned grab state and the updated
							// promotion.
							intent.putExtra("qiang_state", hasgrab);
							intent.putExtra("info", cur);
							startActivity(intent);

							overridePendingTransition(
									R.anim.activity_start_enter_animation,
									R.anim.activity_start_exit_animation);

						}

						@Override
						protected void toOnFailure(int statusCode,
								Header[] headers, String response, Throwable e) {
						}
					});

		}
	}

	@Override
	protected void thisFinish() {
		// The finish animations are the reverse of the start ones used when opening other screens.
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

}
