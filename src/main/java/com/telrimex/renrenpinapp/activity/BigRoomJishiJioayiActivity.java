/*
 * Shows one trade passed in through the intent, with its message thread, its shop card, a collect
 * toggle and an action bar chosen by the mode in index: give, buy, or pay within a ten-minute
 * countdown. Messages show first from the local ORMLite cache, then reload page by page from the
 * server. A full refresh replaces this trade's cached rows, while loading more appends to them.
 * Shop details also come from the cache first, then from the network, and are written back under
 * the same key. Actions that change server state set isUpdated or RESULT_OK, so the caller learns
 * of the change when thisFinish closes the screen.
 */
package com.telrimex.renrenpinapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.BigRoomJishiLiuyanListAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.dialog.InputDialog;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.JiShiList;
import com.telrimex.renrenpinapp.model.LiuYanModel;
import com.telrimex.renrenpinapp.model.MainShopList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.BigRoomQiuView;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.telrimex.renrenpinapp.view.ShopView;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;

public class BigRoomJishiJioayiActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener,
		InputDialog.OnInputReturnListener {
	/**
	 * Intent extra key for the payment creation time, read with getStringExtra and used by
	 * RushTime as epoch seconds, so callers must put it as a String.
	 */
	public static final String PAY_CREAT_TIME = "paycreattime";
	private TitleView view_Title;
	private ListView lv_show;
	private AppCompatTextView tv_liuyan;
	private AppCompatTextView tv_cancel;
	private AppCompatTextView tv_pay;
	private AppCompatTextView tv_todo;
	private ImageView iv_shoucang;
	private BigRoomQiuView bqv_view;
	private MySwipeRefreshLayout msrl_show;
	private LinearLayout ll_liuyan;
	private LinearLayout ll_shoucang;
	private LinearLayout ll_share;
	private LinearLayout ll_bigroom;
	private LinearLayout ll_pay;
	private ShopView sv_shop;
	/**
	 * 留言类
	 */
	private ArrayList<LiuYanModel> list;
	private BigRoomJishiLiuyanListAdapter adapter;
	private InputDialog liuYanDialog;
	/**
	 * 当前选中的交易(从上一层传入)
	 */
	private JiShiList cur;

	/**
	 * Mode taken from the "index" extra and compared with the BigRoomQiuView TYPE_ constants; it
	 * is also sent to the server as transmode, as index + 1.
	 */
	private int index = 0;
	/**
	 * 0 means refresh and 1 means load more. It is set just before each request, and the shared
	 * response handler reads whatever value is current when the answer arrives, to pick replace or
	 * append and which spinner to stop.
	 */
	private int style = 0;

	/**
	 * Page size, sent as a string query parameter.
	 */
	private String QueryPageSize = "10";// 个数
	/**
	 * One-based page number. onLoad raises it before requesting; an empty or failed load page
	 * steps it back, never below 1.
	 */
	private int PageIndex = 1;// 页码

	/**
	 * Set after a message, reply or collect toggle succeeds; thisFinish turns it into RESULT_OK.
	 */
	private boolean isUpdated = false;

	/**
	 * Quantity sent with every buy request; nothing in this class changes it from "1".
	 */
	private String buynum = "1";

	/**
	 * Volatile so the countdown worker thread sees onPause or onDestroy clear it.
	 */
	private volatile boolean run = false;
	/**
	 * The current countdown worker. A loop keeps running only while it is still this field's
	 * thread.
	 */
	private Thread thread;
	private Handler handlerRush;
	/**
	 * Default "0" is replaced in getContentViewId by the PAY_CREAT_TIME extra.
	 */
	private String payCreatTime = "0";
	/**
	 * Written by RushTime each tick and read when tv_pay is tapped.
	 */
	private boolean isPayTimeOut = false;

	@Override
	protected Object getContentViewId() {
		// index, payCreatTime and cur come from the launching intent. IniView and IniData read
		// them, and IniData reads cur's fields directly, so the launcher must supply "info".
		Intent intent = getIntent();
		if (intent != null) {
			index = intent.getIntExtra("index", 0);
			payCreatTime = intent.getStringExtra(PAY_CREAT_TIME);
			cur = (JiShiList) intent.getSerializableExtra("info");
		}
		return R.layout.activity_bigroom_jishi_jiaoyi;
	}

	@Override
	protected void IniView() {
		view_Title = (TitleView) findViewById(R.id.viewTitle);
		view_Title.setTitle(R.string.bigroom_jishi_jiaoyi);
		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
		msrl_show.setFooterView(this, lv_show);

		MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_friend);
		mev_empty.setShowText(R.string.empty_text_liuyan);
		lv_show.setEmptyView(mev_empty);

		tv_liuyan = (AppCompatTextView) findViewById(R.id.tv_liuyan);
		tv_cancel = (AppCompatTextView) findViewById(R.id.tv_cancel);
		tv_pay = (AppCompatTextView) findViewById(R.id.tv_pay);
		tv_todo = (AppCompatTextView) findViewById(R.id.tv_todo);
		iv_shoucang = (ImageView) findViewById(R.id.iv_shoucang);
		bqv_view = (BigRoomQiuView) findViewById(R.id.bqv_view);
		ll_liuyan = (LinearLayout) findViewById(R.id.ll_liuyan);
		ll_shoucang = (LinearLayout) findViewById(R.id.ll_shoucang);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		ll_bigroom = (LinearLayout) findViewById(R.id.ll_bigroom);
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		sv_shop = (ShopView) findViewById(R.id.sv_shop);

		// QIUPIN and CHURANG show the action button with their own text and hide the pay bar.
		// FUKUAN hides the action bar and leaves pay and cancel. Any other index leaves both bars
		// visible.
		bqv_view.setType(index);
		if (index == BigRoomQiuView.TYPE_QIUPIN) {
			tv_todo.setText("同意赠送");
			ll_pay.setVisibility(View.GONE);
		} else if (index == BigRoomQiuView.TYPE_CHURANG) {
			tv_todo.setText("我要买");
			ll_pay.setVisibility(View.GONE);
		} else if (index == BigRoomQiuView.TYPE_FUKUAN) {
			ll_bigroom.setVisibility(View.GONE);
		}
	}

	@Override
	protected void IniLister() {
		sv_shop.setOnClickListener(this);
		msrl_show.setOnRefreshListener(this);
		msrl_show.setOnLoadListener(this);
		ll_liuyan.setOnClickListener(this);
		tv_todo.setOnClickListener(this);
		ll_shoucang.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		// The left title button closes through thisFinish, so an isUpdated change still reaches
		// the caller. The right button does nothing.
		view_Title.setListner(new onTitleListner() {

			@Override
			public void RightClick() {
			}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});
		// Head taps on the trade view come into this activity's onClick along with the other
		// buttons.
		bqv_view.setOnHeadClickListener(this);
		lv_show.setOnItemClickListener(this);
	}

	@Override
	protected void IniData() {
		// Created on the main thread, so the countdown worker's posts run RushTime on the UI
		// thread.
		handlerRush = new Handler();
		list = new ArrayList<>();
		// Cached messages fill the list before the adapter is attached, so something shows before
		// the network refresh replaces it.
		getLiuYanFromDb();
		adapter = new BigRoomJishiLiuyanListAdapter(this, list);
		lv_show.setAdapter(adapter);

		bqv_view.setHead(cur.getBiglogo());
		bqv_view.setName(cur.getNickname(), cur.getDisplayname());
		bqv_view.setSex(cur.getSex());
		bqv_view.setAge(cur.getBirthday());
		bqv_view.setCaiName(cur.getObjectname());
		bqv_view.setCaiHead(cur.getObjectlogo());
		bqv_view.setJiuDian(cur.getShopname());
		bqv_view.setRemark(cur.getRemark());
		bqv_view.setTime(cur.getCreatetime());
		bqv_view.setMoney(cur.getRemisemoney());
		tv_liuyan.setText(String.valueOf(cur.getMessagenum()));

		// 0 means not collected and 1 means collected. Any other value keeps the layout's default
		// image.
		int Hascollect = cur.getHascollect();
		if (Hascollect == 0)
			iv_shoucang.setImageResource(R.drawable.ic_jiaoyi_shoucang_unselected);
		else if (Hascollect == 1)
			iv_shoucang.setImageResource(R.drawable.ic_shoucang_selected);

		// The cached card draws at once. A network success later overwrites both the cache and the
		// card.
		getShopInfoFromDB();
		getShopInfoFromNet();

		// Posted to the layout's queue, so the spinner and the first page request start once the
		// view is attached.
		msrl_show.post(new Runnable() {

			@Override
			public void run() {
				msrl_show.setRefreshing(true);
				onRefresh();
			}
		});
	}

	/**
	 * Selects cached rows whose transmainid equals this trade's mainid. On SQLException the list
	 * is left unchanged.
	 */
	private void getLiuYanFromDb() {
		ArrayList<LiuYanModel> values = null;
		try {
			Dao<LiuYanModel, String> dao = DataHelper.getHelper(this).getLiuyanListDao();
			values = (ArrayList<LiuYanModel>) dao.queryBuilder().where().eq("transmainid", cur.getMainid()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (values != null)
			list.addAll(values);
	}

	/**
	 * The cache key is the current member id followed by the shop id; for example member "m1" and
	 * shop "s9" give "m1s9". getShopInfoFromNet writes with the same key. A miss gives null, and
	 * RushShopInfo then draws nothing.
	 */
	private void getShopInfoFromDB() {
		MainShopList curItem = null;
		String uid = Define.getCurMemberId(this) + cur.getShopid();
		try {
			Dao<MainShopList, String> dao = DataHelper.getHelper(this).getMainShopListDao();
			curItem = dao.queryForId(uid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		RushShopInfo(curItem);
	}

	/**
	 * Acts only when no refresh is running. It shows the spinner and reloads page 1 after one
	 * second, so a second call during a refresh adds no extra request.
	 */
	private void RushList() {
		if (!msrl_show.isRefreshing()) {
			msrl_show.setRefreshing(true);
			msrl_show.postDelayed(new Runnable() {

				@Override
				public void run() {
					onRefresh();
				}
			}, 1000);
		}
	}

	/**
	 * On success it stamps the current member and this shop onto the response and stores it under
	 * the uid key that getShopInfoFromDB reads, so the next visit can draw from the cache. On
	 * failure nothing happens and the cached card stays.
	 */
	private void getShopInfoFromNet() {
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("ShopID", cur.getShopid());
		this.HttpGet("获取商户信息中...", true, MainShopList.class, NetMethodName.MEMBER_GETONECOMPNAYPUBINFO, urlParams,
				new MyTextHttpResponseHandler<MainShopList>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response, MainShopList data) {
						String memberid = Define.getCurMemberId(BigRoomJishiJioayiActivity.this);
						String shopid = cur.getShopid();
						data.setShopid(shopid);
						data.setMemberid(memberid);
						data.setUid(memberid + shopid);
						try {
							Dao<MainShopList, String> dao = DataHelper.getHelper(BigRoomJishiJioayiActivity.this)
									.getMainShopListDao();
							dao.createOrUpdate(data);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						RushShopInfo(data);
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
					}
				});
	}

	private void RushShopInfo(MainShopList shop) {
		if (shop != null) {
			sv_shop.setName(shop.getShopname());

			// Shop coordinates are stored as strings and parsed here.
			LatLng shopLocation = new LatLng(Double.parseDouble(shop.getLatitude()), Double.parseDouble(shop.getLongitude()));
			LatLng myLocation = new LatLng(Define.latitude, Define.longitude);

			// A device position of exactly 0,0 is treated as no fix and leaves the distance blank.
			// Otherwise the DistanceUtil result goes through Utils.DistanceUnit for display.
			if (Define.latitude == 0 && Define.longitude == 0) {
				sv_shop.setDistance("");
			} else {
				double distance = DistanceUtil.getDistance(shopLocation, myLocation);
				sv_shop.setDistance(Utils.DistanceUnit(distance));
			}
			sv_shop.setHangye(shop.getTradename());
			sv_shop.setGirlNumber(String.valueOf(shop.getWomennum()));
			sv_shop.setBoyNumber(String.valueOf(shop.getMennum()));
			// Joins city, zone and area names with single spaces.
			sv_shop.setAddress(String.format("%s %s %s", shop.getCityname(), shop.getZonename(), shop.getAreaname()));
			sv_shop.setHead(shop.getBiglogo());
		}
	}

	private void DoLiuYan(String value) {
		HashMap<String, String> urlParams = new HashMap<>();

		HashMap<String, String> dataParams = new HashMap<>();
		dataParams.put("mainid", cur.getMainid());
		dataParams.put("messagecontent", value);
		// transmode is the mode plus one; an index of 0 is sent as "1".
		dataParams.put("transmode", String.valueOf(index + 1));

		this.HttpPost("留言中...", true, DataState.class, NetMethodName.MEMBER_SENDMESSAGE, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
						// The input dialog closes only on success; on failure it stays open with
						// its text.
						if (liuYanDialog != null && liuYanDialog.isShowing())
							liuYanDialog.dismiss();
						// The list reloads from page 1 one second later, while the message count
						// is raised locally instead of refetched.
						RushList();
						isUpdated = true;
						Utils.toast(BigRoomJishiJioayiActivity.this, "留言成功");
						int messagenum = cur.getMessagenum();
						messagenum++;
						cur.setMessagenum(messagenum);
						tv_liuyan.setText(String.valueOf(messagenum));
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
					}
				});
	}

	private void DoReply(final LiuYanModel item, String value) {
		HashMap<String, String> urlParams = new HashMap<>();

		HashMap<String, String> dataParams = new HashMap<>();
		// A reply targets one message by its listid, and on success it raises the same message
		// counter as a new message.
		dataParams.put("listid", item.getListid());
		dataParams.put("replycontent", value);
		this.HttpPost("回复中...", true, DataState.class, NetMethodName.MEMBER_REPLYMESSAGE, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
						RushList();
						isUpdated = true;
						Utils.toast(BigRoomJishiJioayiActivity.this, "回复成功");
						int messagenum = cur.getMessagenum();
						messagenum++;
						cur.setMessagenum(messagenum);
						tv_liuyan.setText(String.valueOf(messagenum));
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
					}
				});
	}

	@Override
	public void onResume() {
		// Only the payment mode has a countdown. A fresh worker thread is started on every resume
		// and posts RushTime to the main thread about once a second. onPause and onDestroy clear
		// run, and a newer thread replaces it, so the loop ends after its current sleep.
		if (index == BigRoomQiuView.TYPE_FUKUAN) {
			run = true;
			thread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (run && thread == Thread.currentThread()) {
						handlerRush.post(new Runnable() {

							@Override
							public void run() {
								RushTime();
							}
						});
						try {
							Thread.sleep(999);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thread.start();
		}
		super.onResume();
	}

	private void RushTime() {
		// Remaining seconds = 600 − (now − creation time), a ten-minute window. For example,
		// created at 1000 s and now 1125 s gives 125 elapsed and 475 left, shown as "07:55".
		// Exactly 0 still shows "00:00"; below 0 marks a timeout.
		long outputTime = System.currentTimeMillis() / 1000 - Long.valueOf(payCreatTime);
		outputTime = 600 - outputTime;
		if (outputTime >= 0) {
			Calendar calendar = Calendar.getInstance();
			// The remaining seconds are formatted as an instant after the epoch. Since they never
			// exceed 600, mm:ss never needs an hour field.
			calendar.setTimeInMillis(outputTime * 1000);
			SimpleDateFormat format = new SimpleDateFormat("mm:ss");
			// the remaining span, not a clock time of the device's zone
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String result = format.format(calendar.getTime());
			isPayTimeOut = false;
			tv_pay.setText(String.format("我要付款%s", result));
		} else {
			isPayTimeOut = true;
			tv_pay.setText("付款超时");
		}
	}

	@Override
	public void onPause() {
		if (index == BigRoomQiuView.TYPE_FUKUAN) {
			run = false;
			thread = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (index == BigRoomQiuView.TYPE_FUKUAN) {
			run = false;
			thread = null;
		}
		super.onDestroy();
	}

	/**
	 * Asks the server to give one piece of this trade's object to the trade's member at its shop.
	 * Success returns RESULT_OK and closes.
	 */
	private void DoZengSong() {
		HashMap<String, String> urlParams = new HashMap<>();
		HashMap<String, String> dataParams = new HashMap<>();
		dataParams.put("intendmemberid", cur.getMemberid());
		dataParams.put("intendmainid", cur.getMainid());
		dataParams.put("objectid", cur.getObjectid());
		dataParams.put("shopid", cur.getShopid());
		dataParams.put("givenum", "1");
		this.HttpPost("赠送中...", true, DataState.class, NetMethodName.MEMBER_GIVEPIECE, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
						setResult(RESULT_OK);
						thisFinish();
						Utils.toast(BigRoomJishiJioayiActivity.this, "赠送成功");
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
					}
				});
	}

	/**
	 * On a non-null response it closes this screen and opens PayActivity with the trade and the
	 * new order's mainid. A null response only shows an error toast. It is started without a
	 * request code, so onActivityResult's request-100 branch does not see this payment.
	 */
	private void DoBuy() {
		HashMap<String, String> urlParams = new HashMap<>();
		HashMap<String, String> dataParams = new HashMap<>();
		dataParams.put("remisemainid", cur.getMainid());
		dataParams.put("remisememberid", cur.getMemberid());
		dataParams.put("objectid", cur.getObjectid());
		dataParams.put("shopid", cur.getShopid());
		dataParams.put("remisemoney", cur.getRemisemoney());
		dataParams.put("buynum", buynum);
		this.HttpPost("生成订单中...", true, DataState.class, NetMethodName.MEMBER_BUYPIECE, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
						if (data != null) {
							thisFinish();
							Intent intent = new Intent();
							intent.setClass(BigRoomJishiJioayiActivity.this, PayActivity.class);
							intent.putExtra("info", cur);
							intent.putExtra("mainID", data.getMainid());
							startActivity(intent);
							overridePendingTransition(R.anim.activity_start_enter_animation,
									R.anim.activity_start_exit_animation);
						} else {
							Utils.toast(BigRoomJishiJioayiActivity.this, "生成订单错误,请重试");
						}
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
					}
				});
	}

	/**
	 * The parameter shadows the field; onClick passes the same object. A previous value of 0 sends
	 * "1", and anything else sends "0". The icon and stored flag change only when the previous
	 * value was 0 or 1.
	 */
	private void DoShouChang(final JiShiList cur) {
		final int pre = cur.getHascollect();
		HashMap<String, String> urlParams = new HashMap<>();
		HashMap<String, String> dataParams = new HashMap<>();
		dataParams.put("transmainid", cur.getMainid());
		dataParams.put("collectvalue", pre == 0 ? "1" : "0");
		dataParams.put("transmode", String.valueOf(index + 1));
		this.HttpPost("提交...", true, DataState.class, NetMethodName.MEMBER_COLLECTTRANS, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
						isUpdated = true;
						if (pre == 0) {
							cur.setHascollect(1);
							iv_shoucang.setImageResource(R.drawable.ic_shoucang_selected);
							Utils.toast(BigRoomJishiJioayiActivity.this, "收藏成功");
						} else if (pre == 1) {
							cur.setHascollect(0);
							iv_shoucang.setImageResource(R.drawable.ic_jiaoyi_shoucang_unselected);
							Utils.toast(BigRoomJishiJioayiActivity.this, "取消成功");
						}
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Opens the member's profile only when it is not the current user's own trade.
		case R.id.iv_head:
			String friendMemberId = cur.getMemberid();
			if (!Define.getCurMemberId(this).equals(friendMemberId)) {
				Intent intentInfo = new Intent();
				intentInfo.setClass(this, FriendActivity.class);
				intentInfo.putExtra("Friend_Memberid", friendMemberId);
				startActivity(intentInfo);
				overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			}
			break;
		case R.id.sv_shop:
			Intent intentShop = new Intent(this, ShopActivity.class);
			intentShop.putExtra("shopid", cur.getShopid());
			startActivity(intentShop);
			overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			break;
		case R.id.ll_shoucang:
			DoShouChang(cur);
			break;
		case R.id.ll_liuyan:
			// A new InputDialog is made on each tap. Its text comes back through doRetunValue to
			// DoLiuYan.
			liuYanDialog = new InputDialog(this);
			liuYanDialog.show();
			liuYanDialog.setInputHint("请输入留言内容~");
			liuYanDialog.setListner(this);
			break;
		case R.id.ll_share:
			Define.ShareApp(this);
			break;
		case R.id.tv_todo:
			// The user cannot give to or buy from their own trade. In modes other than QIUPIN and
			// CHURANG this button does nothing, even for another member.
			if (!cur.getMemberid().equals(Define.member.getMemberid())) {
				if (index == BigRoomQiuView.TYPE_QIUPIN) {
					DoZengSong();
				} else if (index == BigRoomQiuView.TYPE_CHURANG) {
					DoBuy();
				}
			} else {
				Utils.toast(this, "不能对自己进行操作");
			}
			break;
		case R.id.tv_cancel:
			DoCancel();
			break;
		case R.id.tv_pay:
			// After a timeout the screen just closes. Otherwise PayActivity opens with request
			// code 100, which onActivityResult handles.
			if (isPayTimeOut == true) {
				Utils.toast(this, "付款超时");
				thisFinish();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, PayActivity.class);
				intent.putExtra("info", cur);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful payment it calls every non-null listener in Define.mydoudouComLister
		// with TYPE_CHURANG, then returns RESULT_OK and closes.
		if (resultCode == RESULT_OK && 100 == requestCode) {
			int size = Define.mydoudouComLister.size();
			for (int i = 0; i < size; i++) {
				if (Define.mydoudouComLister.get(i) != null) {
					Define.mydoudouComLister.get(i).doComplete(BigRoomQiuView.TYPE_CHURANG);
				}
			}
			setResult(RESULT_OK);
			thisFinish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void DoCancel() {
		HashMap<String, String> urlParams = new HashMap<>();
		HashMap<String, String> dataParams = new HashMap<>();
		dataParams.put("mainid", cur.getMainid());
		this.HttpPost("撤销中...", true, DataState.class, NetMethodName.MEMBER_CANCELBILL, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
						Utils.toast(BigRoomJishiJioayiActivity.this, "取消成功");
						setResult(RESULT_OK);
						thisFinish();
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
					}
				});
	}

	@Override
	protected void thisFinish() {
		// It only ever sets RESULT_OK and never resets it, so results set earlier by give, cancel
		// or pay survive.
		if (isUpdated) {
			setResult(RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}

	/**
	 * Refresh and load more share this request; the style field decides how its result is applied.
	 */
	private void getLiuYanFromNet() {
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("TransMainID", cur.getMainid());
		urlParams.put("QueryPageSize", QueryPageSize);
		urlParams.put("PageIndex", String.valueOf(PageIndex));
		this.HttpGet(null, true, DataState.class, NetMethodName.MEMBER_GETMESSAGELIST, urlParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
						if (style == 0) {
							msrl_show.setRefreshing(false);
						} else if (style == 1) {
							msrl_show.setLoading(false);
						}

						// A dataset that fails to parse is treated like no data. The spinner has
						// already stopped, and the list and cache stay as they were.
						List<LiuYanModel> values = null;
						try {
							values = JSON.parseArray(data.getDataset(), LiuYanModel.class);
						} catch (Exception e) {
							values = null;
						}
						if (values != null) {
							int size = values.size();
							Dao<LiuYanModel, String> dao = null;
							try {
								dao = DataHelper.getHelper(BigRoomJishiJioayiActivity.this).getLiuyanListDao();
							} catch (SQLException e) {
								e.printStackTrace();
							}
							// A refresh clears the list and deletes this trade's cached rows
							// before adding page 1. A load appends, and an empty page steps
							// PageIndex back; for example, an empty page 3 sets it to 2, so the
							// next load asks for 3 again.
							if (style == 0) {
								list.clear();
								try {
									dao = DataHelper.getHelper(BigRoomJishiJioayiActivity.this).getLiuyanListDao();
									DeleteBuilder<LiuYanModel, String> deleteBuilder = dao.deleteBuilder();
									deleteBuilder.where().eq("transmainid", cur.getMainid());
									deleteBuilder.delete();
								} catch (SQLException e) {
									e.printStackTrace();
								}
								if (size > 0)
									list.addAll(values);
							} else if (style == 1) {
								if (size > 0) {
									list.addAll(values);
								} else {
									PageIndex--;
									if (PageIndex < 1)
										PageIndex = 1;
								}
							}
							// Returned rows are written to the cache on both paths, so the cache
							// holds every page loaded since the last refresh. The first failed
							// insert stops the rest.
							for (int i = 0; i < size; i++) {
								try {
									dao.create(values.get(i));
								} catch (SQLException e) {
									e.printStackTrace();
									break;
								}
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
						// Stops whichever spinner the request started, and for a load undoes
						// onLoad's page increment.
						if (style == 0) {
							msrl_show.setRefreshing(false);
						} else if (style == 1) {
							msrl_show.setLoading(false);
						}
						if (style == 1) {
							PageIndex--;
							if (PageIndex < 1)
								PageIndex = 1;
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// Back to the first page. The response then replaces the list and the cached rows.
		PageIndex = 1;
		style = 0;
		getLiuYanFromNet();
	}

	@Override
	public void onLoad() {
		// Increments first; the response handler steps back if the page turns out empty or the
		// request fails.
		PageIndex++;
		style = 1;
		getLiuYanFromNet();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens a reply dialog for the tapped message. Blank text sends nothing, and Cancel just
		// dismisses.
		final LiuYanModel item = list.get(position);
		final EditText et_input = new EditText(this);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(String.format("回复:%s", item.getNickname())).setView(et_input)
				.setPositiveButton("回复", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = et_input.getText().toString();
						if (!TextUtils.isEmpty(value)) {
							DoReply(item, value);
						}
					}
				}).setNegativeButton("取消", null).show();
		// Delayed 200 ms so the dialog is showing before the keyboard is requested for its field.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Utils.showInputMethod(BigRoomJishiJioayiActivity.this, et_input);
			}
		}, 200);

	}

	@Override
	public void doRetunValue(String value) {
		// Sends the InputDialog's text as a new message on this trade.
		DoLiuYan(value);
	}
}
