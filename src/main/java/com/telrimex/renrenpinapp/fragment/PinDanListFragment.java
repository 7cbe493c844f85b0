/*
 * Shows a paged list of the member's bills for one state flag read from the fragment bundle: "0"
 * for bills awaiting payment and "1" for finished ones. On start it fills the list from the local
 * ORMLite cache, then runs a pull-to-refresh that fetches page 1 from the server, deletes the
 * cached rows for that flag and stores the new ones; load-more appends later pages. On the pay
 * tab, item taps and adapter messages open the deal screen, a friend page, payment or a cancel
 * dialog, and a successful result removes the current bill (docur) from the list. While the pay
 * tab is resumed, a background thread posts a doComplete(0) tick to every registered listener
 * about once a second.
 */
package com.telrimex.renrenpinapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.BigRoomJishiJioayiActivity;
import com.telrimex.renrenpinapp.activity.FriendActivity;
import com.telrimex.renrenpinapp.activity.PayActivity;
import com.telrimex.renrenpinapp.adapter.PinDanPayListAdapter;
import com.telrimex.renrenpinapp.base.BaseFragment;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onDoCompleteListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.JiShiList;
import com.telrimex.renrenpinapp.model.PayList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.BigRoomQiuView;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class PinDanListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
		MySwipeRefreshLayout.OnLoadListener {
	/**
	 * Key of the state flag in the bundle; it is also reused as the extra key that tells the deal
	 * screen which mode to open in.
	 */
	public final static String TAG_INDEX = "index";
	public final static String FUKUAN_INDEX = "0"; // 付款
	public final static String END_INDEX = "1"; // 完成
	/**
	 * Only "0" and "1" pick a layout in InitShowView; the value is also parsed with
	 * Integer.valueOf for cache queries and sent as IsOver.
	 */
	private String isover = "";
	private ListView lv_show; // listview控件
	private MySwipeRefreshLayout msrl_show; // listview容器

	// データソース
	private PinDanPayListAdapter adapter;
	/**
	 * One list shared by the cache load, the adapter, both network paths and the removals; each
	 * change is followed by notifyDataSetChanged.
	 */
	private ArrayList<PayList> list;
	/**
	 * The bill last tapped or carried by a handler message; the pay, cancel and result paths all
	 * act on it.
	 */
	private PayList docur;

	@Override
	protected void InitShowView(LayoutInflater inflater, ViewGroup container) {
		// With no bundle, isover stays "", so neither layout branch runs.
		if (bundle != null) {
			isover = bundle.getString(TAG_INDEX);
		}
		if (FUKUAN_INDEX.equals(isover)) {
			mView = inflater.inflate(R.layout.fragment_my_doudou_list, container, false);
		} else if (END_INDEX.equals(isover)) {
			mView = inflater.inflate(R.layout.fragment_my_pindan_list, container, false);
			((TitleView) mView.findViewById(R.id.viewTitle))
					.setVisibility(View.GONE);
		}
	}

	@Override
	protected void IniView() {
		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
		msrl_show.setFooterView(mContext, lv_show);
		MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_pindan);
		mev_empty.setShowText(R.string.empty_text_pindan);
		lv_show.setEmptyView(mev_empty);
	}

	@Override
	protected void IniLister() {
		// listviewのイベントリスナー初期化
		msrl_show.setOnRefreshListener(this);
		msrl_show.setOnLoadListener(this);
		lv_show.setOnItemClickListener(this);
	}

	@Override
	protected void IniData() {
		// リストデータ初期化
		list = new ArrayList<PayList>();
		getDataFromDb();
		adapter = new PinDanPayListAdapter(mContext, list, isover, handler);
		lv_show.setAdapter(adapter);
		// Binds to the looper of the thread running IniData; the ticker thread in onResume posts
		// its callbacks through it.
		handlerRush = new Handler();
		// Posted to the view's queue so the spinner is shown and the first refresh starts after
		// the cached rows are already on screen.
		msrl_show.post(new Runnable() {
			@Override
			public void run() {
				msrl_show.setRefreshing(true);
				onRefresh();
			}
		});
	}

	/***
	 * 从本地数据库加载缓存的订单
	 */
	private void getDataFromDb() {
		ArrayList<PayList> lists = null;
		try {
			Dao<PayList, String> dao = DataHelper.getHelper(mContext)
					.getPayListDao();
			lists = (ArrayList<PayList>) dao.queryBuilder().where()
					.eq("isover", Integer.valueOf(isover)).query();
		} catch (SQLException e) {
			// On a query error lists stays null and the list keeps no cached rows.
			e.printStackTrace();
		}
		if (lists != null && list != null) {
			list.addAll(lists);
		}
	}

	/**
	 * Captured per request in getDataFromNet, so a reply merges as the request was made even if
	 * the mode changes meanwhile.
	 */
	private int style = 0; // 0为下拉更新 , 1 为上拉加载
	private String QueryPageSize = "10";
	/**
	 * Page numbers start at 1 and are sent as strings with a page size of 10.
	 */
	private int PageIndex = 1;

	private void RushList() {
		// Ignored while a refresh is running; otherwise the spinner shows at once and the refresh
		// starts a second later.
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

	/***
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Resetting the end flag lets load-more work again after an earlier empty page.
		PageIndex = 1;
		style = 0;
		msrl_show.setEndMore(false);
		getDataFromNet();
	}

	/***
	 * 加载
	 */
	@Override
	public void onLoad() {
		// The page is advanced before the request and stepped back if that page comes back empty
		// or the request fails.
		PageIndex++;
		style = 1;
		getDataFromNet();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (FUKUAN_INDEX.equals(isover)) {
			// 付款
			if (position >= 0 && position < list.size()) {
				docur = list.get(position);
				Intent intent = new Intent(mContext,
						BigRoomJishiJioayiActivity.class);
				JiShiList jishiList = new JiShiList();
				jishiList.setMainid(docur.getMainid());
				jishiList.setShopid(docur.getShopid());
				jishiList.setBiglogo(docur.getBiglogo());
				// The deal screen's member id is filled from remisememberid and its amount from
				// paymoney.
				jishiList.setMemberid(docur.getRemisememberid());
				jishiList.setNickname(docur.getNickname());
				jishiList.setSex(docur.getSex());
				jishiList.setBirthday(docur.getBirthday());
				jishiList.setObjectname(docur.getObjectname());
				jishiList.setObjectlogo(docur.getObjectlogo());
				jishiList.setShopname(docur.getShopname());
				jishiList.setRemark(docur.getRemark());
				jishiList.setCreatetime(docur.getCreatetime());
				jishiList.setRemisemoney(docur.getPaymoney());
				intent.putExtra("paycreattime", docur.getCreatetime());
				intent.putExtra("info", jishiList);
				intent.putExtra(TAG_INDEX,
						BigRoomQiuView.TYPE_FUKUAN);
				// Handled in onActivityResult, which removes docur on RESULT_OK.
				startActivityForResult(intent, requestCode_fukuan);
				((Activity) mContext)
						.overridePendingTransition(
								R.anim.activity_start_enter_animation,
								R.anim.activity_start_exit_animation);
			}
		} else if (END_INDEX.equals(isover)) {
			// 完成
		}
	}

	public static final int requestCode_fukuan = 100;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCode_fukuan) {
				// ArrayList.remove matches by equals; if docur is no longer in the list nothing
				// changes.
				list.remove(docur);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getDataFromNet() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("PageIndex", String.valueOf(PageIndex));
		urlParams.put("QueryPageSize", QueryPageSize);
		urlParams.put("IsOver", isover);
		// the reply is handled as the request was made, refresh or load
		final int curStyle = style;
		HttpGet(
				null,
				true,
				DataState.class,
				NetMethodName.MEMBER_GETMYBILLLIST,
				urlParams,
				new MyTextHttpResponseHandler<DataState>(mContext) {
					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String responseString, DataState data) {
						List<PayList> values = null;
						try {
							// Parse errors are swallowed; values stays null, so list and cache are
							// untouched and only the spinner is reset.
							values = JSON.parseArray(data.getDataset(),
									PayList.class);
						} catch (Exception e) {

						}
						if (values != null) {
							int size = values.size();
							Dao<PayList, String> dao = null;
							try {
								dao = DataHelper.getHelper(mContext)
										.getPayListDao();
							} catch (SQLException e) {
								e.printStackTrace();
							}
							// A refresh clears memory and deletes every cached row with this flag
							// before adding page 1, so the cache mirrors the newest first page.
							if (curStyle == 0) {
								list.clear();
								try {
									DeleteBuilder<PayList, String> deleteBuilder = dao
											.deleteBuilder();
									deleteBuilder.where().eq("isover",
											Integer.valueOf(isover));
									deleteBuilder.delete();
								} catch (SQLException e) {
									e.printStackTrace();
								}
								if (size > 0) {
									list.addAll(values);
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} else if (curStyle == 1) {
								if (size > 0) {
									list.addAll(values);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								} else {
									// Example: page 3 returns no rows, PageIndex goes back to 2
									// and load-more is marked as ended.
									PageIndex--;
									if (PageIndex < 1) {
										PageIndex = 1;
									}
									msrl_show.setEndMore(true);
								}
							}
							try {
								// Each received row is stamped with the flag and inserted, so the
								// next start's cache query finds it; load-more pages are cached as
								// well.
								for (int i = 0; i < size; i++) {
									PayList bean = values.get(i);
									bean.setIsover(Integer.valueOf(isover));
									dao.create(bean);
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						// Stops whichever indicator, refresh or load, this request started.
						msrl_show.ReSetRush(curStyle);
					}

					@Override
					protected void toOnFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						// Only a failed load steps the page back; a failed refresh keeps page 1
						// and leaves the list as it was.
						if (curStyle == 1) {
							PageIndex--;
							if (PageIndex < 1) {
								PageIndex = 1;
							}
						}
						msrl_show.ReSetRush(curStyle);
					}
				});
	}

	/**
	 * run stops the ticker loop; thread identifies the one loop allowed to keep going.
	 */
	private boolean run = false;
	private Thread thread;
	private Handler handlerRush;

	@Override
	public void onResume() {
		if (FUKUAN_INDEX.equals(isover)) {
			run = true;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The identity check ends an older loop once onResume starts a new thread or a
					// pause or destroy sets thread to null.
					while (run && thread == Thread.currentThread()) {
						// The size is read once per tick from the static list shared by all
						// instances.
						int countCur = listners.size();
						for (int i = 0; i < countCur; i++) {
							final onDoCompleteListner listner = listners
									.get(i);
							// Posting through handlerRush runs doComplete on that handler's looper
							// instead of on this background thread.
							handlerRush.post(new Runnable() {
								@Override
								public void run() {
									listner.doComplete(0);
								}
							});
						}
						try {
							// One tick per second, give or take scheduling delay.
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

	@Override
	public void onPause() {
		if (FUKUAN_INDEX.equals(isover)) {
			// The loop notices run only after it wakes from its current sleep, so it can tick once
			// more after the pause. A later onResume starts a new thread, which also ends this one.
			run = false;
			thread = null;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Unlike onPause, this stops the loop for either tab.
		run = false;
		thread = null;
		super.onDestroy();
	}
	/**
	 * Receives messages from the adapter: obj is the row's PayList, arg1 1 opens the friend page,
	 * 2 asks to confirm a cancel, 3 opens payment.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			docur = (PayList) msg.obj;
			if (msg.arg1 == 1) {
				Intent intent = new Intent();
				intent.setClass(mContext, FriendActivity.class);
				intent.putExtra("Friend_Memberid", docur.getRemisememberid());
				startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			} else if (msg.arg1 == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("确定要取消吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DoCancel();

							}
						});
				builder.setNegativeButton("否", null);
				builder.create().show();
			} else if (msg.arg1 == 3) {
				Intent intent = new Intent();
				JiShiList jishiList = new JiShiList();
				jishiList.setMainid(docur.getMainid());
				// Payment gets only the id, amount (from paymoney), name and remark, not the full
				// set the deal screen receives.
				jishiList.setRemisemoney(docur.getPaymoney());
				jishiList.setObjectname(docur.getObjectname());
				jishiList.setRemark(docur.getRemark());
				intent.setClass(mContext, PayActivity.class);
				intent.putExtra("info", jishiList);
				// Shares the request code with the deal screen, so a successful payment also
				// removes docur from the list.
				startActivityForResult(intent, requestCode_fukuan);
				((Activity) mContext).overridePendingTransition(
						R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			}
			// Returning false lets Handler's own handleMessage run as well; it is not overridden
			// here.
			return false;
		}
	});

	private void DoCancel() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		// The cancel request sends only the bill's mainid in the body and no URL parameters.
		dataParams.put("mainid", docur.getMainid());
		HttpPost("撤销中...", true, DataState.class,
				NetMethodName.MEMBER_CANCELBILL, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(mContext) {
					@Override
					protected void toOnSuccess(int statusCode,
							Header[] headers, String responseString,
							DataState data) {
						// Only the in-memory row is removed; its cached copy stays until the next
						// refresh rewrites the cache for this flag.
						list.remove(docur);
						adapter.notifyDataSetChanged();
						Utils.toast(mContext, "取消成功");
					}

					// On failure the list and docur are left unchanged.
					@Override
					protected void toOnFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
					}
				});
	}

	/**
	 * Static, so one listener list is shared by every instance and read by each running ticker
	 * thread.
	 */
	public static ArrayList<onDoCompleteListner> listners = new ArrayList<onDoCompleteListner>();
}
